/*
 * Shows a dialog for picking one subject and one textbook edition from two lists, then hands both
 * picks to a callback. newInstance stores the lists and callback on a new instance, and initView
 * builds the two list wrappers from the dialog's view. The OK button checks each selection in
 * turn. If one is missing it shows a toast and stays open; otherwise it invokes the callback and
 * dismisses.
 */
package com.xh.gqstu.classpractice.dialog

import android.view.View
import android.widget.TextView
import com.xh.android.base.BaseDialogFragment
import com.xh.android.utils.ToastUtils
import com.xh.common.networkapi.response.SelectBean
import com.xh.gqstu.R
import kotlin.jvm.JvmStatic

class SelectSubjectTextBookDialog : BaseDialogFragment() {


    var subjectList: List<SelectBean> =
        arrayListOf()
        set(value) {
            field = value
        }

    var textBookList: List<SelectBean> =
        arrayListOf()
        set(value) {
            field = value
        }

    /**
     * Built on first access from the view and whatever subjectList holds at that moment, so later
     * assignments to subjectList do not reach it.
     */
    private val subjectSRV by lazy {
        SelectRecyclerView(
            view!!.findViewById(R.id.subjectRecyclerView),
            subjectList
        )
    }
    private val textBookSRV by lazy {
        SelectRecyclerView(
            view!!.findViewById(R.id.textBookRecyclerView),
            textBookList
        )
    }
    private val tvCancel by lazy {
        view!!.findViewById<TextView>(R.id.tvCancel)
    }
    private val tvOk by lazy {
        view!!.findViewById<TextView>(R.id.tvOk)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_selector_subject
    }

    override fun initView() {
        super.initView()
        //触发懒加载
        subjectSRV
        textBookSRV
    }

    /**
     * Invoked only from the OK handler, with both selections non-null.
     */
    var onClickListener: ((subject: SelectBean, textBook: SelectBean) -> Unit)? = null


    override fun initListener() {
        super.initListener()
        tvCancel.setOnClickListener {
            dismissDialog()
        }
        tvOk.setOnClickListener {
            // Subject is checked before textbook, so with neither chosen only the subject toast
            // appears.
            val s = subjectSRV.select
            if (s == null) {
                ToastUtils.showToast("请选择科目")
                return@setOnClickListener
            }
            val textBook = textBookSRV.select
            if (textBook == null) {
                ToastUtils.showToast("请选择教材版本")
                return@setOnClickListener
            }
            onClickListener?.invoke(s, textBook)
            dismissDialog()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            subjectList: List<SelectBean>,
            textBookList: List<SelectBean>,
            onClickListener: ((subject: SelectBean, textBook: SelectBean) -> Unit)? = null
        ): SelectSubjectTextBookDialog {
            // The lists are assigned before any view exists, so the lazy wrappers read these
            // values once initView runs.
            return SelectSubjectTextBookDialog().apply {
                this.subjectList = subjectList
                this.textBookList = textBookList
                this.onClickListener = onClickListener
            }
        }
    }
}
