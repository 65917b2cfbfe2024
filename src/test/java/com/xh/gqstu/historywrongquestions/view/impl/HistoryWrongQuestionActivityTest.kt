/*
 * Follows a past wrong question from the book's 历史错题 entry. The test collects the first item into
 * 默认分类 through the tag dialog, then opens the item's 便签 and 报错 menu entries. Along the way it
 * checks the toast, the collect icon, the local CollectQuestion row, the note page and the report
 * dialog. menu() drives the per-item popup, and Screens supplies the waits.
 */
package com.xh.gqstu.historywrongquestions.view.impl

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.questiondetail.ui.impl.Screens
import com.xh.gqstu.questiondetail.ui.impl.Screens.text
import com.xh.gqstu.questiondetail.ui.impl.Screens.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HistoryWrongQuestionActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    private fun menu(history: HistoryWrongQuestionActivity, item: View, entry: String) {
        item.findViewById<View>(R.id.iv_more_menu).performClick()
        text(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, entry)!!.performClick()
        // until with a false condition simply runs the looper for the full 300 ms, so the chosen
        // entry takes effect.
        until(300) { false }
    }

    @Test
    fun collectsAPastWrongQuestionAndOpensItsNoteAndErrorReport() {
        val book = Screens.book()
        Screens.awaitText(book, "历史错题").performClick()
        val history = Screens.started<HistoryWrongQuestionActivity>(book).get()
        Screens.awaitText(history, "1.填空题") // q2002 of the newest homework
        val list = history.findViewById<RecyclerView>(R.id.rv_history_questions)
        // The seeded history holds four questions, the first being q2002 of the newest homework.
        assertEquals(4, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        val collect = first.findViewById<View>(R.id.iv_collect)
        assertFalse(collect.isSelected)

        collect.performClick()
        until { history.supportFragmentManager.fragments.isNotEmpty() }
        // The collect tap shows the tag dialog as the first fragment of the screen.
        val tags = (history.supportFragmentManager.fragments[0] as androidx.fragment.app.DialogFragment).dialog!!.window!!.decorView
        until { text(tags, "默认分类") != null }
        text(tags, "默认分类")!!.performClick()
        tags.findViewById<View>(com.xh.common.R.id.tags_tv_ok).performClick()
        assertEquals("题目收藏成功", Screens.awaitToast())
        assertTrue(list.getChildAt(0).findViewById<View>(R.id.iv_collect).isSelected)
        // 默认分类 is stored as cat-2-1, the same id the move test expects.
        assertEquals(listOf("cat-2-1"), CollectionQuestionHelper.getCollectQuestion(2, "q2002").categoryIdList)

        menu(history, list.getChildAt(0), "便签")
        val note = Screens.started<QuestionNoteActivity>(history).get()
        val url = shadowOf(note.findViewById<WebView>(R.id.wv_question_note)).lastLoadedUrl
        // Fetches the text behind the URL the WebView last loaded and checks that it contains the
        // note.
        assertTrue(URL(url).readText().contains("先算乘法再算加法，注意符号。"))

        menu(history, list.getChildAt(0), "报错")
        // 报错 opens a WrongDialogFragment on the history screen.
        assertTrue(history.supportFragmentManager.fragments.any { it is WrongDialogFragment })
    }
}
