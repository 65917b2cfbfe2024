/*
 * A dialog that receives its subject and selection through setters before it is shown. On OK it
 * validates the count, turns the chosen radio button into an export format, and hands an
 * ExportInfoBean to the preview screen. The caller hears about OK only through OnOkClickListener,
 * which fires after navigation and before the dialog closes.
 */
package com.xh.gqstu.exported.dialog;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.xh.android.base.BaseDialogFragment;
import com.xh.android.utils.ToastUtils;
import com.xh.common.networkapi.request.ExportInfo;
import com.xh.common.networkapi.request.ExportInfoBean;
import com.xh.gqstu.AppRouter;
import com.xh.gqstu.R;
import com.xh.gqstu.exported.ExportModel;
import com.xh.questiontype.bean.QTQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks how the selected online questions are exported (questions only, with answers, with
 * answers and explanations) and opens the export preview; onOkClick then lets the list clear its
 * selection.
 */
public class ExportModelDialogFragment extends BaseDialogFragment {

    public interface OnOkClickListener {
        void onOkClick();
    }

    private int subjectId;
    private String subjectName;
    private List<ExportInfo> exportInfoList = new ArrayList<>();
    private List<QTQuestion> qtQuestionList = new ArrayList<>();
    private OnOkClickListener onOkClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_export_model;
    }

    @Override
    protected void initView() {
        ((TextView) rootView.findViewById(R.id.tv_export_count)).setText(
                (subjectName == null ? "" : subjectName + " · ") + "已选 " + exportInfoList.size() + " 题");
    }

    @Override
    protected void initListener() {
        rootView.findViewById(R.id.tv_export_cancel).setOnClickListener(v -> dismissDialog());
        rootView.findViewById(R.id.tv_export_ok).setOnClickListener(v -> onOk());
    }

    private void onOk() {
        // These limits match ExportPreviewActivity's, so on this path an over-long selection never
        // reaches the preview.
        if (exportInfoList.isEmpty()) {
            ToastUtils.showShort("请选择要导出的题目");
            return;
        }
        if (exportInfoList.size() > ExportModel.MAX_QUESTIONS) {
            ToastUtils.showShort("单次导出不能超过300条");
            return;
        }
        int checked = ((RadioGroup) rootView.findViewById(R.id.rg_export_model)).getCheckedRadioButtonId();
        ExportInfoBean bean = new ExportInfoBean();
        // rb_export_question maps to "1" and rb_export_answer to "2". Any other button, or no
        // selection at all (-1), maps to "3".
        bean.setExportFormat(checked == R.id.rb_export_question ? "1" : checked == R.id.rb_export_answer ? "2" : "3");
        bean.setExportWay(1);
        bean.setSubjectId(subjectId);
        bean.setSubjectName(subjectName);
        // A copy, so later changes to the list held here or by the caller do not alter the bean
        // being sent.
        bean.setExportInfoList(new ArrayList<>(exportInfoList));
        // Navigation comes first, then the listener, then dismissal, so the caller can clear its
        // selection without changing what the preview shows.
        AppRouter.INSTANCE.nextExportPreview(context, bean);
        if (onOkClickListener != null) {
            onOkClickListener.onOkClick();
        }
        dismissDialog();
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public List<ExportInfo> getExportInfoList() {
        return exportInfoList;
    }

    public void setExportInfoList(List<ExportInfo> exportInfoList) {
        // A null list becomes an empty one, so initView and onOk can call size() and isEmpty()
        // without a null check.
        this.exportInfoList = exportInfoList == null ? new ArrayList<>() : exportInfoList;
    }

    /** The first renderable question of each selected item, as the list built them. */
    public List<QTQuestion> getQtQuestionList() {
        return qtQuestionList;
    }

    public void setQtQuestionList(List<QTQuestion> qtQuestionList) {
        this.qtQuestionList = qtQuestionList == null ? new ArrayList<>() : qtQuestionList;
    }

    public OnOkClickListener getOnOkClickListener() {
        return onOkClickListener;
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }
}
