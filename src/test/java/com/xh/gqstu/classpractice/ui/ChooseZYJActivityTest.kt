/*
 * Follows a new training from creation to use. The home screen opens class practice, and the add
 * button opens ChooseZYJActivity. There the picker switches to another subject and textbook, a
 * chapter is chosen and added, and one of its questions is ticked as wrong in CheckErrorActivity
 * and saved. The practice list then shows a fourth training whose question list holds only that
 * question. Each screen is built by launchNext from the intent its predecessor queued.
 */
package com.xh.gqstu.classpractice.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.dialog.SelectSubjectTextBookDialog
import com.xh.gqstu.collectedquestions.BookFlow
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.host.waitFor
import com.xh.gqstu.main.ui.HomeLaunch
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
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Reads only laid-out children and keeps those that contain textId, so rows of another kind
     * are left out.
     */
    private fun rows(list: RecyclerView, textId: Int) =
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(textId) != null }

    /**
     * Null until the chapter's row is laid out, which is what the waits below poll for.
     */
    private fun chapter(list: RecyclerView, name: String) =
        rows(list, R.id.tvContent).firstOrNull { it.findViewById<TextView>(R.id.tvContent).text == name }

    /**
     * Takes the next queued launch, loads its class by name and builds that activity with the same
     * intent so its extras arrive. setup() carries it through to resumed.
     */
    private fun launchNext(from: FragmentActivity) = shadowOf(from).nextStartedActivity.let {
        Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(FragmentActivity::class.java), it).setup().get()
    }

    @Test
    fun picksAnotherSubjectAndTextbookAddsAChapterMarksItsWrongQuestionsAndListsItAsATraining() {
        val home = HomeLaunch.home().get()
        home.findViewById<View>(R.id.iv_class_practice).performClick()
        val practice = launchNext(home) as ClassPracticeAct
        val trainings = practice.findViewById<RecyclerView>(R.id.contentView)
        waitFor("three trainings") { rows(trainings, R.id.tv_name).size == 3 }

        practice.findViewById<View>(R.id.iv_add).performClick()
        val choose = launchNext(practice) as ChooseZYJActivity
        val chapters = choose.findViewById<RecyclerView>(com.paints.R.id.recyclerView)
        waitFor("the default book's chapters") { chapter(chapters, "1.1 正数和负数") != null }

        // 切换学科/教材: English in the other textbook.
        choose.findViewById<View>(R.id.rlSubject).performClick()
        var picker: View? = null
        // also captures the dialog's view as soon as it exists, so the clicks below act on the
        // shown picker.
        waitFor("the picker") { choose.supportFragmentManager.fragments.filterIsInstance<SelectSubjectTextBookDialog>().firstOrNull()?.view?.also { picker = it } != null }
        BookFlow.click(picker!!, "英语")
        BookFlow.click(picker!!, "外研版")
        picker!!.findViewById<View>(R.id.tvOk).performClick()
        // The header joins the chosen subject and textbook with a slash.
        assertEquals("英语/外研版", choose.findViewById<TextView>(R.id.tvSubjectName).text.toString())
        waitFor("its chapters") { chapter(chapters, "Unit 1 Let's try to speak English") != null }
        chapter(chapters, "Unit 1 Let's try to speak English")!!.findViewById<View>(R.id.contentLayout).performClick()
        choose.findViewById<View>(R.id.tvAdd).performClick()
        val check = launchNext(choose) as CheckErrorActivity
        assertEquals("Unit 1 Let's try to speak English", check.findViewById<TextView>(R.id.tvTitleText).text.toString())

        val questions = check.findViewById<RecyclerView>(R.id.contentView)
        waitFor("the chapter's questions") { questions.childCount == 2 }
        // Ticks the second of the chapter's two questions, and the count below shows one selected.
        questions.getChildAt(1).findViewById<View>(R.id.cb_check_error).performClick()
        assertEquals("1", check.findViewById<TextView>(R.id.tv_question_selected_count).text.toString())
        check.findViewById<View>(R.id.tv_save).performClick()
        // Saving closes both the check screen and the chooser, returning to the practice list.
        waitFor("both screens closed") { check.isFinishing && choose.isFinishing }

        // The saved chapter is a new training; it opens as a question list.
        waitFor("four trainings") { rows(trainings, R.id.tv_name).size == 4 }
        rows(trainings, R.id.tv_name).first { it.findViewById<TextView>(R.id.tv_name).text == "Unit 1 Let's try to speak English" }.performClick()
        val list = launchNext(practice) as QuestionListActivity
        val wrong = list.findViewById<RecyclerView>(R.id.contentView)
        waitFor("its wrong question") { wrong.childCount == 1 }
        // The one wrong question is the second row ticked earlier, numbered 第2题.
        assertEquals("第2题", wrong.getChildAt(0).findViewById<TextView>(R.id.tv_question_type).text.toString())
    }
}
