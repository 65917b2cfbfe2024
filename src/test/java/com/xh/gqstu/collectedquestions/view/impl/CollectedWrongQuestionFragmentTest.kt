/*
 * Runs the manage bar's batch actions on the online list against the stub backend. onlineList()
 * opens the book in online mode, and selectFirst() checks q2003. Each test confirms the action
 * through its dialog or popup, then checks the local CollectQuestion row through local() and the
 * backend row through serverRows(). The review and export tests read the outcome back through
 * ReviewStateModel and ExportModel instead.
 */
package com.xh.gqstu.collectedquestions.view.impl

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.BookFlow.click
import com.xh.gqstu.collectedquestions.BookFlow.clickIn
import com.xh.gqstu.collectedquestions.BookFlow.clickRow
import com.xh.gqstu.collectedquestions.BookFlow.dialog
import com.xh.gqstu.collectedquestions.BookFlow.list
import com.xh.gqstu.collectedquestions.BookFlow.mode
import com.xh.gqstu.collectedquestions.BookFlow.more
import com.xh.gqstu.collectedquestions.BookFlow.next
import com.xh.gqstu.collectedquestions.BookFlow.openBook
import com.xh.gqstu.collectedquestions.BookFlow.selectFirst
import com.xh.gqstu.collectedquestions.BookFlow.serverRows
import com.xh.gqstu.collectedquestions.BookFlow.stems
import com.xh.gqstu.collectedquestions.BookFlow.tap
import com.xh.gqstu.collectedquestions.BookFlow.until
import com.xh.gqstu.exported.ExportModel
import com.xh.gqstu.exported.ExportPreviewActivity
import com.xh.gqstu.exported.bean.ExportRecord
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.review.model.ReviewStateModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** Batch operations of the online list; the first question shown is q2003 (期中复习, 生疏, 计算错误). */
@RunWith(RobolectricTestRunner::class)
class CollectedWrongQuestionFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Returns the activity too, since the export test builds the screen the book starts.
     */
    private fun onlineList(): Pair<CollectedWrongQuestionActivity, View> {
        val book = openBook()
        mode(book, "线上错题（2）")
        assertTrue(until { stems(list(book)).size == 2 })
        return book to list(book)
    }

    /**
     * Reads the table directly, without the list's filters. first() throws when the id is absent.
     */
    private fun local(id: String) = DBUtil.getCollectQuestionTable().loadAll().first { it.questionId == id }

    @Test
    fun removesTheSelectedQuestions() {
        val (_, list) = onlineList()
        selectFirst(list)
        tap(list.findViewById(R.id.layout_manage_delete))
        dialog()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After removal the list holds only q2001. The row is still found in both stores, now with
        // collect 2.
        assertTrue(until { stems(list) == listOf("-3 的相反数是（ ）") })
        assertEquals(2, local("q2003").collect)
        assertEquals(2, serverRows().getValue("q2003").collect)
    }

    @Test
    fun movesTheSelectedQuestionsToAnotherCategory() {
        val (_, list) = onlineList()
        selectFirst(list)
        more(list, "移动到")
        val move = dialog()
        clickRow(move, "默认分类")
        click(move, "确定")
        // The list ends as exactly [cat-2-1], the id behind the 默认分类 row, so the move replaces
        // q2003's category rather than adding one.
        assertTrue(until { local("q2003").categoryIdList == listOf("cat-2-1") })
        assertEquals(listOf("cat-2-1"), serverRows().getValue("q2003").categoryIdList)
    }

    @Test
    fun retagsTheSelectedQuestions() {
        val (_, list) = onlineList()
        selectFirst(list)
        more(list, "修改标签")
        val tags = dialog()
        clickIn(tags.findViewById(R.id.tags_fl_mastery), "完全掌握")
        clickIn(tags.findViewById(R.id.tags_fl_reason), "审题不清")
        click(tags, "确定")
        // The chosen 完全掌握 is stored as masteryId 4 in both stores.
        assertTrue(until { local("q2003").masteryId == 4 })
        val row = serverRows().getValue("q2003")
        assertEquals(4, row.masteryId)
        // The picked reason is added after q2003's existing 计算错误, not in place of it.
        assertEquals(listOf("计算错误", "审题不清"), row.wrongLabelList.map { it.label })
    }

    @Test
    fun addsTheSelectedQuestionsToTheReviewPlan() {
        val (_, list) = onlineList()
        selectFirst(list)
        tap(list.findViewById(R.id.layout_add_review))
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "已加入复习计划" })
        // Stays null until checkReviewState's callback runs, which until() waits for.
        var inPlan: Boolean? = null
        ReviewStateModel().checkReviewState("q2003") { inPlan = it }
        assertTrue(until { inPlan == true })
    }

    /** A subscribed student exports the selected questions (preview, then the backend's export list). */
    @Test
    fun exportsTheSelectedQuestions() {
        // The stub backend is made to report a subscription before the book opens.
        server.setSubscribed(true)
        val (book, list) = onlineList()
        // Export mode is entered through iv_dao_chu instead of the default iv_edit.
        selectFirst(list, R.id.iv_dao_chu)
        tap(list.findViewById(R.id.layout_manage_export))
        val style = dialog()
        tap(style.findViewById(R.id.rb_export_question))
        tap(style.findViewById(R.id.tv_export_ok))
        // next() builds the preview from the intent the book started, and it stops the book as a
        // phone would.
        val preview = next(book) as ExportPreviewActivity
        tap(preview.findViewById(R.id.tv_export_confirm))
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "导出成功" })
        val exports = object : Captured<List<ExportRecord>>() {}
        ExportModel.getExportList(exports)
        val export = exports.ok().single()
        // The backend's list holds exactly one export: the single checked question, with format
        // "1".
        assertEquals("1" to 1, export.exportFormat to export.questionCount)
    }
}
