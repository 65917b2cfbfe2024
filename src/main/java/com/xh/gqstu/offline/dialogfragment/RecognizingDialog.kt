package com.xh.gqstu.offline.dialogfragment

import com.xh.android.base.BaseDialogFragment
import com.xh.gqstu.R

/**
 * Waiting box shown while a photo is being searched; it closes only when dismissed in code.
 */
class RecognizingDialog : BaseDialogFragment() {

    override fun getLayoutId() = R.layout.dialog_recognizing

    override fun initView() {
        isCancelable = false
    }

    /** Safe to call whether or not the box is showing. */
    override fun dismiss() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }
}
