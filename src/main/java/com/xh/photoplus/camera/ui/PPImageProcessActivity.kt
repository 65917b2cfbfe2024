/*
 * Reuses the editor for one image of a multi-shot series and hands the saved file back as an
 * activity result instead of ending the flow.
 */
package com.xh.photoplus.camera.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xh.photoplus.PPConst
import java.io.File

/** Edits one multi-shot photo and returns it (pp_image_position, pp_image_uri) to the camera strip. */
class PPImageProcessActivity : PPImageEditActivity() {

    override fun onImageSaved(path: String) {
        // The position is echoed from the launching intent, or -1 if it had none, so the caller
        // knows which image to replace.
        setResult(
            Activity.RESULT_OK, Intent()
                .putExtra(PPConst.IMAGE_POSITION, intent.getIntExtra(PPConst.IMAGE_POSITION, -1))
                .putExtra(PPConst.IMAGE_URI, Uri.fromFile(File(path)))
        )
        finish()
    }

    /**
     * Unlike the base class, the config is not released here, so the capture flow goes on.
     */
    override fun onCancel() {
        finish()
    }

    companion object {
        fun imageProcessIntent(context: Context, position: Int, uri: Uri): Intent =
            Intent(context, PPImageProcessActivity::class.java)
                .putExtra(PPConst.IMAGE_POSITION, position)
                .putExtra(PPConst.IMAGE_URI, uri)
    }
}
