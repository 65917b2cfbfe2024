/*
 * Robolectric test of the re-answer screen, reached from a list row's redo action through the
 * detail screen. It checks that the question image shown above the pad keeps the printed text but
 * loses the pen answer. It then steps the handwriting pad's height up and down by
 * KeyConst.LEVEL_HEIGHT. The pad must allow at most five extra levels and must not shrink below
 * its starting height. The toasts for both limits are checked as well.
 */
package com.xh.gqstu.offline.ui

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.consts.KeyConst
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.gqstu.offline.OfflineQuestionDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OfflineReanswerActivityTest {
    @get:Rule
    val backend = OfflineFlow.Backend()

    /**
     * Advances the main looper by 50 ms, so posted UI work, such as a layout after a click, runs
     * before the next step.
     */
    private fun layout() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)

    @Test
    fun reAnswerShowsThePenWipedQuestionOverAPadOfUpToFiveExtraLevels() {
        val home = OfflineFlow.home()
        OfflineFlow.seed(1)
        val book = OfflineFlow.book(home, 2)
        val row = OfflineFlow.offlineList(book, 1).requireView().findViewById<RecyclerView>(R.id.contentView)
            .findViewHolderForAdapterPosition(0)!!.itemView
        // The more-actions popup gets a layout pass before its redo entry is clicked.
        row.findViewById<View>(R.id.iv_more_action).performClick()
        layout()
        row.findViewById<View>(R.id.tv_action_redo).performClick() // 重新作答
        val detail = OfflineFlow.next(book, OfflineQuestionDetailActivity::class.java)
        // Redo opens the detail screen first, which in turn starts the re-answer activity.
        val pad = OfflineFlow.next(detail, OfflineReanswerActivity::class.java)

        // The question image is polled for until it is a bitmap drawable, since it is not set at
        // once.
        waitFor { pad.ivQuestion.drawable is BitmapDrawable }
        val question = (pad.ivQuestion.drawable as BitmapDrawable).bitmap
        assertTrue(Color.red(question.getPixel(100, 50)) < 30) // the print stays
        // Pixel 320,260 sits where the pen answer was; its red channel above 240 means it is now
        // near white.
        assertTrue(Color.red(question.getPixel(320, 260)) > 240) // the blue pen answer is gone

        layout()
        // base is read after layout, so it is the pad's laid-out height.
        val base = pad.handWritingView.getmHeight()
        repeat(5) { pad.ivAdd.performClick(); layout() }
        // Five adds give base + 5 × LEVEL_HEIGHT; with a base of 800 and a level of 100, for
        // example, that is 1300.
        assertEquals(base + 5 * KeyConst.LEVEL_HEIGHT, pad.handWritingView.getmHeight())
        pad.ivAdd.performClick()
        // A sixth add leaves the height at the maximum and shows the maximum toast.
        assertEquals("已达最大高度", ShadowToast.getTextOfLatestToast())
        repeat(5) { pad.ivLess.performClick(); layout() }
        pad.ivLess.performClick()
        // After five removals, a sixth is refused with the minimum toast, and the height is back
        // to base.
        assertEquals("已达最小高度", ShadowToast.getTextOfLatestToast())
        assertEquals(base, pad.handWritingView.getmHeight())
    }
}
