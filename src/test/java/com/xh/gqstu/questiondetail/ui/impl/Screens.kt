package com.xh.gqstu.questiondetail.ui.impl

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.host.Captured
import com.xh.gqstu.main.model.WelcomeModel
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Walks the app's own screens to the ones the detail, redo and history tests start from. */
object Screens {
    /** Runs the main looper until [done] holds (false after [millis]). */
    fun until(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(5)
        }
        return false
    }

    fun find(root: View, match: (View) -> Boolean): View? {
        if (root.isShown && match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Clicks [view] as a finger would: it has to be on screen and have a size. */
    fun tap(view: View) {
        assertTrue("${view.javaClass.simpleName} cannot be tapped", view.isShown && view.width > 0 && view.height > 0)
        view.performClick()
    }

    fun text(root: View, prefix: String): View? = find(root) { it is TextView && it.text.startsWith(prefix) }

    fun awaitText(activity: Activity, prefix: String): View {
        until { text(activity.window.decorView, prefix) != null }
        return text(activity.window.decorView, prefix) ?: throw AssertionError("no \"$prefix\" on ${activity.javaClass.simpleName}")
    }

    fun awaitToast(): String? {
        until { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Builds the screen the app started last from [from]. */
    fun <T : Activity> started(from: Activity): ActivityController<T> {
        var intent: Intent? = null
        until { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        assertNotNull("${from.javaClass.simpleName} started nothing", intent)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent!!.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The start-up sync of the launcher, then the subject's book as the home screen opens it. */
    fun book(subjectId: Int = 2): CollectedWrongQuestionActivity {
        val config = object : Captured<String>() {}
        WelcomeModel().requestAppConfigs(config)
        config.ok()
        val intent = Intent(RuntimeEnvironment.getApplication(), CollectedWrongQuestionActivity::class.java)
        val book = Robolectric.buildActivity(CollectedWrongQuestionActivity::class.java, intent.putExtra("KEY_SUBJECT_ID", subjectId)).setup().get()
        awaitText(book, "查看解析")
        return book
    }

    /** The book in online mode, and the detail of its first question (of 2: q2003, then q2001). */
    fun detail(): ActivityController<QuestionDetailActivity> {
        val book = book()
        awaitText(book, "全部错题").performClick()
        text(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "线上错题")!!.performClick()
        until { text(book.window.decorView, "线上错题") != null }
        awaitText(book, "查看解析").performClick()
        val detail = started<QuestionDetailActivity>(book)
        awaitText(detail.get(), "★ 重点")
        return detail
    }
}
