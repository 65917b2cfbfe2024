/*
 * Reuses the naming dialog of UpdateSortDialogFragment with its own title. On submit it asks the
 * home API to create a category with the entered name under subjectId.
 */
package com.xh.gqstu.main.view.condition.fragment;

import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.Utils;
import com.xh.common.networkapi.HomeApiImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.CollectCategoryBean;
import com.xh.common.networkapi.response.CollectCreateRequest;

/** Creates a custom category of the subject; the new category goes to the listener. */
public class CreateSortDialogFragment extends UpdateSortDialogFragment {
    /**
     * 0 until setSubjectId is called, so it has to be set before the dialog submits.
     */
    private int subjectId;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    @Override
    protected String getTitle() {
        return "新建分类";
    }

    @Override
    protected void submit(String name) {
        // The loader is closed on both paths. A null reply closes it without notifying, and an
        // error is shown through Utils.httpFailed.
        showLoader();
        HomeApiImpl.getHomeApi().createCategory(new CollectCreateRequest(subjectId, name, null),
                new AbstractOnApiListener<CollectCategoryBean>() {
                    @Override
                    public void onSuccess(CollectCategoryBean data) {
                        closeLoader();
                        if (data != null) {
                            notifyUpdate(data);
                        }
                    }

                    @Override
                    public void onError(RequestFailBean bean) {
                        closeLoader();
                        Utils.httpFailed(getActivity(), bean);
                    }
                });
    }
}
