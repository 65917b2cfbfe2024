/*
 * Lists questions, each with a "wrong" checkbox, in a recycler list. setList rebuilds the marked
 * ids from the questions whose right flag is 0. A click on a box passes its checked state to
 * setWrong, which updates the question, its sub-questions and the ids, and then the click is
 * reported. Each holder keeps the question it last bound, so its click listener, which is set
 * once, always acts on the row now shown.
 */
package com.xh.gqstu.classpractice.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chu.adapter.BaseListRecyclerViewAdapter;
import com.chu.adapter.viewholder.BaseRecyclerViewHolder;
import com.xh.gqstu.R;
import com.xh.gqstu.http.res.QuestionRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions of a workbook chapter, each with a "wrong" box. {@link #errors} holds the ids of the
 * marked questions (those already wrong when the list is set, then each toggle); a toggle is
 * reported to the item-child listener with type 9.
 */
public class CheckErrorAdapter extends BaseListRecyclerViewAdapter<QuestionRelation> {

    /**
     * setWrong removes an id before it adds it again, so a toggle never leaves a second copy.
     */
    public final List<String> errors = new ArrayList<>();

    public CheckErrorAdapter(Context context) {
        super(context);
    }

    @Override
    public void setList(List<QuestionRelation> list) {
        super.setList(list);
        // Cleared so no ids from the previous list remain; the loop reads the list that
        // super.setList just stored.
        errors.clear();
        for (QuestionRelation relation : getList()) {
            if (relation.getRight() == 0) {
                errors.add(relation.getQuestionId());
            }
        }
    }

    @Override
    protected BaseRecyclerViewHolder<QuestionRelation> getViewHolder(int viewType) {
        return new Holder(context);
    }

    private void setWrong(QuestionRelation relation, boolean wrong) {
        // A right flag of 0 means wrong and 1 means right. Sub-questions copy the parent's flag,
        // so marking a composite question marks each of its parts.
        relation.setRight(wrong ? 0 : 1);
        if (relation.getSons() != null) {
            for (QuestionRelation son : relation.getSons()) {
                son.setRight(relation.getRight());
            }
        }
        // Marking a question again moves its id to the end; unmarking only removes it.
        errors.remove(relation.getQuestionId());
        if (wrong) {
            errors.add(relation.getQuestionId());
        }
    }

    class Holder extends BaseRecyclerViewHolder<QuestionRelation> {
        private QuestionRelation data;

        Holder(Context context) {
            super(context);
        }

        @Override
        protected int layoutId() {
            return R.layout.item_check_error;
        }

        @Override
        protected void initListener() {
            itemView.findViewById(R.id.cb_check_error).setOnClickListener(v -> {
                // data is null until the holder is first bound, and clicks before that are
                // ignored.
                if (data != null) {
                    setWrong(data, ((CheckBox) v).isChecked());
                    onItemChildViewClick(v, 9, data);
                }
            });
        }

        @Override
        protected void update(QuestionRelation data) {
            this.data = data;
            // Example: question 3 with two sub-questions shows "第3题（含2小题）"; with no sub-questions
            // it shows "第3题".
            int sons = data.getSons() == null ? 0 : data.getSons().size();
            String text = "第" + data.getQuestionIndex() + "题" + (sons > 0 ? "（含" + sons + "小题）" : "");
            ((TextView) itemView.findViewById(R.id.tv_check_error_index)).setText(text);
            ((CheckBox) itemView.findViewById(R.id.cb_check_error)).setChecked(data.getRight() == 0);
        }
    }
}
