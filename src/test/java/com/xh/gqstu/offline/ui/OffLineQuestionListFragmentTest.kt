/*
 * Robolectric tests of the offline question list fragment inside a book screen, both built through
 * OfflineFlow against the rule's backend. The first test checks that a row opens the detail for
 * its question. It then checks the photo button in three states: unsubscribed, subscribed with
 * photos left, and out of today's photos. The second test follows a rejected question through the
 * appeal dialog and rebuilds the list to read the new status. Dialog text is read through
 * message().
 */
package com.xh.gqstu.offline.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.manager.UserDegreeManager
import com.xh.gqstu.R
import com.xh.gqstu.main.model.WelcomeModel
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OffLineQuestionListFragmentTest {
    @get:Rule
    val backend = OfflineFlow.Backend()

    /**
     * Reads android.R.id.message from the most recent dialog, so it must be called right after the
     * click that shows the dialog being checked.
     */
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun offlineModeListsTheQuestionsAndGatesThePhotoButton() {
        val home = OfflineFlow.home()
        val ids = OfflineFlow.seed(2)
        val book = OfflineFlow.book(home, 2)
        val fragment = OfflineFlow.offlineList(book, 2)
        val detail = OfflineFlow.openDetail(book, fragment, 0)
        // Opening row 0 starts the detail with the first seeded id as its questionId extra.
        assertEquals(ids[0], detail.intent.getStringExtra("questionId"))

        // Without a subscription the photo button only offers one.
        val photo = fragment.requireView().findViewById<View>(R.id.fl_photo)
        photo.performClick()
        assertEquals("该功能需订阅后使用", message())
        // While the subscription prompt shows, the book starts no activity.
        assertNull(shadowOf(book).nextStartedActivity)

        // Subscribed: the sincerity degree is checked, then the camera hands its photo to the record list.
        backend.server.setSubscribed(true)
        var synced = false
        // The app config request runs again after the server switches to subscribed, and synced is
        // set only by the completion callback, so the next click happens after that request has
        // finished.
        WelcomeModel().appConfigInfoObservable().subscribe({}, {}, { synced = true })
        waitFor { synced }
        photo.performClick()
        OfflineFlow.next(book, PPCameraXActivity::class.java)
        // The camera screen is not operated; the PhotoPlus listener is called directly with the
        // test photo's path, and the recognize list is then expected from the book.
        PhotoPlus.ppConfig()!!.listener!!.onComplete(OfflineFlow.photo(), null)
        OfflineFlow.next(book, OfflineRecognizeListActivity::class.java)

        // Once today's photos are used up, the camera stays shut.
        repeat(UserDegreeManager.get().todayPhoto!!) { UserDegreeManager.get().addTodayPhoto() }
        photo.performClick()
        assertEquals("今日次数已用完，合理规范使用线下录题功能可增加次数。", message())
        assertNull(shadowOf(book).nextStartedActivity)
    }

    @Test
    fun aRejectedPhotoIsAppealedAndTheNextSyncShowsTheAppeal() {
        val home = OfflineFlow.home()
        // The first row of 语文's offline list, freshly synced: the backend's rejected photo.
        val row = { OfflineFlow.offlineList(OfflineFlow.book(home, 1), 1).requireView().findViewById<RecyclerView>(R.id.contentView).getChildAt(0) }
        val first = row()
        val text = { v: View, id: Int -> v.findViewById<TextView>(id).text.toString() }
        // The tag line joins the mastery and the wrong-reason labels with two spaces.
        assertEquals(listOf("审核未通过", "生疏  审题不清"), listOf(text(first, R.id.tv_examine_status), text(first, R.id.tv_tags)))

        val appeal = first.findViewById<View>(R.id.tv_appeal)
        assertEquals(View.VISIBLE, appeal.visibility)
        appeal.performClick()
        // The latest dialog may be null or another dialog at first, so the wait checks for the
        // appeal content view itself.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_appeal_content) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // The prompt states how many appeals remain this month, which is three for the test
        // backend's user.
        assertEquals("本月还可申诉3次，确定对这道题的审核结果提出申诉吗？", dialog.findViewById<TextView>(R.id.tv_appeal_content).text.toString())
        dialog.findViewById<View>(R.id.tv_appeal_submit).performClick()
        // The wait ends once the backend holds appealStatus 0 for off-seed-1, the question behind
        // the first row.
        waitFor { OfflineFlow.heldOffline("off-seed-1")["appealStatus"].asInt == 0 }
        // Calling row() again rebuilds the list, and the new sync shows 申诉中 as the status.
        assertEquals("申诉中", text(row(), R.id.tv_examine_status))
    }
}
