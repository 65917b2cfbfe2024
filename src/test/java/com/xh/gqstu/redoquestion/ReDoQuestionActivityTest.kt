/*
 * Checks that redoing a question from the detail screen depends on the backend's subscription
 * flag, and that a submitted answer comes back marked. The flow goes from the detail of the book's
 * first online question to the next one and is refused once. It then turns the subscription on,
 * reruns the start-up sync, and redoes question 2 of 2, first with an empty answer and then with
 * answer A.
 */
package com.xh.gqstu.redoquestion

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.questiondetail.ui.impl.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ReDoQuestionActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    @Test
    fun redoesTheDetailQuestionOnlyWithASubscriptionAndMarksTheAnswer() {
        val detail = Screens.detail().get()
        // Moves to the second question, which the redo screen later titles as 2 of 2.
        detail.findViewById<View>(R.id.next_question).performClick()
        detail.findViewById<View>(R.id.btn_reanswer).performClick()
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())
        // The refused tap queues no Activity on the detail screen.
        assertNull(shadowOf(detail).nextStartedActivity)

        server.setSubscribed(true)
        Screens.book() // the start-up sync again
        // The detail screen stays open across the refusal; only the server flag and a fresh
        // start-up sync change before this second tap on the same button.
        detail.findViewById<View>(R.id.btn_reanswer).performClick()
        val redo = Screens.started<ReDoQuestionActivity>(detail).get()
        Screens.awaitText(redo, "第2题（2/2）")
        redo.findViewById<View>(R.id.tv_redo_submit).performClick()
        // An empty answer field only raises the toast asking for an answer, and the result view is
        // checked after a real answer.
        assertEquals("请完成作答后再提交", ShadowToast.getTextOfLatestToast())

        redo.findViewById<EditText>(R.id.et_redo_answer).setText("A")
        redo.findViewById<View>(R.id.tv_redo_submit).performClick()
        val result = redo.findViewById<TextView>(R.id.tv_redo_result)
        // The result appears later, so the looper runs until the view shows; 100.00% is answer A
        // marked correct on the one objective question.
        Screens.until { result.isShown }
        assertEquals("已提交，客观题正确率 100.00%", result.text)
    }
}
