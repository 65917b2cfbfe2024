/*
 * Common setup for the library's screens. onCreate registers the activity with PhotoPlus and
 * applies the window options chosen by the two overridable flags. It then sets the subclass
 * layout, records the activity in PhotoPlus.flowActivities and only then calls initView, so views
 * can be found there. onDestroy removes the activity from that list again.
 */
package com.xh.photoplus.base

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.xh.photoplus.PhotoPlus

/** Base of the PhotoPlus screens: sets the layout, then calls [initView]. */
abstract class PPAbsBaseActivity : AppCompatActivity() {

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    open fun isFullScreen(): Boolean = false

    open fun isLayoutFullScreen(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        PhotoPlus.attach(this)
        super.onCreate(savedInstanceState)
        // PhotoPlus screens draw their own bars.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        if (isFullScreen()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (isLayoutFullScreen()) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        // Comes after the no-title feature and the window flags, because window features must be
        // requested before content is added.
        setContentView(getLayoutResId())
        PhotoPlus.flowActivities.add(this)
        initView()
    }

    override fun onDestroy() {
        PhotoPlus.flowActivities.remove(this)
        super.onDestroy()
    }
}
