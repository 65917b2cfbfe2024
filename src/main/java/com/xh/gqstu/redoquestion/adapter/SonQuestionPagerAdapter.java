/*
 * Pages a list of sub-questions in a ViewPager, with each page inflating its own QTQuestionView.
 * Live pages are tracked by position in two SparseArrays: one for holders and one for root views.
 * instantiateItem fills these arrays, destroyItem clears them, and the public methods read from
 * them. setPrimaryItem moves the shared PaintsView onto the current page's question view.
 * getQuestion and reloadQuestions cover only pages that are currently instantiated.
 */
package com.xh.gqstu.redoquestion.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.paints.paintview.PaintsView;
import com.xh.android.utils.ToastUtils;
import com.xh.gqstu.R;
import com.xh.gqstu.redoquestion.utils.DoQuestionUtils;
import com.xh.questiontype.QTQuestionView;
import com.xh.questiontype.bean.QTQuestion;

import java.util.ArrayList;
import java.util.List;

public class SonQuestionPagerAdapter extends PagerAdapter {
    private List<QTQuestion> dataList;
    private SparseArray<ViewHolder> viewHolderList;
    private SparseArray<View> viewList;
    private PaintsView paintsView;
    private Object primaryItem;

    public SonQuestionPagerAdapter(List<QTQuestion> questionList, PaintsView paintsView) {
        this.dataList = questionList;
        // Both arrays start with capacity for every question; getCount already works here because
        // dataList was just assigned.
        viewList = new SparseArray<>(getCount());
        viewHolderList = new SparseArray<>(getCount());
        this.paintsView = paintsView;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, which instantiateItem returns.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder viewHolder;
        // Any holder already stored for this position is discarded, and a new view is always
        // inflated; the lookup only happens when the position is below the number of tracked
        // pages.
        if (position < viewHolderList.size()) {
            viewHolder = viewHolderList.get(position);
        } else {
            viewHolder = null;
        }

        if (viewHolder != null) {
            viewHolderList.remove(position);
            viewList.remove(position);
        }

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_son_question, container, false);
        viewHolder = new ViewHolder(view);

        QTQuestion question = dataList.get(position);

        // A failure while binding the question is printed, but the page is still added, so the
        // pager never gets a missing page.
        try {
            viewHolder.qtSonQuestionView.setQuestion(question);//更新题干与答案等内容
            viewHolder.qtSonQuestionView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Leaving the window clears the stem-image and listening click listeners set
                    // on the question view.
                    if (v instanceof QTQuestionView) {
                        QTQuestionView questionView = (QTQuestionView) v;
                        questionView.setStemImgListener(null);
                        questionView.setQTListeningClickListener(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        container.addView(view);
        viewHolderList.put(position, viewHolder);
        viewList.put(position, view);

        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The paint layer is bound to the page currently shown, and reset when that page changes.
        if (object != primaryItem) {
            primaryItem = object;
            // The reset runs only when the primary object actually changes, so repeated calls for
            // the same page keep the current drawing state.
            ViewHolder holder = viewHolderList.get(position);
            if (holder != null) {
                paintsView.setQTViews(holder.qtSonQuestionView);
                paintsView.onResetDefault();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position rather than taken from the object argument, so it
        // relies on the arrays matching the pages.
        container.removeView(viewList.get(position));
        viewHolderList.remove(position);
        viewList.remove(position);
    }

    public List<QTQuestion> getQuestion() {
        if (null == viewHolderList) {
            return new ArrayList<>();
        }

        List<QTQuestion> questionList = new ArrayList<>();
        QTQuestion question;
        // SparseArray iterates keys in ascending order, so questions come back in page order;
        // pages that were destroyed are missing.
        for (int i = 0; i < viewHolderList.size(); i++) {
            question = viewHolderList.get(viewHolderList.keyAt(i)).qtSonQuestionView.getQuestion();
            questionList.add(question);
        }

        return questionList;
    }

    public void reloadQuestions() {
        QTQuestion question;

        // Each live page re-binds its own current question. When isNotNeedProofread is false, its
        // proofreading image is then hidden.
        for (int i = 0; viewHolderList != null && i < viewHolderList.size(); i++) {
            ViewHolder holder = viewHolderList.get(viewHolderList.keyAt(i));
            try {
                question = holder.qtSonQuestionView.getQuestion();
                holder.qtSonQuestionView.setQuestion(question);

                if (!DoQuestionUtils.isNotNeedProofread(question.getQTQuestionEntity().getQuestionContent().getQuestionSystemType())) {
                    DoQuestionUtils.hideProofreadImage(holder.qtSonQuestionView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure on one page shows its message and moves on to the remaining pages.
                ToastUtils.showLong(e.getMessage());
            }
        }
    }

    static class ViewHolder {

        QTQuestionView qtSonQuestionView;

        ViewHolder(View itemView) {
            qtSonQuestionView = itemView.findViewById(R.id.qt_son_question_view);
        }
    }
}
