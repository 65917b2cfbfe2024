/*
 * Shows a confirm dialog for destructive actions with the platform AlertDialog and tints its
 * confirm button red.
 */
package com.xh.common.widget

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.xh.common.R

object CommonDialog {

    /** Confirm dialog with a red delete button; confirming calls [DialogCallback.onConfirm]. */
    @JvmStatic
    fun showDeleteStyleDialog(activity: FragmentActivity?, title: String?, message: String?, callback: DialogCallback?) {
        // A null or finishing activity shows nothing, and the callback never fires.
        if (activity == null || activity.isFinishing) return
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(R.string.common_cancel, null)
            .setPositiveButton(R.string.common_delete) { _, _ -> callback?.onConfirm() }
            .show()
        // The button exists only after show() has run, so the tint has to come after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setTextColor(activity.resources.getColor(R.color.common_delete_red))
    }
}
