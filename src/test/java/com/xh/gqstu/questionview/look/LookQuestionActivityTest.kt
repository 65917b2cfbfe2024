/*
 * Opens the look screen through AppRouter, not by building it directly, and checks that a question
 * loaded by id shows its text, its type label, its answer and a working micro-lecture button.
 * Screens.book() runs the launcher's start-up sync before either look screen opens. The second
 * screen, for q2002, shows that the lecture button is hidden for a question without one.
 */
package com.xh.gqstu.questionview.look

import android.app.Activity
import android.view.View
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.questiondetail.ui.impl.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class LookQuestionActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * A blank Activity acts as the caller. AppRouter.nextLookQuestion starts the screen from it,
     * and Screens.started builds whatever Activity that intent names, so a router that starts
     * nothing fails the assertion inside started.
     */
    private fun look(questionId: String): LookQuestionActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppRouter.nextLookQuestion(from, questionId)
        return Screens.started<LookQuestionActivity>(from).get()
    }

    @Test
    fun showsTheQuestionByIdWithItsAnswerAndMicroLecture() {
        Screens.book()
        val look = look("q2001")
        Screens.awaitText(look, "-3 的相反数是")
        assertTrue(Screens.text(look.window.decorView, "1.单选题") != null)
        assertEquals("A", look.findViewById<android.widget.TextView>(R.id.qt_answer_tv).text.toString())
        val lecture = look.findViewById<View>(R.id.iv_micro_lecture)
        assertTrue(lecture.isShown)
        // The backend is never set subscribed here, so the tap is expected to end in the same
        // toast the redo screen shows before a subscription.
        lecture.performClick()
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())

        val other = look("q2002")
        Screens.awaitText(other, "计算：(-2) × 3 + 4")
        assertFalse(other.findViewById<View>(R.id.iv_micro_lecture).isShown)
    }
}
