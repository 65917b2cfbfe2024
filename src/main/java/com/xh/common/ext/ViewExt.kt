package com.xh.common.ext

import android.content.Context
import android.content.res.Resources
import android.os.SystemClock
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.text.HtmlCompat
import com.xh.common.util.ToastUtils

/** Clicks closer together than this (ms) count as one. */
private const val SHAKE_INTERVAL_MS = 500L

/** Sets a click listener that silently ignores repeat clicks within [SHAKE_INTERVAL_MS]. */
fun View?.shakeClickNoMsg(block: (View) -> Unit) {
    val view = this ?: return
    var lastClick: Long? = null
    view.setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last == null || now - last >= SHAKE_INTERVAL_MS) {
            lastClick = now
            block(it)
        }
    }
}

fun View.show() {
    visibility = View.VISIBLE
}

/** VISIBLE when [visible], else GONE. */
fun View.show(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.gone() {
    visibility = View.GONE
}

@JvmName("goneView")
fun gone(view: View) = view.gone()

/** Shows a short toast; empty messages are skipped. */
fun toast(msg: String?) = ToastUtils.showShort(msg)

fun Float.dp2px(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

@JvmName("dp2pxOf")
fun dp2px(dp: Float): Int = dp.dp2px()

fun inflate(parent: ViewGroup, context: Context, @LayoutRes layout: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layout, parent, attachToRoot)

fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
