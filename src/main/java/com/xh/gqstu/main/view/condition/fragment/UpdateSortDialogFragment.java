/*
 * A dialog that edits a category's name: initView fills the field with the current name, and the
 * confirm click rejects empty text and names already used by other categories. A valid name goes
 * to submit, which sends the rename to the server. On success, the bean given through setResponse
 * receives the new name and is passed to notifyUpdate, which tells the listener and closes the
 * dialog. setResponse and setList must be called before the dialog shows, or there is no prefill
 * and no clash check; with no response, a valid confirm only closes the dialog.
 */
package com.xh.gqstu.main.view.condition.fragment;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.xh.android.base.BaseDialogFragment;
import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.common.networkapi.HomeApiImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.networkapi.response.CollectCreateRequest;
import com.xh.gqstu.R;

import java.util.List;

/** Renames a custom category; the renamed bean (the one given) goes to the listener. */
public class UpdateSortDialogFragment extends BaseDialogFragment {

    public interface OnClassifyUpdateListener {
        void onUpdate(CollectCategoryBean response);
    }

    private List<CollectCategoryBean> list;
    /**
     * The category being renamed. isNameUsed compares against it by reference, and it is changed
     * in place after a successful rename, so anyone holding the same object sees the new name.
     */
    private CollectCategoryBean response;
    private OnClassifyUpdateListener onClassifyUpdateListener;
    protected EditText etName;

    /** The categories already there, to refuse a name in use. */
    public void setList(List<CollectCategoryBean> list) {
        this.list = list;
    }

    public void setResponse(CollectCategoryBean response) {
        this.response = response;
    }

    public void setOnClassifyUpdateListener(OnClassifyUpdateListener listener) {
        this.onClassifyUpdateListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sort_name;
    }

    protected String getTitle() {
        return "修改分类名称";
    }

    @Override
    protected void initView() {
        ((TextView) rootView.findViewById(R.id.tv_sort_dialog_title)).setText(getTitle());
        etName = rootView.findViewById(R.id.et_sort_name);
        if (response != null && response.getCategoryName() != null) {
            etName.setText(response.getCategoryName());
            // Puts the cursor after the prefilled name, for example at index 4 for a
            // four-character name.
            etName.setSelection(etName.getText().length());
        }
    }

    @Override
    protected void initListener() {
        rootView.findViewById(R.id.tv_sort_cancel).setOnClickListener(v -> dismissDialog());
        rootView.findViewById(R.id.tv_sort_confirm).setOnClickListener(v -> {
            // Trimmed first, so a name of only spaces counts as empty, and "  A " is checked and
            // sent as "A".
            String name = etName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入分类名称");
            } else if (isNameUsed(name)) {
                ToastUtils.showShort("分类名称已存在");
            } else {
                submit(name);
            }
        });
    }

    /**
     * True when another category already has exactly this name; the comparison is case-sensitive
     * equals. A null list means there is nothing to compare against, so every name passes.
     */
    private boolean isNameUsed(String name) {
        if (list == null) {
            return false;
        }
        for (CollectCategoryBean bean : list) {
            // The bean being renamed is skipped by reference, so saving its unchanged name is
            // allowed rather than reported as a clash.
            if (bean != null && bean != response && name.equals(bean.getCategoryName())) {
                return true;
            }
        }
        return false;
    }

    protected void submit(String name) {
        if (response == null) {
            dismissDialog();
            return;
        }
        showLoader();
        // The request carries the category's subject id, the new name and its id. The loader stays
        // up until one of the two callbacks closes it.
        HomeApiImpl.getHomeApi().updateCategory(new CollectCreateRequest(response.getSubjectId(), name, response.getId()),
                new AbstractOnApiListener<CollectCategoryBean>() {
                    @Override
                    public void onSuccess(CollectCategoryBean data) {
                        closeLoader();
                        // The reply's data is not read; the local bean gets the name that was
                        // sent.
                        response.setCategoryName(name);
                        notifyUpdate(response);
                    }

                    @Override
                    public void onError(RequestFailBean bean) {
                        closeLoader();
                        Utils.httpFailed(getActivity(), bean);
                    }
                });
    }

    /** Tells the listener and closes. */
    protected void notifyUpdate(CollectCategoryBean bean) {
        if (onClassifyUpdateListener != null) {
            onClassifyUpdateListener.onUpdate(bean);
        }
        // The dialog closes even when no listener is set.
        dismissDialog();
    }
}
