/*
 * Shows a confirmation naming the category given to setResponse. Confirming sends a delete by that
 * category's id, and on success passes the reply to the DeleteCallBack before dismissing.
 */
package com.xh.gqstu.main.view.condition.fragment

import android.widget.TextView
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.R

/** Asks, then deletes a custom category (with its questions) on the server. */
class DeleteSortDialogFragment : BaseDialogFragment() {

    interface DeleteCallBack {
        /** [data] is the server's reply (the new update time). */
        fun onSuccess(data: String)
    }

    private var response: CollectCategoryBean? = null
    private var deleteCallBack: DeleteCallBack? = null

    fun setResponse(bean: CollectCategoryBean?) {
        response = bean
    }

    fun setDeleteCallBack(callBack: DeleteCallBack) {
        deleteCallBack = callBack
    }

    override fun getLayoutId(): Int = R.layout.dialog_sort_delete

    override fun initView() {
        // With no bean the message shows empty quotes.
        rootView.findViewById<TextView>(R.id.tv_sort_delete_msg).text =
            "确定删除分类“${response?.categoryName ?: ""}”吗？分类下的错题也会移出错题本。"
    }

    override fun initListener() {
        rootView.findViewById<TextView>(R.id.tv_sort_cancel).setOnClickListener { dismissDialog() }
        rootView.findViewById<TextView>(R.id.tv_sort_confirm).setOnClickListener { delete() }
    }

    private fun delete() {
        // Without a category there is nothing to delete, so the dialog just closes and no request
        // is sent.
        val bean = response ?: return dismissDialog()
        showLoader()
        HomeApiImpl.getHomeApi().deleteCategory(bean.id, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                closeLoader()
                // A null reply is passed as "", so the callback gets a non-null String; it runs
                // before dismissDialog.
                deleteCallBack?.onSuccess(data ?: "")
                dismissDialog()
            }

            override fun onError(bean: RequestFailBean?) {
                // On failure the dialog stays open, so the user can confirm again or cancel.
                closeLoader()
                Utils.httpFailed(activity, bean)
            }
        })
    }
}
