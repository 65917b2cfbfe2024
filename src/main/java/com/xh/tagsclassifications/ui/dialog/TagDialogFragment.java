/*
 * Builds a tagging dialog whose sections (subject, mastery, wrong reasons, category, review box)
 * are shown or hidden by setter flags and preselected from the setters and the cached tags.
 * initView fills each section with chips in a FlexboxLayout and numbers only the visible titles;
 * mastery and reason labels come from stored label info, and categories come from a request for
 * the current subject. A subject pick refilters the reasons and reloads the categories, and a
 * request counter drops replies that are no longer current. submit reads the picked chips back by
 * their tags, takes presets for hidden sections and passes the result to the callback.
 */
package com.xh.tagsclassifications.ui.dialog;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.flexbox.FlexboxLayout;
import com.xh.android.base.BaseDialogFragment;
import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.common.databaseapi.helper.DictionaryHelper;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.mmkv.MmkvUtils;
import com.xh.common.networkapi.HomeApiImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.networkapi.response.LabelBean;
import com.xh.common.networkapi.response.LabelInfoBean;
import com.xh.gqstu.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The student tags a question: subject (optional section), mastery level, wrong reasons, category
 * ("sort") and, optionally, "add to review". Labels come from the stored config (MmkvUtils), the
 * categories from the server. OK hands a new {@link CacheTagBean} to {@link #getSubmitCallBack()};
 * dismissing is left to the callback. One instance may be shown again; its fields are read each time
 * its view is made.
 */
public class TagDialogFragment extends BaseDialogFragment {

    private boolean showSubject = true;
    private boolean showSort = true;
    private boolean showAddReview = true;
    /**
     * When true, the review box shows checked and disabled, and submit reports addReview true
     * whatever the box says.
     */
    private boolean hadJoinReview;
    /** False hides the sections that are not required (mastery and wrong reasons). */
    private boolean showNorRequired = true;
    /**
     * Fallback subject: preselected when the cached one is not listed, and used as the result's
     * subject when the subject section is hidden.
     */
    private int subjectId;
    /**
     * Wins over the cached tag's mastery, both for preselection and in submit when the mastery
     * section is hidden or has no pick.
     */
    private Integer masteryId;
    /** The question's current tags, preselected in the dialog. */
    private CacheTagBean cacheTagBean;
    /**
     * Gets the built result on OK; when null, OK still validates but reports nothing.
     */
    private Function1<CacheTagBean, Unit> submitCallBack;

    /**
     * Every chip in these layouts carries its label id as a String tag, which selectedIds reads
     * back.
     */
    private FlexboxLayout subjectLayout;
    private FlexboxLayout masteryLayout;
    private FlexboxLayout reasonLayout;
    private FlexboxLayout sortLayout;
    private TextView reasonTitle;
    private TextView sortTitle;
    private CheckBox cbReview;
    /**
     * Kept so bindReasons can refilter its labels when the subject changes.
     */
    private LabelInfoBean reasonInfo;
    /** Subject the reasons and categories are shown for. */
    private int currentSubjectId;
    /** Counts category requests, so that a late reply for an earlier subject is dropped. */
    private int categoryRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.tags_dialog_fragment;
    }

    /** Shows the dialog unless it is already showing. */
    @Override
    public void show(FragmentManager manager) {
        // Guards against adding the same instance a second time while it is already attached.
        if (isAdded()) {
            return;
        }
        super.show(manager);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Widens the dialog to 90% of the screen, e.g. 972 px on a screen 1080 px wide; this
            // needs the window, which exists by onStart.
            window.setLayout((int) (dm.widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void initView() {
        subjectLayout = rootView.findViewById(R.id.tags_fl_subject);
        masteryLayout = rootView.findViewById(R.id.tags_fl_mastery);
        reasonLayout = rootView.findViewById(R.id.tags_fl_reason);
        sortLayout = rootView.findViewById(R.id.tags_fl_sort);
        reasonTitle = rootView.findViewById(R.id.tags_tv_reason_title);
        sortTitle = rootView.findViewById(R.id.tags_tv_sort_title);
        cbReview = rootView.findViewById(R.id.tags_cb_review);
        // Each visible section takes the next number, so with the subject hidden the mastery title
        // starts at 1.
        int section = 1;

        // Without a subject section, reasons and categories follow the setter's subject.
        currentSubjectId = subjectId;
        TextView subjectTitle = rootView.findViewById(R.id.tags_tv_subject_title);
        if (showSubject) {
            List<LabelBean> subjects = new ArrayList<>();
            for (DictionaryBean bean : DictionaryHelper.getDictionaryList(MmkvUtils.getSubjectIdList(), "subject")) {
                subjects.add(new LabelBean(String.valueOf(bean.getId()), bean.getName(), null, null));
            }
            String cached = cacheTagBean == null ? null : String.valueOf(cacheTagBean.getSubjectId());
            // Preselection order: the cached subject if it is listed, then the setter's subject,
            // then the first subject. With no subjects nothing is picked and currentSubjectId
            // becomes 0.
            String selected = containsId(subjects, cached) ? cached
                    : containsId(subjects, String.valueOf(subjectId)) ? String.valueOf(subjectId)
                    : subjects.isEmpty() ? null : subjects.get(0).getLabelId();
            currentSubjectId = selected == null ? 0 : Integer.parseInt(selected);
            subjectTitle.setText(section++ + ".学科（必选）");
            // Single-choice chips; each click that picks a different subject calls
            // onSubjectPicked.
            fillChips(subjectLayout, subjects, true, single(selected), v -> onSubjectPicked());
        }
        setVisible(showSubject, subjectTitle, subjectLayout);

        LabelInfoBean masteryInfo = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_MASTERY);
        boolean masteryShown = showNorRequired && masteryInfo != null;
        TextView masteryTitle = rootView.findViewById(R.id.tags_tv_mastery_title);
        if (masteryShown) {
            masteryTitle.setText(section++ + "." + masteryInfo.getName());
            // The setter's mastery comes first, then the cached tag's; a preset that matches no
            // label falls back to the first label.
            Integer preset = masteryId != null ? masteryId : cacheTagBean != null ? Integer.valueOf(cacheTagBean.getMastery()) : null;
            List<LabelBean> labels = masteryInfo.getLabelList();
            String selected = preset != null && containsId(labels, String.valueOf(preset)) ? String.valueOf(preset)
                    : labels.isEmpty() ? null : labels.get(0).getLabelId();
            fillChips(masteryLayout, labels, true, single(selected), null);
        }
        setVisible(masteryShown, masteryTitle, masteryLayout);

        reasonInfo = MmkvUtils.getLabelInfoDtoList(MmkvUtils.KEY_WRONG_REASON);
        boolean reasonShown = showNorRequired && reasonInfo != null;
        if (reasonShown) {
            reasonTitle.setText(section++ + "." + reasonInfo.getName());
            // Cached reasons are matched by name, as CacheTagBean stores names rather than ids.
            bindReasons(cacheTagBean == null ? null : cacheTagBean.getWrongReasonList());
        }
        setVisible(reasonShown, reasonTitle, reasonLayout);

        if (showSort) {
            sortTitle.setText(section + ".分类（必选）");
            // The cached category is preselected only if the reply lists it.
            loadCategories(cacheTagBean == null ? null : cacheTagBean.getSortId());
        } else {
            // Leaves no chips behind from an earlier showing of this instance.
            sortLayout.removeAllViews();
        }
        setVisible(showSort, sortTitle, sortLayout);

        cbReview.setVisibility(showAddReview ? View.VISIBLE : View.GONE);
        // Once joined, the box stays checked and cannot be changed.
        cbReview.setEnabled(!hadJoinReview);
        cbReview.setChecked(hadJoinReview);
        cbReview.setText(hadJoinReview ? "已加入复习计划" : "加入复习计划");
    }

    @Override
    protected void initListener() {
        rootView.findViewById(R.id.tags_tv_cancel).setOnClickListener(v -> dismissDialog());
        rootView.findViewById(R.id.tags_tv_ok).setOnClickListener(v -> submit());
    }

    private void onSubjectPicked() {
        // A click on the already picked chip returns before calling this, so one id is expected;
        // the empty check leaves everything unchanged.
        List<String> picked = selectedIds(subjectLayout);
        if (picked.isEmpty()) {
            return;
        }
        currentSubjectId = Integer.parseInt(picked.get(0));
        if (reasonLayout.getVisibility() == View.VISIBLE) {
            // Passes the current reason names on, so reasons that also apply to the new subject
            // stay picked and the rest drop out.
            bindReasons(selectedNames(reasonLayout));
        }
        if (showSort) {
            // Category picks are not carried over; the new subject's first category is
            // preselected.
            loadCategories(null);
        }
    }

    /** Shows the wrong reasons of the current subject (labelPid lists their subjects; none means all). */
    private void bindReasons(List<String> selectedNames) {
        List<LabelBean> labels = new ArrayList<>();
        for (LabelBean bean : reasonInfo.getLabelList()) {
            List<Integer> pids = bean.getLabelPid();
            // A label passes when labelPid is null, empty or contains the current subject; e.g.
            // pids [3, 5] show it for subjects 3 and 5 only.
            if (pids == null || pids.isEmpty() || pids.contains(currentSubjectId)) {
                labels.add(bean);
            }
        }
        // Names map back to ids among the filtered labels only, so a picked name that does not
        // apply to this subject is lost.
        List<String> selectedIds = new ArrayList<>();
        for (LabelBean bean : labels) {
            if (selectedNames != null && selectedNames.contains(bean.getLabelName())) {
                selectedIds.add(bean.getLabelId());
            }
        }
        fillChips(reasonLayout, labels, false, selectedIds, null);
    }

    private void loadCategories(final String selectedId) {
        sortLayout.removeAllViews();
        // Each load takes a new number, and a reply whose number is no longer the latest is
        // ignored. E.g. picking subjects A then B sends requests 1 and 2, and if 1 answers last,
        // its list is dropped.
        final int request = ++categoryRequest;
        HomeApiImpl.getHomeApi().getCategoryList(currentSubjectId, 1, new AbstractOnApiListener<List<CollectCategoryBean>>() {
            @Override
            public void onSuccess(List<CollectCategoryBean> data) {
                // A reply that arrives after the view is gone is also dropped, as the layouts
                // would no longer be shown.
                if (request != categoryRequest || getView() == null) {
                    return;
                }
                List<LabelBean> labels = new ArrayList<>();
                if (data != null) {
                    for (CollectCategoryBean bean : data) {
                        // "-1" is the "all" entry of the lists, not a real category.
                        if (!"-1".equals(bean.getId())) {
                            labels.add(new LabelBean(bean.getId(), bean.getCategoryName() == null ? "" : bean.getCategoryName(), null, null));
                        }
                    }
                }
                // Falls back to the first category when the preset is null or missing; with no
                // categories nothing is picked, and submit will ask for one.
                String selected = containsId(labels, selectedId) ? selectedId : labels.isEmpty() ? null : labels.get(0).getLabelId();
                fillChips(sortLayout, labels, true, single(selected), null);
            }

            @Override
            public void onError(RequestFailBean bean) {
                // Failures of stale requests are not reported.
                if (request == categoryRequest) {
                    Utils.httpFailed(getActivity(), bean);
                }
            }
        });
    }

    private void submit() {
        CacheTagBean result = new CacheTagBean();
        // A required section without a pick shows a toast and returns without calling back.
        if (showSubject) {
            List<String> subjects = selectedIds(subjectLayout);
            if (subjects.isEmpty()) {
                ToastUtils.showShort("请选择科目");
                return;
            }
            result.setSubjectId(Integer.parseInt(subjects.get(0)));
        } else {
            result.setSubjectId(subjectId);
        }

        // Fallback order: the visible pick, then the setter's mastery, then the cached one;
        // otherwise mastery stays 0.
        if (masteryLayout.getVisibility() == View.VISIBLE && !selectedIds(masteryLayout).isEmpty()) {
            result.setMastery(Integer.parseInt(selectedIds(masteryLayout).get(0)));
        } else if (masteryId != null) {
            result.setMastery(masteryId);
        } else if (cacheTagBean != null) {
            result.setMastery(cacheTagBean.getMastery());
        }

        // A visible section yields its picked names, possibly none; a hidden one copies the cached
        // list so the result does not share it.
        if (reasonLayout.getVisibility() == View.VISIBLE) {
            result.setWrongReasonList(selectedNames(reasonLayout));
        } else if (cacheTagBean != null && cacheTagBean.getWrongReasonList() != null) {
            result.setWrongReasonList(new ArrayList<>(cacheTagBean.getWrongReasonList()));
        }

        if (showSort) {
            List<String> sorts = selectedIds(sortLayout);
            if (sorts.isEmpty()) {
                ToastUtils.showShort("请选择分类");
                return;
            }
            result.setSortId(sorts.get(0));
        } else if (cacheTagBean != null) {
            result.setSortId(cacheTagBean.getSortId());
        }

        // E.g. hadJoinReview true gives true whatever the box says; otherwise the box counts only
        // when it is shown.
        result.setAddReview(hadJoinReview || (showAddReview && cbReview.isChecked()));
        if (submitCallBack != null) {
            submitCallBack.invoke(result);
        }
    }

    /** One chip per label (tag = label id); single keeps at most one picked. */
    private void fillChips(final FlexboxLayout layout, List<LabelBean> labels, final boolean single,
                           List<String> selectedIds, final View.OnClickListener onPicked) {
        // Old chips are removed first, so the same layout can be refilled on a subject change or a
        // new showing.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        for (LabelBean label : labels) {
            TextView chip = (TextView) inflater.inflate(R.layout.tags_item_chip, layout, false);
            chip.setText(label.getLabelName());
            chip.setTag(label.getLabelId());
            chip.setSelected(selectedIds.contains(label.getLabelId()));
            chip.setOnClickListener(v -> {
                // In single mode a click on the picked chip does nothing, so once picked a chip
                // can only be replaced, never cleared; in multi mode a click toggles.
                if (single) {
                    if (v.isSelected()) {
                        return;
                    }
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        layout.getChildAt(i).setSelected(false);
                    }
                }
                // In single mode the loop has just cleared all chips, so this selects the clicked
                // one; in multi mode it flips its state.
                v.setSelected(!v.isSelected());
                if (onPicked != null) {
                    onPicked.onClick(v);
                }
            });
            layout.addView(chip);
        }
    }

    private static List<String> selectedIds(FlexboxLayout layout) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View chip = layout.getChildAt(i);
            if (chip.isSelected()) {
                // The cast holds because fillChips sets each tag to the label id.
                ids.add((String) chip.getTag());
            }
        }
        return ids;
    }

    private static List<String> selectedNames(FlexboxLayout layout) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View chip = layout.getChildAt(i);
            if (chip.isSelected()) {
                // The chip's text is the label name, so these names match CacheTagBean's
                // wrong-reason entries.
                names.add(((TextView) chip).getText().toString());
            }
        }
        return names;
    }

    private static boolean containsId(List<LabelBean> labels, String id) {
        for (LabelBean bean : labels) {
            // A null id matches no label, so callers fall through to their next choice.
            if (bean.getLabelId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns an optional id into a list of zero or one element for fillChips.
     */
    private static List<String> single(String id) {
        List<String> ids = new ArrayList<>();
        if (id != null) {
            ids.add(id);
        }
        return ids;
    }

    private static void setVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets the subject the question belongs to; returns this for chaining. */
    public TagDialogFragment setSubjectId(int subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    /** Mastery to preselect; null: the cached tag's. */
    public void setMasteryId(Integer masteryId) {
        this.masteryId = masteryId;
    }

    public boolean getShowSubject() {
        return showSubject;
    }

    public void setShowSubject(boolean showSubject) {
        this.showSubject = showSubject;
    }

    public boolean getShowSort() {
        return showSort;
    }

    public void setShowSort(boolean showSort) {
        this.showSort = showSort;
    }

    public boolean getShowAddReview() {
        return showAddReview;
    }

    public void setShowAddReview(boolean showAddReview) {
        this.showAddReview = showAddReview;
    }

    public boolean getHadJoinReview() {
        return hadJoinReview;
    }

    public void setHadJoinReview(boolean hadJoinReview) {
        this.hadJoinReview = hadJoinReview;
    }

    public boolean getShowNorRequired() {
        return showNorRequired;
    }

    public void setShowNorRequired(boolean showNorRequired) {
        this.showNorRequired = showNorRequired;
    }

    public CacheTagBean getCacheTagBean() {
        return cacheTagBean;
    }

    public void setCacheTagBean(CacheTagBean cacheTagBean) {
        // Held by reference; submit builds a new bean and copies only the wrong-reason list out of
        // this one.
        this.cacheTagBean = cacheTagBean;
    }

    public Function1<CacheTagBean, Unit> getSubmitCallBack() {
        return submitCallBack;
    }

    public void setSubmitCallBack(Function1<CacheTagBean, Unit> submitCallBack) {
        this.submitCallBack = submitCallBack;
    }
}
