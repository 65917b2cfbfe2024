package com.xh.gqstu.classpractice.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.host.waitFor
import com.xh.gqstu.main.model.WelcomeModel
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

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
    fun stop() = server.stop()

    /** The exam screen as the class-practice list opens it for a class exam (dataSource 1). */
    private fun open(): ExamDetailActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRouter.nextExamDetail(host, "exam-1", "有理数单元测验", 2, 1)
        return Robolectric.buildActivity(ExamDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun row(list: RecyclerView, index: Int) = list.getChildAt(index)

    private fun text(activity: ExamDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheResultFiltersWrongQuestionsAndCollectsOne() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        waitFor("three questions") { list.childCount == 3 }
        assertEquals(listOf("12", "2", "2"), listOf(R.id.ranking, R.id.wrongNum, R.id.knowledge).map { text(activity, it) })

        activity.findViewById<View>(R.id.change).performClick()
        ShadowLooper.idleMainLooper()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.wrong).performClick()
        waitFor("only the two wrong ones") { list.childCount == 2 }

        // Collect the first wrong question (q2002) into the book.
        row(list, 0).findViewById<View>(R.id.iv_collect).performClick()
        lateinit var dialog: TagDialogFragment
        waitFor("tag dialog") {
            (activity.supportFragmentManager.fragments.firstOrNull { it is TagDialogFragment } as TagDialogFragment?)?.also { dialog = it }?.dialog != null
        }
        waitFor("categories") { dialog.dialog!!.findViewById<ViewGroup>(com.xh.common.R.id.tags_fl_sort).childCount > 0 }
        dialog.dialog!!.findViewById<View>(com.xh.common.R.id.tags_tv_ok).performClick()
        waitFor("collected") { ShadowToast.getTextOfLatestToast() == "题目收藏成功" }
        assertTrue(row(list, 0).findViewById<View>(R.id.iv_collect).isSelected)
    }

    @Test
    fun lecturesNeedASubscriptionSimilarQuestionsOpenTheRedoScreen() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        waitFor("three questions") { list.childCount == 3 }

        row(list, 0).findViewById<View>(R.id.iv_micro_lecture).performClick()
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.fragments.none { it is MicroLectureDialogFragment })

        row(list, 1).findViewById<View>(R.id.tv_similar).performClick()
        waitFor("redo screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val redo = shadowOf(activity).nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, redo.component!!.className)
        assertEquals("q2002", redo.getStringExtra("KEY_QUESTION_ID"))

        activity.findViewById<View>(R.id.ll_knowledge).performClick()
        val weak = shadowOf(activity).nextStartedActivity
        assertEquals(WeakKnowledgePointsAct::class.java.name, weak.component!!.className)
        assertEquals("exam-1", weak.getStringExtra("KEY_EXAM_ID"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
