package com.xh.gqstu.allquestions.view.impl

import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.collectedquestions.BookFlow.click
import com.xh.gqstu.collectedquestions.BookFlow.list
import com.xh.gqstu.collectedquestions.BookFlow.openBook
import com.xh.gqstu.collectedquestions.BookFlow.serverRows
import com.xh.gqstu.collectedquestions.BookFlow.started
import com.xh.gqstu.collectedquestions.BookFlow.stems
import com.xh.gqstu.collectedquestions.BookFlow.until
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** C9: the actions of one question in the "all" list (the first one is q2003). */
@RunWith(RobolectricTestRunner::class)
class AllQuestionFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun actsOnOneQuestion() {
        val book = openBook()
        val row = list(book)
        click(row, "查看解析")
        val detail = started(book)
        assertEquals(AllQuestionOnlineActivity::class.java.name, detail.component!!.className)
        assertEquals("q2003", detail.getStringExtra("curQuestionId"))

        // Redo needs a subscription: refused with the toast, nothing opens.
        click(row, "再做一次")
        assertEquals("该功能需订阅后使用", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(book).nextStartedActivity)

        click(row, "相似题")
        assertEquals(ReDoQuestionActivity::class.java.name, started(book).component!!.className)

        click(row, "报错")
        assertTrue(until { book.supportFragmentManager.fragments.any { it is WrongDialogFragment } })

        click(row, "移出错题本")
        assertTrue(until { stems(row) == listOf("-3 的相反数是（ ）") })
        assertEquals(2, serverRows().getValue("q2003").collect)
    }
}
