/*
 * Checks QuestionListActivity for exam-1. The tests unmark a wrong question, and reopening the
 * screen shows the server kept the change. They mark one in the all-questions view, and check that
 * the redo button is refused until the server is subscribed and the config is synced again.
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
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import java.util.concurrent.TimeUnit

// Tall enough that every question row is laid out.
@Config(qualifiers = "w360dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class QuestionListActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
        syncConfig()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Runs the start-up config sync to completion. It is repeated after subscribing so the app
     * sees the subscription.
     */
    private fun syncConfig() = object : Captured<String>() {}.also { WelcomeModel().requestAppConfigs(it) }.ok()

    private fun open(): QuestionListActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRouter.nextQuestionList(host, "exam-1", "有理数单元测验", 2, 1)
        // Builds the screen from the intent AppRouter queued, so each call gives a fresh instance
        // that loads from the server.
        return Robolectric.buildActivity(QuestionListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Reads each laid-out row's question number; the tall screen config keeps every row laid out.
     */
    private fun numbers(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_question_type).text.toString() }

    /** Picks the one entry of the popup that a tap on [anchor] shows. */
    private fun pick(anchor: View, entry: String) {
        anchor.performClick()
        // Idles the main looper so the popup is shown before it is read. Every entry is taken to
        // be a TextView.
        ShadowLooper.idleMainLooper()
        val panel = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup
        (0 until panel.childCount).map { panel.getChildAt(it) as TextView }.first { it.text == entry }.performClick()
    }

    @Test
    fun marksAndUnmarksWrongQuestionsAndRedoesWhenSubscribed() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        // The default view lists only wrong questions, numbers 2 and 3.
        waitFor("the wrong questions") { numbers(list) == listOf("第2题", "第3题") }

        pick(list.getChildAt(0).findViewById(R.id.iv_more_menu), "取消错题")
        waitFor("q2002 no longer wrong") { ShadowToast.getTextOfLatestToast() == "题目取消错题成功" && list.childCount == 1 }
        // A second screen reloads the list, so 第3题 alone shows that the server stored the change.
        val again = open()
        val list2 = again.findViewById<RecyclerView>(R.id.contentView)
        waitFor("the server kept it") { numbers(list2) == listOf("第3题") }

        // The all-questions entry is matched by the string resource's text.
        pick(again.findViewById(R.id.change), activity.getString(R.string.all_question))
        waitFor("all questions") { list2.childCount == 3 }
        val first = list2.getChildAt(0)
        pick(first.findViewById(R.id.iv_more_menu), "标记错题")
        waitFor("q2001 marked wrong") { ShadowToast.getTextOfLatestToast() == "题目标记错题成功" }
        // Marked rows show tv_error.
        assertEquals(View.VISIBLE, list2.getChildAt(0).findViewById<View>(R.id.tv_error).visibility)

        list2.getChildAt(0).findViewById<View>(R.id.tv_answer).performClick()
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(again).nextStartedActivity)
        server.setSubscribed(true)
        syncConfig()
        // Lets posted work run after the sync before the next tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Redo from the second row opens with the whole list and that row's index 1.
        list2.getChildAt(1).findViewById<View>(R.id.tv_answer).performClick()
        val redo = shadowOf(again).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, redo.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val questions = redo.getSerializableExtra("KEY_QUESTION_LIST") as ArrayList<ReDoQuestionBean>
        assertEquals(listOf("q2001", "q2002", "q2003"), questions.map { it.questionId })
        assertEquals(1, redo.getIntExtra("KEY_QUESTION_INDEX", -1))
    }
}
