package com.xh.common.utils

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.xh.common.R
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.util.ToastUtils

/**
 * Subscription check of the paid features (photo capture and search, micro-lectures, redo,
 * export). The state is the student's subscription as the backend last reported it, stored by
 * [MmkvUtils.setSubscribed]; nothing else can make the check pass.
 */
object SubscribeStatusUtil {
    private const val SUBSCRIBE_INTRO = "com.xh.gqstu.main.ui.SubscribeIntroAct"

    /** True when subscribed; otherwise shows a toast and returns false. */
    @JvmStatic
    fun checkedStatusIsSubscribedWithShowToast(): Boolean {
        if (MmkvUtils.isSubscribed()) return true
        ToastUtils.showShort(ResourceUtils.getString(R.string.common_core_subscribe_required))
        return false
    }

    /**
     * True when subscribed; otherwise shows a dialog, which can open the subscription intro
     * screen, and returns false.
     */
    @JvmStatic
    fun checkedStatusIsSubscribedWithShowDialog(activity: FragmentActivity): Boolean {
        if (MmkvUtils.isSubscribed()) return true
        if (!activity.isFinishing) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.common_core_subscribe_title)
                .setMessage(R.string.common_core_subscribe_required)
                .setNegativeButton(R.string.common_core_cancel, null)
                .setPositiveButton(R.string.common_core_subscribe_intro) { _, _ ->
                    try {
                        activity.startActivity(Intent().setClassName(activity, SUBSCRIBE_INTRO))
                    } catch (e: ActivityNotFoundException) {
                        ToastUtils.showShort(ResourceUtils.getString(R.string.common_core_subscribe_required))
                    }
                }
                .show()
        }
        return false
    }
}
