/*
 * Shorthands for visibility, click listeners and activity ViewModels. showView accepts a null
 * receiver and then does nothing, and hiding uses GONE, which frees the view's layout space.
 */
package com.xh.photoplus.ext

import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View?.showView(show: Boolean) {
    this?.visibility = if (show) View.VISIBLE else View.GONE
}

fun View.onClick(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}

inline fun <reified VM : ViewModel> ComponentActivity.myViewModels(): Lazy<VM> = viewModels()
