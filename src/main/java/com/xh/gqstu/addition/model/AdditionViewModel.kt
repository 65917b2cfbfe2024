/*
 * Forwards single and batch file uploads to the shared common API, shows a full-screen image
 * preview dialog, and sends a PATCH with the student's answer experience. Both upload methods hand
 * their results straight to the caller's listener. The update method builds a user-specific URL,
 * then sends it through the base class's patchRequest.
 */
package com.xh.gqstu.addition.model

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.xh.common.base.BaseVM
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionReq
import java.util.Locale

class AdditionViewModel : BaseVM() {
    fun uploadFile(path: String, listener: AbstractOnApiListener<String>) {
        NetworkApiFactoryImpl.getInstance().commonApi
                .uploadFile(path, listener)
    }

    /**
     * The listener gets the map produced by batchUploadFile for all the given paths in one call.
     */
    fun batchUploadFiles(paths: List<String>, listener: AbstractOnApiListener<MutableMap<String, String>>) {
        NetworkApiFactoryImpl.getInstance().commonApi
                .batchUploadFile(paths, listener)
    }

    /**
     * Tapping the image closes the dialog, and setCancelable(true) lets the back key close it too.
     */
    fun showPhoteView(mActivity: Context, imgStr: String) {
        var dialog = Dialog(mActivity, R.style.FullScreen_transparent)
        dialog.setContentView(R.layout.dialog_photo_show)
        dialog.setCancelable(true)
        var view = dialog.findViewById<ImageView>(R.id.iv_pic)
        view.setOnClickListener {
            dialog.dismiss()
        }
        Glide.with(mActivity).load(imgStr).into(view)
        dialog.show()
    }

    fun update(reqBean: AdditionReq, listener: AbstractOnApiListener<String>) {
        // If UserManager holds no user, no request is sent and the listener is never called.
        if (UserManager.getInstance().isNotEmpty()) {
            val userId = UserManager.getInstance().userId
            // For example, userId 42 gives
            // "/api/v1/collect/student/42/question/answer/experience".
            val url = String.format(Locale.getDefault(), "/api/v1/collect/student/%s/question/answer/experience", userId)
            patchRequest("SA101018",
                    url, reqBean, listener)
        }
    }
}
