/*
 * Tests the home dashboard against a local backend that is restarted for each test. HomeLaunch is
 * used to go from the launcher to MainActivity and to wait on the main looper. Each test clicks a
 * dashboard entry and checks either the next started activity's intent or the dialog or toast
 * shown instead. The tests cover the subject cards, the review-plan card, the subscription- and
 * quota-gated photo entries, and the class-practice and statistics entries. Stopping the server
 * partway through checks offline behaviour: cached counts stay, and a card click shows an error
 * instead of opening anything.
 */
package com.xh.gqstu.main.ui

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.bean.EventMsg
import com.xh.common.manager.UserDegreeManager
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.ui.ClassPracticeAct
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.main.ui.HomeLaunch.await
import com.xh.gqstu.main.ui.HomeLaunch.dialogMessage
import com.xh.gqstu.main.ui.HomeLaunch.next
import com.xh.gqstu.main.ui.HomeLaunch.subjectCard
import com.xh.gqstu.main.ui.HomeLaunch.text
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.gqstu.offline.ui.OfflineRecognizeListActivity
import com.xh.gqstu.offline.ui.SearchQuestionActivity
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.gqstu.review.ui.ReviewPlanIntroduceActivity
import com.xh.gqstu.review.ui.ReviewPlanListActivity
import com.xh.gqstu.statistic.ui.StuSituationStatisticsActivity
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** B1-B5: the home dashboard and its entries. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Reads one count label of a subject card as plain text.
     */
    private fun count(card: View, id: Int) = card.findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardShowsEachSubjectsCountsAndTheLastOnesWhenOffline() {
        val home = HomeLaunch.home().get()
        val math = subjectCard(home, "数学")!!
        assertEquals("2", count(math, R.id.tv_subject_count))
        assertEquals("2", count(subjectCard(home, "语文")!!, R.id.tv_subject_count))
        // The third card may not be laid out yet; scrolling brings it in, and await retries until
        // its view is bound.
        home.findViewById<RecyclerView>(R.id.contentView).scrollToPosition(2)
        assertEquals("2", count(await("the third card") { subjectCard(home, "英语") }, R.id.tv_subject_count))
        val offline = math.findViewById<TextView>(R.id.tv_subject_offline)
        assertEquals("线下错题 0", offline.text.toString())
        // A height below one line height would mean the offline line is cut off by the card.
        assertTrue("offline line clipped", offline.height >= offline.lineHeight)

        // With the backend gone, a fresh MainActivity must still show the counts, so they have to
        // come from what the first run stored.
        LocalBackend.stop(server)
        val again = HomeLaunch.open<MainActivity>(Intent(home, MainActivity::class.java)).get()
        assertEquals("2", count(await("cached cards") { subjectCard(again, "数学") }, R.id.tv_subject_count))
    }

    @Test
    fun aSubjectCardOpensItsBookOnlyAfterTheAccessCheck() {
        val home = HomeLaunch.home().get()
        subjectCard(home, "数学")!!.performClick()
        // The 数学 card's intent carries subject id 2, the id the book screen reads.
        assertEquals(2, next(CollectedWrongQuestionActivity::class.java).getIntExtra("KEY_SUBJECT_ID", 0))

        LocalBackend.stop(server)
        subjectCard(home, "语文")!!.performClick()
        // With no backend the access check fails, so the click ends in a toast, and the next
        // assert shows that no screen was started.
        await("the error toast") { ShadowToast.getTextOfLatestToast() }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun reviewCardFollowsThePlanAndOpensItsScreens() {
        val controller = HomeLaunch.home()
        val home = controller.get()
        val button = home.findViewById<Button>(R.id.btn_review)
        // The empty plan shows the "暂无复习" text with the button disabled.
        await("the empty plan") { button.text.takeIf { it == "暂无复习" } }
        assertFalse(button.isEnabled)

        val added = object : Captured<String>() {}
        // The review is added through the app's own model. Pausing and resuming the controller
        // then makes the home reload its plan, so the newly added count becomes 1.
        AddReviewModel.addReview(AddReviewReq(0, null, "q2001", 2), added)
        added.ok()
        controller.pause().resume()
        await("the newly added count") { text(home, R.id.tv_newly_add).takeIf { it == "1" } }

        val done = object : Captured<String>() {}
        // Completing q2001 moves it from waiting to reviewed: the home must show 1 reviewed, 0
        // waiting, the finished text, and a button that stays disabled.
        AddReviewModel.completeReview(listOf("q2001"), 1, done)
        done.ok()
        controller.pause().resume()
        await("the finished state") { button.text.takeIf { it == "复习完成" } }
        assertEquals("1", text(home, R.id.tv_had_reviewed))
        assertEquals("0", text(home, R.id.tv_wait_reviewed))
        assertFalse(button.isEnabled)

        home.findViewById<View>(R.id.iv_introduce).performClick()
        next(ReviewPlanIntroduceActivity::class.java)
        home.findViewById<View>(R.id.iv_review_list).performClick()
        next(ReviewPlanListActivity::class.java)
    }

    @Test
    fun photoEntriesRefuseWithoutASubscription() {
        val home = HomeLaunch.home().get()
        assertEquals("10次", text(home, R.id.txt_num))
        for (entry in listOf(R.id.fl_photo, R.id.fl_photo2)) {
            // Reset so that each entry's dialog is read fresh and not the previous entry's.
            ShadowDialog.reset()
            home.findViewById<View>(entry).performClick()
            assertEquals("该功能需订阅后使用", dialogMessage())
        }
        // The positive button of the last dialog leads to the subscription intro, and to nothing
        // else.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        next(SubscribeIntroAct::class.java)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun photoEntriesOpenTheCameraForASubscriberWithinTodaysQuota() {
        // Subscribed and with the camera permission granted, the entries go straight to the camera
        // rather than to a dialog.
        server.setSubscribed(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = HomeLaunch.home().get()

        home.findViewById<View>(R.id.fl_photo).performClick()
        next(PPCameraXActivity::class.java)
        // Calls the completion listener the app registered with PhotoPlus, as the camera does
        // after a shot, with the photo's path.
        PhotoPlus.ppConfig()!!.listener!!.onComplete("/sdcard/q.jpg", null)
        // fl_photo hands the photo to the recognize list as a one-item list; fl_photo2 below hands
        // it to the search screen as a single path.
        val list = next(OfflineRecognizeListActivity::class.java)
            .getParcelableArrayListExtra<OfflineQuestionBean>(OfflineRecognizeListActivity.PATH_LIST)!!
        assertEquals(listOf("/sdcard/q.jpg"), list.map { it.path })

        home.findViewById<View>(R.id.fl_photo2).performClick()
        next(PPCameraXActivity::class.java)
        PhotoPlus.ppConfig()!!.listener!!.onComplete("/sdcard/s.jpg", null)
        assertEquals("/sdcard/s.jpg", next(SearchQuestionActivity::class.java).getStringExtra(SearchQuestionActivity.PATH))

        // Today's quota used up: the badge says so and the button explains instead of opening the camera.
        repeat(10) { UserDegreeManager.get().addTodayPhoto() }
        EventBus.getDefault().post(EventMsg("EVENT_OFFLINE_QUESTION", null))
        await("the empty badge") { text(home, R.id.txt_num).takeIf { it == "0次" } }
        home.findViewById<View>(R.id.fl_photo).performClick()
        assertEquals("今日次数已用完，合理规范使用线下录题功能可增加次数。", dialogMessage())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun classPracticeAndStatisticsEntriesOpenTheirScreens() {
        val home = HomeLaunch.home().get()
        val classPractice = home.findViewById<View>(R.id.iv_class_practice)
        // The class-practice entry is shown only when the start-up config enables it.
        assertEquals(View.VISIBLE, classPractice.visibility)
        classPractice.performClick()
        next(ClassPracticeAct::class.java)
        home.findViewById<View>(R.id.iv_top).performClick()
        next(StuSituationStatisticsActivity::class.java)
    }
}
