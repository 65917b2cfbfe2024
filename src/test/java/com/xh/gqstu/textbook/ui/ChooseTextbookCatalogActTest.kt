/*
 * Drives the book flow to link the first online question to a textbook chapter through the catalog
 * picker, then to unlink it. Along the way it checks the picker's parameters, the book's reloaded
 * list and the row the backend stores. The BookFlow helpers open the book, switch modes, select
 * rows, open the more menu and pick up the Activity each step starts. Every step acts on the one
 * book Activity, so the steps have to run in this order.
 */
package com.xh.gqstu.textbook.ui

import android.widget.CheckBox
import android.widget.TextView
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.BookFlow.back
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionFragment
import com.xh.gqstu.collectedquestions.BookFlow.clickRow
import com.xh.gqstu.collectedquestions.BookFlow.find
import com.xh.gqstu.collectedquestions.BookFlow.list
import com.xh.gqstu.collectedquestions.BookFlow.mode
import com.xh.gqstu.collectedquestions.BookFlow.more
import com.xh.gqstu.collectedquestions.BookFlow.next
import com.xh.gqstu.collectedquestions.BookFlow.openBook
import com.xh.gqstu.collectedquestions.BookFlow.selectFirst
import com.xh.gqstu.collectedquestions.BookFlow.serverRows
import com.xh.gqstu.collectedquestions.BookFlow.tap
import com.xh.gqstu.collectedquestions.BookFlow.until
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** Link the selected online question to a chapter, then unlink it again. */
@RunWith(RobolectricTestRunner::class)
class ChooseTextbookCatalogActTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    @Test
    fun linksAndUnlinksTheSelectedQuestions() {
        val book = openBook()
        // Switches the book to the online list, whose label carries its count of 2 questions.
        mode(book, "线上错题（2）")
        val list = list(book)
        selectFirst(list)
        more(list, "关联目录")
        val link = next(book)
        // The picker receives the selected questions in its params, and only q2003, the first
        // online row, is selected.
        val topics = link.intent.getSerializableExtra(ChooseTextbookCatalogAct.KEY_TEXTBOOK_PARAMS) as TextbookCatalogBean
        assertEquals(listOf("q2003"), topics.topicCatalogList.map { it.questionId })
        clickRow(link.window.decorView, "2.1 解方程")
        tap(link.findViewById(R.id.tvLinkTo))
        // Linking closes the picker, so the flow waits for it to finish before going back to the
        // book.
        assertTrue(until { link.isFinishing })

        // Back in the book, the list takes the link from the server and the picker opens on that chapter, to unlink.
        back(book)
        // The online fragment is taken from the book's cache by its type key, to check that the
        // reloaded first item now carries chapter id ch2-1.
        val online = book.cacheFragment[book.TYPE_ONLINE] as CollectedWrongQuestionFragment
        assertTrue(until { online.getAdapterList()?.first()?.collectQuestion?.catalogId == "ch2-1" })
        val box = find(list) { it.id == R.id.cb_check_status } as CheckBox
        // The box is tapped only when unchecked, because tapping a box that is already checked
        // would clear the selection.
        if (!box.isChecked) tap(box)
        more(list, "关联目录")
        val unlink = next(book)
        // For a question that already has a chapter, the picker's button switches to the unlink
        // label once it has loaded.
        assertTrue(until { unlink.findViewById<TextView>(R.id.tvLinkTo).text == "取消关联" })
        tap(unlink.findViewById(R.id.tvLinkTo))
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "取消关联成功" })
        assertEquals("确定关联", unlink.findViewById<TextView>(R.id.tvLinkTo).text)
        // getValue throws if the backend has no row for q2003, and a null catalogId shows that the
        // link was removed on the server.
        assertNull(serverRows().getValue("q2003").catalogId)
    }
}
