/*
 * Checks ExamDetailActivity as opened for exam-1 from a bare host. The tests cover its result
 * header, the wrong-only filter and collecting a question through the tag dialog. They also cover
 * the failure toast when signed out, the subscription refusal for micro-lectures, and the screens
 * that similar questions and weak knowledge points open. The last test records every MediaPlayer
 * created and checks that q3003's listening button plays the downloaded file on three screens.
 */
package com.xh.gqstu.classpractice.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.manager.ResourceDownloadManager
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.BookFlow.back
import com.xh.gqstu.collectedquestions.BookFlow.clickRow
import com.xh.gqstu.collectedquestions.BookFlow.find
import com.xh.gqstu.collectedquestions.BookFlow.next
import com.xh.gqstu.collectedquestions.BookFlow.serverRows
import com.xh.gqstu.collectedquestions.BookFlow.tap
import com.xh.gqstu.collectedquestions.BookFlow.until
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.host.waitFor
import com.xh.gqstu.main.model.WelcomeModel
import com.xh.gqstu.main.ui.HomeLaunch
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendServer
import java.io.File

// Tall enough that every question row is laid out.
@Config(qualifiers = "w360dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class ExamDetailActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
        object : Captured<String>() {}.also { WelcomeModel().requestAppConfigs(it) }.ok()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /** The exam screen as the class-practice list opens it for a class exam (dataSource 1). */
    private fun open(): ExamDetailActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Arguments are the exam id, title, subject 2 and source 1, the same values
        // ClassPracticeActTest sees in the detail intent.
        AppRouter.nextExamDetail(host, "exam-1", "有理数单元测验", 2, 1)
        return Robolectric.buildActivity(ExamDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * A child index is a laid-out position. That matches the data position only because the tall
     * screen config lays out every row.
     */
    private fun row(list: RecyclerView, index: Int) = list.getChildAt(index)

    private fun text(activity: ExamDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheResultFiltersWrongQuestionsAndCollectsOne() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        waitFor("three questions") { list.childCount == 3 }
        // The header's ranking, wrong count and knowledge count, read as text.
        assertEquals(listOf("12", "2", "2"), listOf(R.id.ranking, R.id.wrongNum, R.id.knowledge).map { text(activity, it) })

        activity.findViewById<View>(R.id.change).performClick()
        ShadowLooper.idleMainLooper()
        // change shows a popup window. The application's shadow yields the latest one, whose wrong
        // entry keeps only wrong questions.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.wrong).performClick()
        waitFor("only the two wrong ones") { list.childCount == 2 }

        // Collect the first wrong question (q2002) into the book.
        row(list, 0).findViewById<View>(R.id.iv_collect).performClick()
        lateinit var dialog: TagDialogFragment
        // Waits for the tag fragment and its dialog, capturing the fragment through also once the
        // dialog exists.
        waitFor("tag dialog") {
            (activity.supportFragmentManager.fragments.firstOrNull { it is TagDialogFragment } as TagDialogFragment?)?.also { dialog = it }?.dialog != null
        }
        waitFor("categories") { dialog.dialog!!.findViewById<ViewGroup>(com.xh.common.R.id.tags_fl_sort).childCount > 0 }
        dialog.dialog!!.findViewById<View>(com.xh.common.R.id.tags_tv_ok).performClick()
        waitFor("collected") { ShadowToast.getTextOfLatestToast() == "题目收藏成功" }
        // A collected row shows its collect icon selected.
        assertTrue(row(list, 0).findViewById<View>(R.id.iv_collect).isSelected)
    }

    @Test
    fun signedOutTheLoadFailsWithAMessageInsteadOfACrash() {
        // Signing out before the screen opens makes its first load fail.
        LocalBackend.signOut()
        val activity = open()
        waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "请求失败" }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.contentView).childCount)
    }

    @Test
    fun lecturesNeedASubscriptionSimilarQuestionsOpenTheRedoScreen() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        waitFor("three questions") { list.childCount == 3 }

        row(list, 0).findViewById<View>(R.id.iv_micro_lecture).performClick()
        // The refusal toast is checked straight after the click, so it is shown synchronously.
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())
        // Idling runs any pending fragment transaction, so a lecture dialog added by the click
        // would be visible to the check.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.fragments.none { it is MicroLectureDialogFragment })

        row(list, 1).findViewById<View>(R.id.tv_similar).performClick()
        // peek leaves the intent queued, and nextStartedActivity then takes it.
        waitFor("redo screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val redo = shadowOf(activity).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, redo.component!!.className)
        assertEquals("q2002", redo.getStringExtra("KEY_QUESTION_ID"))

        activity.findViewById<View>(R.id.ll_knowledge).performClick()
        val weak = shadowOf(activity).nextStartedActivity
        assertEquals(WeakKnowledgePointsAct::class.java.name, weak.component!!.className)
        assertEquals("exam-1", weak.getStringExtra("KEY_EXAM_ID"))
        // The knowledge click queued exactly one launch.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** q3003, collected and in exam-2 and the Unit 1 workbook chapter, has a listening file. */
    @Test
    fun listeningPlaysItsFileInTheBookTheReviewAndTheQuestionListAndLeavesCollectAlone() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Every media source reports a 60,000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Each MediaPlayer created is recorded, so a screen's playback is the newest entry.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        // The local file that ResourceDownloadManager uses for q3003's listening URL.
        val audio = File(ResourceDownloadManager.getLocalPath(server.baseUrl() + "/files/listening-q3003.wav"))
        fun plays(screen: Activity) {
            // Deleting the file first makes each screen fetch it again.
            audio.delete()
            var button: View? = null
            assertTrue(until { find(screen.window.decorView) { it.id == R.id.qt_listening_tv }?.also { button = it } != null })
            // Only players created after this point count for this screen.
            val before = players.size
            tap(button!!)
            // Started: playing, or played to its end already (the host's clock can leap past its length).
            assertTrue(until { players.size > before && players.last().state in setOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED) })
            // The player reads the local file, not the URL.
            assertEquals(DataSource.toDataSource(audio.path), players.last().dataSource)
            // A downloaded WAV file begins with the RIFF header.
            assertEquals("RIFF", String(audio.readBytes(), 0, 4))
        }

        val home = HomeLaunch.home().get()
        // The English subject card opens the book, the first of the three screens that play q3003.
        tap(HomeLaunch.await("the English card") { HomeLaunch.subjectCard(home, "英语") })
        plays(next(home))
        home.findViewById<View>(R.id.iv_class_practice).performClick()
        val practice = next(home)
        clickRow(practice.window.decorView, "过去时随堂练")
        plays(next(practice) as ExamDetailActivity)
        // Returns to the practice list before opening the next training.
        back(practice)
        clickRow(practice.window.decorView, "Unit 1 Where did you go?")
        plays(next(practice) as QuestionListActivity)
        // Playing on three screens leaves q3003's collect count at 1.
        assertEquals(1, serverRows().getValue("q3003").collect)
    }
}
