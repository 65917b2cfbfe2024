/*
 * Goes from home's avatar into the points record, then into one record's detail, against the local
 * backend. The record list mixes day separator rows, which have no title view, with record rows.
 * The test checks the total, the newest-first order and the signed values, then opens the detail
 * screen from a row's intent and checks its fields.
 */
package com.xh.gqstu.main.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.main.ui.HomeLaunch.await
import com.xh.gqstu.main.ui.HomeLaunch.next
import com.xh.gqstu.main.ui.HomeLaunch.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** I2: the points record, grouped by day, and a record's detail; reached from the home's avatar. */
@RunWith(RobolectricTestRunner::class)
class RecordListActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    @Test
    fun recordsShowByDayWithTheTotalAndOpenTheirDetail() {
        val home = HomeLaunch.home().get()
        home.findViewById<View>(R.id.iv_host_head).performClick()
        // next only yields the intent, so open builds the record screen from it as the system
        // would.
        val records = HomeLaunch.open<RecordListActivity>(next(RecordListActivity::class.java)).get()
        val list = records.findViewById<RecyclerView>(R.id.contentView)
        // Waits for at least four rows, two separators and two records, before reading them.
        await("the records") { list.takeIf { it.childCount >= 4 } }
        assertEquals("我的积分：4", text(records, R.id.tv_total_integral))
        // Newest first, each day under its own separator row.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val titles = rows.map { it.findViewById<TextView>(R.id.tv_record_title)?.text?.toString() }
        // A null title marks a separator row, since it has no tv_record_title. The order is
        // therefore separator, newest record, separator, older record.
        assertEquals(listOf(null, "兑换学习资料", null, "收藏错题"), titles.take(4))
        // Points spent show with a minus sign.
        assertEquals("-4", rows[1].findViewById<TextView>(R.id.tv_record_integral).text.toString())

        // Row 3 is the older record; its detail must carry the same title, a plus-signed value,
        // its content line and the screen's title bar text.
        rows[3].performClick()
        val detail = HomeLaunch.open<IntegralDetailActivity>(next(IntegralDetailActivity::class.java)).get()
        await("the detail") { text(detail, R.id.tv_integral_title).takeIf { it == "收藏错题" } }
        assertEquals("+3", text(detail, R.id.tv_integral_value))
        assertEquals("收藏数学错题 3 道", text(detail, R.id.tv_integral_content))
        assertEquals("积分详情", text(detail, R.id.tvTitleText))
    }
}
