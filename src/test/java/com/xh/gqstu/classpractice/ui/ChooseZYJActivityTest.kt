package com.xh.gqstu.classpractice.ui

import android.view.View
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

// Tall enough that every question row is laid out.
@Config(qualifiers = "w360dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class ChooseZYJActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
        object : Captured<String>() {}.also { WelcomeModel().requestAppConfigs(it) }.ok()
    }

    @After
    fun stop() = server.stop()

    private fun rows(list: RecyclerView, textId: Int) =
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(textId) != null }

    private fun launchNext(from: FragmentActivity) = shadowOf(from).nextStartedActivity.let {
        Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(FragmentActivity::class.java), it).setup().get()
    }

    @Test
    fun addsAChapterMarksItsWrongQuestionsAndListsItAsATraining() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRouter.nextClassPractice(host)
        val practice = launchNext(host) as ClassPracticeAct
        val trainings = practice.findViewById<RecyclerView>(R.id.contentView)
        waitFor("two trainings") { rows(trainings, R.id.tv_name).size == 2 }

        practice.findViewById<View>(R.id.iv_add).performClick()
        val choose = launchNext(practice) as ChooseZYJActivity
        val chapters = choose.findViewById<RecyclerView>(com.paints.R.id.recyclerView)
        waitFor("the default book's chapters") { rows(chapters, R.id.tvContent).any { it.findViewById<TextView>(R.id.tvContent).text == "1.1 正数和负数" } }
        rows(chapters, R.id.tvContent).first { it.findViewById<TextView>(R.id.tvContent).text == "1.1 正数和负数" }
            .findViewById<View>(R.id.contentLayout).performClick()
        choose.findViewById<View>(R.id.tvAdd).performClick()
        val check = launchNext(choose) as CheckErrorActivity
        assertEquals("1.1 正数和负数", check.findViewById<TextView>(R.id.tvTitleText).text.toString())

        val questions = check.findViewById<RecyclerView>(R.id.contentView)
        waitFor("the chapter's questions") { questions.childCount == 2 }
        questions.getChildAt(1).findViewById<View>(R.id.cb_check_error).performClick()
        assertEquals("1", check.findViewById<TextView>(R.id.tv_question_selected_count).text.toString())
        check.findViewById<View>(R.id.tv_save).performClick()
        waitFor("both screens closed") { check.isFinishing && choose.isFinishing }

        // The saved chapter is a new training; it opens as a question list.
        waitFor("three trainings") { rows(trainings, R.id.tv_name).size == 3 }
        rows(trainings, R.id.tv_name).first { it.findViewById<TextView>(R.id.tv_name).text == "1.1 正数和负数" }.performClick()
        val list = launchNext(practice) as QuestionListActivity
        val wrong = list.findViewById<RecyclerView>(R.id.contentView)
        waitFor("its wrong question") { wrong.childCount == 1 }
        assertEquals("第2题", wrong.getChildAt(0).findViewById<TextView>(R.id.tv_question_type).text.toString())
    }
}
