/*
 * Drives the collected-question book through its UI from the home screen against the stub backend,
 * using BookFlow's steps. Each test opens the default subject's book showing two questions. It
 * then taps, waits on the main looper, and checks what the list, the activity's cached fragments,
 * MMKV, started intents or the backend show. The filter and category tests tell results apart by
 * the stems q2001 and q2003.
 */
package com.xh.gqstu.collectedquestions.view.impl

import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.BookFlow.click
import com.xh.gqstu.collectedquestions.BookFlow.clickIn
import com.xh.gqstu.collectedquestions.BookFlow.clickRow
import com.xh.gqstu.collectedquestions.BookFlow.dialog
import com.xh.gqstu.collectedquestions.BookFlow.list
import com.xh.gqstu.collectedquestions.BookFlow.mode
import com.xh.gqstu.collectedquestions.BookFlow.openBook
import com.xh.gqstu.collectedquestions.BookFlow.started
import com.xh.gqstu.collectedquestions.BookFlow.stems
import com.xh.gqstu.collectedquestions.BookFlow.tap
import com.xh.gqstu.collectedquestions.BookFlow.text
import com.xh.gqstu.collectedquestions.BookFlow.until
import com.xh.gqstu.historywrongquestions.view.impl.HistoryWrongQuestionActivity
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class CollectedWrongQuestionActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    private val q2001 = "-3 的相反数是（ ）"
    private val q2003 = "解方程：2x + 5 = 11"

    /** All / online / offline modes, the two layouts, and the filter drawer (a wrong reason goes by name). */
    @Test
    fun browsesTheModesLayoutsAndFilters() {
        val book = openBook()
        // The mode title carries the count of listed questions, 2 here.
        assertEquals("全部错题（2）", list(book).findViewById<TextView>(R.id.tv_online_wrong).text.toString())
        tap(list(book).findViewById(R.id.iv_switch_list_mode))
        // The layout choice is stored in MMKV, not only in the view.
        assertTrue(MmkvUtils.isCollectedQuestionsDisplayInStaggerMode())
        val rows = list(book).findViewById<RecyclerView>(R.id.contentView)
        assertTrue(rows.layoutManager is StaggeredGridLayoutManager)
        // Waits until both items are laid out and refreshing has stopped before switching back.
        assertTrue(until { rows.childCount == 2 && !list(book).findViewById<SwipeRefreshLayout>(R.id.refreshFrameLayout).isRefreshing })
        // Moves the looper clock one second on, so posts delayed within that second run before the
        // second switch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tap(list(book).findViewById(R.id.iv_switch_list_mode))
        assertTrue(until { stems(list(book)).size == 2 })

        // Online mode shows the fragment cached under TYPE_ONLINE, which lists q2003 above q2001.
        mode(book, "线上错题（2）")
        assertTrue(book.cacheFragment[book.TYPE_ONLINE]!!.isVisible)
        assertTrue(until { stems(list(book)) == listOf(q2003, q2001) })
        tap(list(book).findViewById(R.id.iv_filter))
        // The reason tag is picked by its text and applied by tv_finish, which leaves only q2003.
        clickIn(list(book).findViewById(R.id.flow_reason), "计算错误")
        tap(list(book).findViewById(R.id.tv_finish))
        assertTrue(until { stems(list(book)) == listOf(q2003) })

        // The offline title shows zero, and that mode uses an OffLineQuestionListFragment.
        mode(book, "线下错题（0）")
        assertTrue(book.cacheFragment[book.TYPE_OFFLINE] is OffLineQuestionListFragment && book.cacheFragment[book.TYPE_OFFLINE]!!.isVisible)
    }

    /** The category drawer picks a category for every list and creates one at the backend. */
    @Test
    fun categoryDrawerPicksAndCreatesCategories() {
        val book = openBook()
        tap(book.findViewById(R.id.iv_category_manager))
        // Picking 期中复习 narrows the list to q2003 and adds the category to the activity title in
        // parentheses.
        clickRow(book.window.decorView, "期中复习")
        assertTrue(until { stems(list(book)) == listOf(q2003) })
        assertEquals("数学（期中复习）", book.title)

        tap(book.findViewById(R.id.iv_category_manager))
        click(book.window.decorView, "+ 新建分类")
        val create = dialog()
        create.findViewById<EditText>(R.id.et_sort_name).setText("易错题")
        tap(create.findViewById(R.id.tv_sort_confirm))
        // The new category must reach the drawer list and, below, the backend's category list.
        assertTrue(until { text(book.findViewById(R.id.layout_drawer_content), "易错题") != null })
        val categories = object : Captured<List<CollectCategoryBean>>() {}
        HomeApiImpl.getHomeApi().getCategoryList(2, 0, categories)
        assertTrue(categories.ok().any { it.categoryName == "易错题" })
    }

    /** History entry with the subject; the photo entry asks for a subscription first. */
    @Test
    fun historyAndPhotoEntries() {
        val book = openBook()
        click(book.window.decorView, "历史错题")
        // started() takes the intent without building the screen. It also empties the queue, so
        // the check below sees only what the photo tap starts.
        val history = started(book)
        assertEquals(HistoryWrongQuestionActivity::class.java.name, history.component!!.className)
        // A missing extra would read the default 0 and fail.
        assertEquals(2, history.getIntExtra("KEY_SUBJECT_ID", 0))

        tap(book.findViewById(R.id.fl_photo))
        // tap() has already idled the main looper, so the dialog is showing at this point.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(null, shadowOf(book).nextStartedActivity)
    }
}
