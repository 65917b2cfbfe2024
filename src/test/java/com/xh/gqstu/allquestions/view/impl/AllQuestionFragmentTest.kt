/*
 * Drives the all-questions list of a collected-questions book under Robolectric, against the
 * backend that LocalBackend starts before each test and stops after it. Every test opens the book
 * through the BookFlow helpers and acts on rows by label or view id. It then polls with until for
 * the asynchronous outcome and checks it in the screen, the latest toast, the started intents or
 * the server's rows. The export and manage bars are reached only after setSubscribed(true), which
 * is called before the book opens.
 */
package com.xh.gqstu.allquestions.view.impl

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.R
import com.xh.gqstu.allquestions.adapter.AllQuestionsAdapter
import com.xh.gqstu.collectedquestions.BookFlow.dialog
import com.xh.gqstu.collectedquestions.BookFlow.find
import com.xh.gqstu.collectedquestions.BookFlow.next
import com.xh.gqstu.collectedquestions.BookFlow.selectFirst
import com.xh.gqstu.collectedquestions.BookFlow.tap
import com.xh.gqstu.exported.ExportModel
import com.xh.gqstu.exported.ExportPreviewActivity
import com.xh.gqstu.exported.bean.ExportRecord
import com.xh.gqstu.host.Captured
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.review.model.ReviewStateModel
import org.robolectric.shadows.ShadowDialog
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** The actions of one question in the "all" list (the first one is q2003). */
@RunWith(RobolectricTestRunner::class)
class AllQuestionFragmentTest {
    /**
     * Set anew by start() for every test and handed to LocalBackend.stop in stop().
     */
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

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
        // nextStartedActivity returns the next queued launch or null, so null shows that the
        // refused redo started nothing.
        assertNull(shadowOf(book).nextStartedActivity)

        click(row, "相似题")
        assertEquals(ReDoQuestionActivity::class.java.name, started(book).component!!.className)

        click(row, "报错")
        // The report dialog is a fragment, so the check polls the activity's fragment manager
        // rather than the window.
        assertTrue(until { book.supportFragmentManager.fragments.any { it is WrongDialogFragment } })

        click(row, "移出错题本")
        // Removing q2003 leaves one stem in the list, and the server's row for q2003 is then
        // expected to read collect 2.
        assertTrue(until { stems(row) == listOf("-3 的相反数是（ ）") })
        assertEquals(2, serverRows().getValue("q2003").collect)
    }

    /** 2 online and 12 offline rows; scrolling to the end brings page 2 after page 1, each row once. */
    @Test
    fun pagesThroughEveryRowOnce() {
        val book = openBook()
        val offline = OfflineFlow.seed(12)
        val fragment = book.supportFragmentManager.fragments.filterIsInstance<AllQuestionFragment>().single()
        val rows = fragment.requireView().findViewById<RecyclerView>(R.id.contentView)
        val adapter = rows.adapter as AllQuestionsAdapter
        // Each adapter item holds either an online bean or an offline question. The online id is
        // taken when present; otherwise the offline question must exist.
        fun ids() = adapter.list.map { it.collectedQuestionBean?.questionId ?: it.offlineQuestion!!.questionId }
        fragment.refreshBegin()
        LocalBackend.settle() // the count check's second page-1 refresh ends before the scrolling starts
        // Page 1 holds 10 of the 14 rows. Also waiting for isMoreLoading to clear keeps a page-1
        // load from overlapping the scrolling.
        assertTrue(until { ids().size == 10 && !fragment.refreshController.isMoreLoading })
        assertTrue(until {
            // Each poll scrolls 5,000 px further down, which asks for the next page at the end of
            // the list. The wait ends at 14 rows with no load running.
            rows.scrollBy(0, 5_000)
            ids().size == 14 && !fragment.refreshController.isMoreLoading
        })
        // A condition that never holds makes until wait its full 1_000, so any page still on its
        // way lands before the final check.
        until(1_000) { false }
        // With 14 rows counted above, set equality means the 12 offline ids, q2003 and q2001 each
        // appear exactly once.
        assertEquals((offline + listOf("q2003", "q2001")).toSet(), ids().toSet())
    }

    /** Unchecking the only checked row labels the box 全选 again; cancel leaves the export bar. */
    @Test
    fun uncheckingAndCancellingTheExportBar() {
        server.setSubscribed(true)
        val book = openBook()
        val list = list(book)
        // Selecting with R.id.iv_dao_chu opens the export bar rather than the manage bar, with the
        // first row ticked.
        selectFirst(list, R.id.iv_dao_chu)
        tap(find(list) { it.id == R.id.cb_check_status }!!)
        assertEquals("全选", list.findViewById<CheckBox>(R.id.cb_select_all_status).text)
        tap(book.findViewById(R.id.tv_cancel))
        assertFalse(book.findViewById<View>(R.id.tv_cancel).isShown)
    }

    /** All mode's manage bar adds to the review plan and deletes; its export bar exports. */
    @Test
    fun batchActionsOfAllMode() {
        server.setSubscribed(true)
        val book = openBook()
        val list = list(book)
        selectFirst(list)
        tap(list.findViewById(R.id.layout_add_review))
        // Stays null until checkReviewState's callback runs, so the wait below cannot pass on a
        // default value.
        var inPlan: Boolean? = null
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "已加入复习计划" })
        ReviewStateModel().checkReviewState("q2003") { inPlan = it }
        assertTrue(until { inPlan == true })

        selectFirst(list, R.id.iv_dao_chu)
        tap(list.findViewById(R.id.tv_export))
        val style = dialog()
        tap(style.findViewById(R.id.rb_export_question))
        tap(style.findViewById(R.id.tv_export_ok))
        tap((next(book) as ExportPreviewActivity).findViewById(R.id.tv_export_confirm))
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "导出成功" })
        // The anonymous Captured subclass collects the callback's result. ok() yields it, and
        // exactly one record holding one question is expected.
        val exports = object : Captured<List<ExportRecord>>() {}
        ExportModel.getExportList(exports)
        assertEquals(1, exports.ok().single().questionCount)

        selectFirst(list)
        tap(list.findViewById(R.id.layout_manage_delete))
        dialog()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(until { stems(list) == listOf("-3 的相反数是（ ）") })
        assertEquals(2, serverRows().getValue("q2003").collect)
    }
}
