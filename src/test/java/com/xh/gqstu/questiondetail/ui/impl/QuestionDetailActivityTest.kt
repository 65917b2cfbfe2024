/*
 * Robolectric tests of the online question detail screens, run against a BackendServer that
 * LocalBackend starts before each test and stops after it. Helpers reach the current fragment's
 * page and stem text, and poll with Screens.until so loading and syncing can finish. click taps a
 * view and then waits out a fixed 300 limit. The tests cover paging and shelving, the
 * all-questions detail, and notes and the star mark uploaded on pause. They also cover the tag
 * dialog, experience notes, the review plan, similar questions, the chapter link, the send dialog,
 * and micro lectures gated by subscription. Each checks both the screen and the rows read through
 * CollectionQuestionHelper.
 */
package com.xh.gqstu.questiondetail.ui.impl

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.networkapi.ClassPracticeApiImpl
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.allquestions.view.impl.AllQuestionOnlineActivity
import com.xh.gqstu.collectedquestions.const_.CollectWrongQuestionConst
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.questiondetail.presenter.impl.QuestionFragmentPre
import com.xh.gqstu.questiondetail.ui.impl.Screens.awaitText
import com.xh.gqstu.questiondetail.ui.impl.Screens.awaitToast
import com.xh.gqstu.questiondetail.ui.impl.Screens.tap
import com.xh.gqstu.questiondetail.ui.impl.Screens.text
import com.xh.gqstu.questiondetail.ui.impl.Screens.until
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.sendquestion.SendQuestionDialogFragment
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuestionDetailActivityTest {
    /**
     * A new server is made in start and released in stop, and tests change its state, such as the
     * subscription.
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * The page is the current fragment's view; currentFragment must already be set, or this
     * throws.
     */
    private fun QuestionDetailActivity.page(): View = currentFragment!!.requireView()

    private fun QuestionDetailActivity.stem() = (page().findViewById<View>(R.id.errorQTView)
        .findViewById<TextView>(R.id.qt_stem_tv)).text.toString()

    /**
     * Polls until the stem starts with prefix, and fails with a message naming the prefix.
     */
    private fun QuestionDetailActivity.assertStem(prefix: String) =
        assertTrue("not on \"$prefix\"", until { stem().startsWith(prefix) })

    private fun QuestionDetailActivity.click(id: Int) {
        tap(findViewById(id))
        // The condition never holds, so until spends its whole 300 wait, giving the click's
        // effects time to settle.
        until(300) { false }
    }

    private fun dialogRoot(activity: QuestionDetailActivity, cls: Class<out DialogFragment>): View {
        // Waits for a fragment of cls to be added, then returns its dialog window's decor view so
        // that dialog views can be found by id.
        until { activity.supportFragmentManager.fragments.any { cls.isInstance(it) } }
        return (activity.supportFragmentManager.fragments.first { cls.isInstance(it) } as DialogFragment).dialog!!.window!!.decorView
    }

    @Test
    fun pagesThroughTheBookAndShelveMovesToTheNextQuestion() {
        // Screens.detail() returns a controller, and get() gives the activity, which opens on the
        // 解方程 question.
        val detail = Screens.detail().get()
        detail.assertStem("解方程：2x + 5 = 11")
        assertEquals("第1题", detail.page().findViewById<TextView>(R.id.errorQuestionNum).text)

        detail.click(R.id.next_question)
        detail.assertStem("-3 的相反数是")
        detail.click(R.id.next_question)
        // Next past the second and last question shows 没有了 and stays on that question.
        assertEquals("没有了", ShadowToast.getTextOfLatestToast())
        detail.click(R.id.pre_question)
        detail.assertStem("解方程")

        // 搁置 is handled under its pinned id (res/values/public.xml).
        assertEquals(2131363852, R.id.tv_shelve)
        detail.findViewById<View>(R.id.tv_shelve).performClick()
        // Shelving the first question moves the page on to the second.
        detail.assertStem("-3 的相反数是")
    }

    @Test
    fun theAllModeDetailStepsThroughTheBooksMixedList() {
        val book = Screens.book() // opens in 全部错题
        // 查看解析 opens the first entry's detail as AllQuestionOnlineActivity.
        awaitText(book, "查看解析").performClick()
        val detail = Screens.started<AllQuestionOnlineActivity>(book).get()
        // The ★ 重点 label shows the page has loaded before paging starts.
        awaitText(detail, "★ 重点")
        detail.click(R.id.tv_question_detail_next)
        detail.assertStem("-3 的相反数是")
        assertEquals("第2题", detail.page().findViewById<TextView>(R.id.errorQuestionNum).text)
        detail.click(R.id.tv_question_detail_next)
        // This screen pages with its own next and last ids, and its end message differs from the
        // book detail's.
        assertEquals("已经是最后一题了", ShadowToast.getTextOfLatestToast())
        detail.click(R.id.tv_question_detail_last)
        detail.assertStem("解方程")
    }

    @Test
    fun notesAndMarksAreUploadedWhenTheScreenPauses() {
        val controller = Screens.detail()
        val detail = controller.get()
        // Clicking ★ 重点 marks q2003 with TAG_STAR, which the stored row must list after the pause.
        awaitText(detail, "★ 重点").performClick()
        val pad = detail.page().findViewById<HandWritingView>(R.id.annoteHandWriting)
        val t = SystemClock.uptimeMillis()
        // Down at 10, move to 40 and up at 60, with x equal to y, form one stroke whose points are
        // later found as [10.0,10.0,40.0,40.0,60.0,60.0] in the uploaded file.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 60f)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
        }
        Thread.sleep(450) // notes of a page left within 400 ms are not kept
        controller.pause()

        // The wait needs both uploadState 0 and an http annotationUrl on subject 2's q2003 row.
        until { CollectionQuestionHelper.getCollectQuestion(2, "q2003")?.uploadState == 0 && uploadedUrl() != null }
        val row = CollectionQuestionHelper.getCollectQuestion(2, "q2003")
        assertEquals(listOf(CollectWrongQuestionConst.TAG_STAR), row.tagList)
        // The uploaded notes file is downloaded, and it must contain the drawn stroke's
        // coordinates.
        assertTrue(URL(uploadedUrl()).readText().contains("[10.0,10.0,40.0,40.0,60.0,60.0]"))
    }

    /**
     * Returns q2003's annotationUrl only when it starts with http, so it is null while the value
     * is missing or not yet an http URL.
     */
    private fun uploadedUrl() = CollectionQuestionHelper.getCollectQuestion(2, "q2003")?.answerDto?.annotationUrl?.takeIf { it.startsWith("http") }

    @Test
    fun masteryAndWrongReasonsChangeThroughTheTagDialog() {
        val detail = Screens.detail().get()
        val chips = detail.page().findViewById<ViewGroup>(R.id.flex_question_lables)
        // The first chip is the mastery chip, and tapping it opens TagDialogFragment.
        tap(chips.getChildAt(0))
        val dialog = dialogRoot(detail, com.xh.tagsclassifications.ui.dialog.TagDialogFragment::class.java)
        // Tags fill the dialog after it opens, so the sort row is awaited before any chip is
        // chosen.
        until { dialog.findViewById<ViewGroup>(com.xh.common.R.id.tags_fl_sort).childCount > 0 }
        text(dialog, "完全掌握")!!.performClick()
        text(dialog, "审题不清")!!.performClick()
        dialog.findViewById<View>(com.xh.common.R.id.tags_tv_ok).performClick()

        until { (chips.getChildAt(0) as TextView).text == "完全掌握" }
        // The chips list mastery first, then the wrong reasons in order, with 审题不清 added after the
        // existing 计算错误, then the ">" chip.
        assertEquals(listOf("完全掌握", "计算错误", "审题不清", ">"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text })
        val row = CollectionQuestionHelper.getCollectQuestion(2, "q2003")
        // 完全掌握 is stored as masteryId 4.
        assertEquals(4, row.masteryId)
        assertEquals(listOf("计算错误", "审题不清"), row.wrongLabelList.map { it.label })
    }

    @Test
    fun anExperienceNoteIsSavedAndShownAgain() {
        val detail = Screens.detail().get()
        awaitText(detail, "心得").performClick()
        // 心得 starts AdditionActivity for a result, and that intent is reused to build the editor.
        val started = shadowOf(detail).nextStartedActivityForResult
        val addition = Robolectric.buildActivity(AdditionActivity::class.java, started.intent).setup().get()
        addition.findViewById<EditText>(R.id.et_content).setText("移项要变号")
        addition.findViewById<View>(R.id.tv_save).performClick()
        until { addition.isFinishing }
        // The editor's result code is passed back to the detail with no data.
        shadowOf(detail).receiveResult(started.intent, shadowOf(addition).resultCode, null)
        until { (detail.currentFragment!!.presenter as QuestionFragmentPre).curCollectQuestion?.questionExperience != null } // the page shows the synced note

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the repeat-click guard
        awaitText(detail, "心得").performClick()
        // A second 心得 click, with a note now present, opens a preview dialog instead of the
        // editor.
        val shown = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)
        assertEquals("移项要变号", shown.text)
    }

    @Test
    fun addsTheQuestionToTheReviewPlan() {
        val detail = Screens.detail().get()
        detail.click(R.id.tv_add_review)
        assertEquals("已加入复习计划", awaitToast())
        // The add button hides, and the already-added view shows in its place.
        assertFalse(detail.findViewById<View>(R.id.tv_add_review).isShown)
        assertTrue(detail.findViewById<View>(R.id.ll_had_add_reviewed).isShown)
    }

    @Test
    fun similarQuestionsAreOfferedForClassroomQuestions() {
        val detail = Screens.detail().get()
        detail.click(R.id.next_question) // q2001 comes from a classroom
        assertTrue(detail.findViewById<View>(R.id.tv_detail_similar).isShown)
        detail.click(R.id.tv_detail_similar)
        // The similar button opens ReDoQuestionActivity, which shows a similar question's stem.
        val redo = Screens.started<ReDoQuestionActivity>(detail).get()
        awaitText(redo, "计算：(-2) × 3 + 4")
        detail.click(R.id.pre_question) // q2003 comes from a cloud homework
        assertFalse(detail.findViewById<View>(R.id.tv_detail_similar).isShown)
    }

    @Test
    fun linksToTheChapterSendsAndPlaysMicroLecturesWithASubscription() {
        // link is the callback for the catalogue call, and ok() is called on it before the detail
        // opens, so the chapter link exists when the page loads.
        val link = object : Captured<String>() {}
        // Links q2003 to chapter ch2-1, so the page's catalogue text reads 八年级 人教版  2.1 解方程.
        ClassPracticeApiImpl.addTextbookCatalogWithQuestion(TextbookCatalogReq("book-2-8-1", "ch2-1", 2, 8, 2, 1, 2, mutableListOf("q2003")), link, false)
        link.ok()
        val detail = Screens.detail().get()
        assertEquals("八年级 人教版  2.1 解方程", detail.page().findViewById<TextView>(R.id.tv_catalogue).text)
        tap(detail.page().findViewById(R.id.ll_catalogue))
        // Tapping the catalogue starts ChooseTextbookCatalogAct.
        assertEquals(ChooseTextbookCatalogAct::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        tap(detail.page().findViewById(R.id.ivSendQs))
        val send = dialogRoot(detail, SendQuestionDialogFragment::class.java)
        assertTrue(send.findViewById<View>(R.id.tv_send_empty).isShown) // no partner app takes questions here

        detail.click(R.id.next_question)
        val lecture = detail.page().findViewById<View>(R.id.playLectureImg)
        tap(lecture)
        // Without a subscription, the lecture tap only shows the subscription toast, and no
        // lecture dialog is added.
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())
        assertFalse(detail.supportFragmentManager.fragments.any { it is MicroLectureDialogFragment })

        server.setSubscribed(true)
        Screens.book() // the start-up sync again
        // The same lecture view, clicked again after the sync, now opens
        // MicroLectureDialogFragment.
        lecture.performClick()
        val dialog = dialogRoot(detail, MicroLectureDialogFragment::class.java)
        // The dialog's content loads after it opens; once 例题精讲 appears, the lecture list must also
        // include 相反数的概念.
        until { text(dialog, "例题精讲") != null }
        assertTrue(text(dialog, "相反数的概念") != null)
    }
}
