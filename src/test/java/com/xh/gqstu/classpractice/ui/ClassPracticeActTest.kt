/*
 * Opens ClassPracticeAct through AppRouter from a bare host activity and checks its three
 * trainings. It then filters them by subject in the drawer, checks the extras of the detail screen
 * a row opens, and applies a classification filter that empties the list. start() runs the
 * start-up sync to completion through Captured.ok() before any screen opens.
 */
package com.xh.gqstu.classpractice.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.host.waitFor
import com.xh.gqstu.main.model.WelcomeModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClassPracticeActTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
        // The start-up sync (config, dictionaries, user, collection), as WelcomeActivity runs it.
        object : Captured<String>() {}.also { WelcomeModel().requestAppConfigs(it) }.ok()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * mapNotNull skips children that have no tv_name.
     */
    private fun names(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() }

    /**
     * Finds a tag in a filter group by its text. first throws if none matches, and every child is
     * taken to be a TextView.
     */
    private fun tag(activity: ClassPracticeAct, groupId: Int, text: String): View {
        val group = activity.findViewById<ViewGroup>(groupId)
        return (0 until group.childCount).map { group.getChildAt(it) }
            .first { (it as TextView).text.toString() == text }
    }

    private fun confirm(activity: ClassPracticeAct) {
        // Lets a second of posted main-thread work run, so the selected tag is applied before
        // tv_finish is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.findViewById<View>(R.id.tv_finish).performClick()
    }

    @Test
    fun listsTrainingsFiltersThemAndOpensOne() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRouter.nextClassPractice(host)
        val activity = Robolectric.buildActivity(ClassPracticeAct::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        // Compared as a set, so the order of the trainings does not matter.
        waitFor("the trainings listed") { names(list).toSet() == setOf("有理数单元测验", "过去时随堂练", "Unit 1 Where did you go?") }

        activity.findViewById<View>(R.id.iv_filter).performClick()
        // The drawer's slide needs drawing, which Robolectric does not do: wait for its filter content.
        waitFor("filter loaded") { activity.findViewById<View>(R.id.tv_finish) != null }
        tag(activity, R.id.flow_tag_subject, "数学").performClick()
        confirm(activity)
        // Compared as a list: the maths filter leaves exactly one training.
        waitFor("only the maths exam left") { names(list) == listOf("有理数单元测验") }

        list.getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ExamDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the exam id, subject 2 and source 1 as extras; 0 is the default
        // if an Int extra is absent.
        assertEquals("exam-1", detail.getStringExtra("KEY_EXERCISE_ID"))
        assertEquals(2, detail.getIntExtra("KEY_SUBJECT_ID", 0))
        assertEquals(1, detail.getIntExtra("KEY_SOURCE", 0))

        // Weekend practice is not served: the list comes back empty.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.findViewById<View>(R.id.iv_filter).performClick()
        tag(activity, R.id.flow_tag_classification, "周末练").performClick()
        confirm(activity)
        // No 周末练 training is returned, so the list has no children.
        waitFor("empty list") { names(list).isEmpty() }
    }
}
