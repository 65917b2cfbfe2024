/*
 * Walks an offline question's detail screen into AdditionActivity using the OfflineFlow helpers
 * and a per-test backend rule. One test adds experience text with a camera photo and saves it. The
 * other draws an answer on HandWriteActivity, saves it, then reopens it for editing and waits for
 * the same strokes. Both tests read the held offline question JSON and check that the file URLs
 * point at the test backend.
 */
package com.xh.gqstu.addition.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import com.zhitongyunle.xh_handwriting.HandWritingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdditionActivityTest {
    /**
     * Supplies the backend for each test; its server's base URL is what the uploaded file URLs
     * must start with.
     */
    @get:Rule
    val backend = OfflineFlow.Backend()

    /** The add-picture popup's entry [id]. */
    private fun pick(addition: AdditionActivity, id: Int) {
        addition.findViewById<View>(R.id.iv_add).performClick()
        // The popup is not in the activity's view tree, so its entry is found through the
        // application shadow's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    @Test
    fun experienceWithAPhotoIsUploadedAndSaved() {
        val (ids, detail) = OfflineFlow.seededDetail(1)
        detail.findViewById<View>(R.id.tv_xinde).performClick()
        val addition = OfflineFlow.forResult(detail, AdditionActivity::class.java)
        addition.findViewById<EditText>(R.id.et_content).setText("先通分")
        pick(addition, R.id.tv_photo)
        OfflineFlow.next(addition, PPCameraXActivity::class.java)
        // Completes the capture by calling the PhotoPlus config listener directly with a photo
        // file, instead of driving the camera screen.
        PhotoPlus.ppConfig()!!.listener!!.onComplete(OfflineFlow.photo("note.jpg"), null)
        assertEquals(View.VISIBLE, addition.findViewById<ImageView>(R.id.iv_pic).visibility)
        addition.findViewById<View>(R.id.tv_save).performClick()
        // Saving is asynchronous, so the test waits until the activity is finishing before reading
        // what was held.
        waitFor { addition.isFinishing }
        val experience = OfflineFlow.heldOffline(ids[0])["questionExperience"].asJsonObject
        assertEquals("先通分", experience["experienceText"].asString)
        // A URL on the test server shows that the photo was uploaded before the save.
        assertTrue(experience["experienceUrl"].asString.startsWith(backend.server.baseUrl()))
    }

    @Test
    fun handwrittenAnswerIsUploadedAndOpensAgainOnTheBoard() {
        val (ids, detail) = OfflineFlow.seededDetail(1)
        detail.findViewById<View>(R.id.tv_answer).performClick()
        val addition = OfflineFlow.forResult(detail, AdditionActivity::class.java)
        pick(addition, R.id.tv_handwriting)
        val board = OfflineFlow.forResult(addition, HandWriteActivity::class.java)
        board.findViewById<View>(R.id.tv_done).performClick()
        // Tapping done with no strokes must leave the board open.
        assertTrue(!board.isFinishing) // nothing written yet
        OfflineFlow.draw(board.findViewById(R.id.hand))
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) // past the button's repeat-tap guard
        // Keeps the drawn stroke text to compare once the board is reopened.
        val strokes = board.findViewById<HandWritingView>(R.id.hand).getStrokes(true)
        board.findViewById<View>(R.id.tv_done).performClick()
        // Hands the board's result back to the addition screen.
        OfflineFlow.reply(addition, board)
        assertEquals(View.VISIBLE, addition.findViewById<ImageView>(R.id.iv_pic).visibility)
        addition.findViewById<View>(R.id.tv_save).performClick()
        waitFor { addition.isFinishing }
        OfflineFlow.reply(detail, addition)
        val answer = OfflineFlow.heldOffline(ids[0])["offlineQuestionAnswer"].asJsonObject
        // The stroke file is uploaded too, as a .hw file on the test server.
        assertTrue(answer["answerNoteFile"].asString.let { it.startsWith(backend.server.baseUrl()) && it.endsWith(".hw") })
        assertTrue(answer["answerUrl"].asString.startsWith(backend.server.baseUrl()))

        // Edit from the answer's preview: the board opens on the saved strokes.
        waitFor { detail.detailPresenter?.questionBean?.offlineQuestionAnswer != null } // the detail shows the synced answer
        detail.findViewById<View>(R.id.tv_answer).performClick()
        // Opens the edit entry of the answer's preview dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_edit).performClick()
        val edit = OfflineFlow.forResult(detail, AdditionActivity::class.java)
        // Tapping the picture reopens the handwriting board.
        edit.findViewById<View>(R.id.iv_pic).performClick()
        val again = OfflineFlow.forResult(edit, HandWriteActivity::class.java)
        // The saved strokes load asynchronously, so the test waits until they match the original
        // text exactly.
        waitFor { again.findViewById<HandWritingView>(R.id.hand).getStrokes(true) == strokes }
    }
}
