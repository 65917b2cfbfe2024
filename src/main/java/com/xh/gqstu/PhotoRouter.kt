/*
 * Shows a picture full screen in a DialogFragment whose only view is a black ImageView loaded by
 * Glide from a url kept in the fragment's arguments.
 */
package com.xh.gqstu

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide

/** Picture screens opened from several places. */
object PhotoRouter {

    /** Shows the picture at [url] full screen; a tap closes it. */
    @JvmStatic
    fun openPicPreview(url: String, fm: FragmentManager) {
        // Once the manager has saved its state, showing would throw, so the call does nothing.
        if (fm.isStateSaved) return
        // The url goes in the arguments so a recreated fragment can still load it.
        PicPreviewDialog().apply { arguments = Bundle().apply { putString(KEY_URL, url) } }
            .show(fm, PicPreviewDialog::class.java.name)
    }

    private const val KEY_URL = "url"

    class PicPreviewDialog : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Set in onCreate, before the fragment creates its dialog, so the style takes effect.
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val image = ImageView(inflater.context)
            image.setBackgroundColor(Color.BLACK)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Allows state loss so a tap cannot throw after state is saved.
            image.setOnClickListener { dismissAllowingStateLoss() }
            Glide.with(inflater.context).load(arguments?.getString(KEY_URL)).into(image)
            return image
        }
    }
}
