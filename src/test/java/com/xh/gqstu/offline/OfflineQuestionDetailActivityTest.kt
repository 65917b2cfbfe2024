/*
 * Robolectric tests drive the offline question detail screen end to end. Each test builds the
 * screen with OfflineFlow.seededDetail, clicks its views, and checks two things: what the screen
 * shows, and what OfflineFlow.heldOffline returns for the question. The first test pages between
 * questions, adds one to the review plan, and saves an answer written in AdditionActivity and
 * handed back as an activity result. The second draws notes on the handwriting pad and checks that
 * they survive paging away and a change made in the tag dialog. Effects that follow a click later
 * are polled with waitFor rather than asserted at once.
 */
package com.xh.gqstu.offline

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.ViewGroup
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.OfflineFlow.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OfflineQuestionDetailActivityTest {
    /**
     * The backend is a JUnit rule, so JUnit wraps each test in it; the notes test compares the
     * upload URL against its server's baseUrl.
     */
    @get:Rule
    val backend = OfflineFlow.Backend()

    @Test
    fun movesBetweenQuestionsAddsToReviewAndSavesAnAnswer() {
        // seededDetail(2) returns the seeded ids and the detail activity, which opens on ids[0],
        // as the 第1题 index text shows.
        val (ids, detail) = OfflineFlow.seededDetail(2)
        val index = detail.findViewById<TextView>(R.id.tv_question_index)
        val chips = detail.findViewById<ViewGroup>(R.id.flexLayoutView)
        assertEquals("第1题", index.text.toString())
        // The chip row holds the question's two labels followed by a trailing ">" chip, compared
        // child by child in order.
        assertEquals(listOf("不懂", "计算错误", ">"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        assertTrue(detail.findViewById<View>(R.id.iv_mastery).isShown)
        detail.findViewById<View>(R.id.next_question).performClick()
        // Pairing the question id with the index text checks both in one assertion: next moves to
        // ids[1] and relabels the index 第2题.
        assertEquals(ids[1] to "第2题", detail.question!!.questionId to index.text.toString())
        detail.findViewById<View>(R.id.pre_question).performClick()
        assertEquals(ids[0], detail.question!!.questionId)

        detail.findViewById<View>(R.id.tv_add_review).performClick()
        // The toast is awaited before the next checks, so the button and the stored row are read
        // only after the add has been reported.
        waitFor { ShadowToast.getTextOfLatestToast() == "已加入复习计划" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tv_add_review).visibility)
        // The review plan add leaves a lastRepeatLearnTime later than the current time on the row
        // read through OffLineQuestionHelper.
        assertTrue(OffLineQuestionHelper.getOffLineQuestion(ids[0]).lastRepeatLearnTime > System.currentTimeMillis())

        detail.findViewById<View>(R.id.tv_answer).performClick()
        // forResult builds the AdditionActivity that the detail started for a result, so text can
        // be typed into its editor.
        val addition = OfflineFlow.forResult(detail, AdditionActivity::class.java)
        addition.findViewById<EditText>(R.id.et_content).setText("x = 7")
        addition.findViewById<View>(R.id.tv_save).performClick()
        waitFor { addition.isFinishing }
        // The editor has finished by this point, and reply hands its result back to the detail
        // screen as the activity result.
        OfflineFlow.reply(detail, addition)
        waitFor { detail.detailPresenter?.questionBean?.offlineQuestionAnswer?.answerText == "x = 7" } // the detail shows the synced answer
        // heldOffline(ids[0]) gives the question as a JSON object, with the answer under
        // offlineQuestionAnswer.answerText.
        assertEquals("x = 7", OfflineFlow.heldOffline(ids[0])["offlineQuestionAnswer"].asJsonObject["answerText"].asString)
        // The saved answer now opens in its preview.
        detail.findViewById<View>(R.id.tv_answer).performClick()
        assertEquals("x = 7", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun notesAreUploadedAndStayAfterTheQuestionIsReTagged() {
        val (ids, detail) = OfflineFlow.seededDetail(2)
        val pad = detail.findViewById<HandWritingView>(R.id.handwritingView)
        OfflineFlow.draw(pad)
        val notes = pad.getStrokes(true)
        detail.findViewById<View>(R.id.next_question).performClick() // leaving the question saves its notes
        // The notes count as uploaded only once answerDto.annotationUrl starts with the test
        // server's baseUrl; any other value keeps the wait going.
        waitFor { OfflineFlow.heldOffline(ids[0])["answerDto"]?.asJsonObject?.get("annotationUrl")?.asString?.startsWith(backend.server.baseUrl()) == true }
        detail.findViewById<View>(R.id.pre_question).performClick()
        // Coming back to the first question restores exactly the strokes drawn before leaving it.
        assertEquals(notes, pad.getStrokes(true))

        // Re-tagging syncs the question from the backend; the notes come back with it.
        val chips = detail.findViewById<ViewGroup>(R.id.flexLayoutView)
        chips.getChildAt(0).performClick()
        // Clicking the first chip opens the tag dialog, and its sort row is filled later, so the
        // test waits for it before choosing a chip.
        val dialog = OfflineFlow.tags(detail)
        waitFor { dialog.findViewById<ViewGroup>(R.id.tags_fl_sort).childCount > 0 }
        dialog.findViewById<ViewGroup>(R.id.tags_fl_mastery).getChildAt(3).performClick() // 完全掌握
        dialog.findViewById<View>(R.id.tags_tv_ok).performClick()
        waitFor { (chips.getChildAt(0) as TextView).text == "完全掌握" }
        // The fourth mastery chip, at index 3, is stored as masteryId 4.
        assertEquals(4, OfflineFlow.heldOffline(ids[0])["masteryId"].asInt)
        // The strokes are awaited rather than compared at once, because the re-tag sync brings the
        // notes back after the chip text has already changed.
        waitFor { pad.getStrokes(true) == notes }
    }
}
