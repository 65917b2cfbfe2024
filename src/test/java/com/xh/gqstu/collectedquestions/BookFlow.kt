package com.xh.gqstu.collectedquestions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.HomeApiImpl
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.host.Captured
import com.xh.gqstu.main.ui.HomeLaunch
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Steps of the book's tests: open a subject's book from the home and act on it as a student does. */
object BookFlow {
    private val controllers = HashMap<Activity, ActivityController<out Activity>>()

    /** Runs the main looper, its clock going on (animations, delayed posts), until [done] holds; false after [millis]. */
    fun until(millis: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            // No frames are drawn here: scroll animations (the drawers sliding) get their frame step from here.
            controllers.keys.forEach { frame(it.window.decorView) }
            Thread.sleep(10)
        }
        return done()
    }

    private fun frame(view: View) {
        view.computeScroll()
        if (view is ViewGroup) for (i in 0 until view.childCount) frame(view.getChildAt(i))
    }

    /** The screen [from] started (not built). */
    fun started(from: Activity): Intent {
        var intent: Intent? = null
        assertTrue("nothing started from ${from.javaClass.simpleName}", until { shadowOf(from).nextStartedActivity?.also { intent = it } != null })
        return intent!!
    }

    /** Builds the screen [from] started, [from] going to the background as on a phone. */
    fun next(from: Activity): Activity {
        val intent = started(from)
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
        controllers[from]?.pause()?.stop()
        controllers[controller.get()] = controller
        return controller.setup().get()
    }

    /** Back on [activity] once the screen it started finished. */
    fun back(activity: Activity) {
        controllers[activity]!!.restart().resume()
    }

    /** Launcher -> home -> tap the subject's card -> its book, with its list shown. */
    fun openBook(subject: String = "数学", rows: Int = 2): CollectedWrongQuestionActivity {
        controllers.clear()
        val home = HomeLaunch.home().get()
        tap(HomeLaunch.subjectCard(home, subject)!!)
        val book = next(home) as CollectedWrongQuestionActivity
        assertTrue(until { stems(book.window.decorView).size == rows })
        return book
    }

    /** The list of the book's current mode. */
    fun list(book: Activity): View = (book as CollectedWrongQuestionActivity).supportFragmentManager.fragments
        .first { it.isVisible && it is CollectedWrongQuestionActivity.ISortManager }.requireView()

    /** Picks a mode from the popup of the list's title ("全部错题（2）" etc.). */
    fun mode(book: Activity, entry: String) {
        tap(list(book).findViewById(R.id.tv_online_wrong))
        click(popup(), entry)
        until(500) { false }
    }

    fun find(root: View, match: (View) -> Boolean): View? {
        if (!root.isShown) return null
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    fun text(root: View, text: String): TextView? = find(root) { it is TextView && it.text.toString() == text } as TextView?

    /** Taps [view] as a finger would: it must come on screen with a size. */
    fun tap(view: View) {
        until(3_000) { view.isShown && view.width > 0 && view.height > 0 }
        assertTrue("${view.javaClass.simpleName} cannot be tapped", view.isShown && view.width > 0 && view.height > 0)
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Taps the view showing [text] (waiting for it). */
    fun click(root: View, text: String) {
        var view: TextView? = null
        assertTrue("no \"$text\"", until { text(root, text)?.also { view = it } != null })
        tap(view!!)
    }

    /** Taps the list row (RecyclerView or ListView item) showing [text]. */
    fun clickRow(root: View, text: String) {
        var view: View? = null
        assertTrue("no row \"$text\"", until { text(root, text)?.also { view = it } != null })
        while (view!!.parent !is RecyclerView && view!!.parent !is AdapterView<*>) view = view!!.parent as View
        tap(view!!)
    }

    /** Taps the child of [group] (a tag of a flow view) showing [text]. */
    fun clickIn(group: ViewGroup, text: String) {
        var view: View? = null
        assertTrue("no \"$text\"", until { text(group, text)?.also { view = it } != null })
        while (view!!.parent !== group) view = view!!.parent as View
        tap(view!!)
    }

    /** Manage mode through [entry] (管理 or 导出), then the first question's check box. */
    fun selectFirst(list: View, entry: Int = R.id.iv_edit) {
        tap(list.findViewById(entry))
        until(300) { false }
        tap(find(list) { it.id == R.id.cb_check_status }!!)
    }

    /** "更多" of the manage bar, then [item] of its popup. */
    fun more(list: View, item: String) {
        tap(list.findViewById(R.id.iv_more))
        click(popup(), item)
    }

    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView

    /** The window of the dialog shown last, once it shows. */
    fun dialog(): View {
        assertTrue(until { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** The stems of the questions the list shows. */
    fun stems(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v.id == R.id.qt_stem_tv) out.add((v as TextView).text.toString().lines()[0])
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The student's collected questions as the backend holds them. */
    fun serverRows(): Map<String, CollectQuestion> {
        val reply = object : Captured<List<CollectQuestion>>() {}
        HomeApiImpl.getHomeApi().getCollectQuestionByUpdateTime(reply, 0)
        return reply.ok().associateBy { it.questionId }
    }
}
