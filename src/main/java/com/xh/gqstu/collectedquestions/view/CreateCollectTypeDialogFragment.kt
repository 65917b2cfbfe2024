/*
 * A dialog that creates a collect category from a typed name. OK trims the name and refuses an
 * empty one or one already in list. Otherwise it shows a loader and sends the subject id and name
 * to createCategory. On success, afterCreate gets the returned category, which may be null, and
 * the dialog closes. On failure, the error is shown and the dialog stays open to try again. The
 * three fields are read only when OK is pressed.
 */
package com.xh.gqstu.collectedquestions.view

import android.widget.EditText
import android.widget.TextView
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.CollectCreateRequest
import com.xh.gqstu.R

/** Creates a collect category of the subject and hands it to [afterCreate]. */
class CreateCollectTypeDialogFragment : BaseDialogFragment() {
    /**
     * Sent as it is; it stays 0 if the caller never sets it.
     */
    var subjectId: Int = 0

    /** The subject's categories, to refuse a name that is taken. */
    var list: List<CollectCategoryBean>? = null
    var afterCreate: ((CollectCategoryBean?) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_create_collect_type

    override fun initListener() {
        rootView.findViewById<TextView>(R.id.tv_collect_type_cancel).setOnClickListener { dismissDialog() }
        rootView.findViewById<TextView>(R.id.tv_collect_type_ok).setOnClickListener { create() }
    }

    private fun create() {
        val name = rootView.findViewById<EditText>(R.id.et_collect_type_name).text.toString().trim()
        when {
            name.isEmpty() -> ToastUtils.showShort("请输入分类名称")
            // A null list skips the check. Matching is exact on the trimmed name, so "Math" and
            // "math" are both allowed.
            list.orEmpty().any { it.categoryName == name } -> ToastUtils.showShort("该分类已存在")
            else -> {
                showLoader()
                HomeApiImpl.getHomeApi().createCategory(CollectCreateRequest(subjectId, name),
                    object : AbstractOnApiListener<CollectCategoryBean>() {
                        override fun onSuccess(data: CollectCategoryBean?) {
                            closeLoader()
                            afterCreate?.invoke(data)
                            dismissDialog()
                        }

                        override fun onError(bean: RequestFailBean?) {
                            closeLoader()
                            Utils.httpFailed(activity, bean)
                        }
                    })
            }
        }
    }
}
