package com.xh.gqstu.main.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.gqstu.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Starts the app as the phone does (the manifest's launcher, then the screens it opens) and waits on the main looper. */
object HomeLaunch {

    /** Runs the main looper until [probe] gives a value; fails after [millis]. */
    fun <T> await(what: String, millis: Long = 10_000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + millis
        while (true) {
            ShadowLooper.idleMainLooper()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    /** The next screen the app starts. */
    fun next(): Intent = await("a started screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** The next screen the app starts, which must be [cls]. */
    fun next(cls: Class<out Activity>): Intent = next().also { assertEquals(cls.name, it.component?.className) }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()

    /** The launcher screen, as the phone starts it. */
    fun welcome(): ActivityController<WelcomeActivity> {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(WelcomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    }

    /** Launcher, start-up sync, then the home with its subject cards shown. */
    fun home(): ActivityController<MainActivity> {
        welcome()
        val home = open<MainActivity>(next(MainActivity::class.java))
        await("subject cards") { subjectCard(home.get(), "数学") }
        return home
    }

    /** The home's card of [subject], once it is shown. */
    fun subjectCard(activity: Activity, subject: String): View? {
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_subject_name)?.text == subject }
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** The message of the dialog shown last (framework or AppCompat). */
    fun dialogMessage(): String? {
        ShadowLooper.idleMainLooper()
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return null
        return if (dialog.isShowing) dialog.findViewById<TextView>(android.R.id.message)?.text?.toString() else null
    }
}
