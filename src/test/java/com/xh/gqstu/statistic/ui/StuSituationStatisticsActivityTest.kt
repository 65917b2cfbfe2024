/*
 * Opens the learning statistics screen over a FragmentActivity host and checks what it shows once
 * the backend's data has arrived. The checks cover the week's added, reviewed and mastered counts,
 * the four mastery rows with their shares, the 30-day score line, and two trend points set against
 * the class average.
 */
package com.xh.gqstu.statistic.ui

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.statistic.widget.ChartWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StuSituationStatisticsActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    @Test
    fun showsTheWeekTheMasteryAndTheScoreTrendAgainstTheClass() {
        // As the home screen's statistics entry (iv_top) opens it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val activity = Robolectric.buildActivity(StuSituationStatisticsActivity::class.java,
            Intent(host, StuSituationStatisticsActivity::class.java)).setup().get()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        val mastery = activity.findViewById<ViewGroup>(R.id.ll_stat_mastery)
        val chart = activity.findViewById<ChartWidget>(R.id.chart_statistics)
        val end = System.currentTimeMillis() + 10_000
        // The screen fills in over several looper passes. The loop runs until the chart has trend
        // points, the mastery list has rows and the weekly count has moved off "0", or until 10 s
        // pass. After a timeout, the assertions below fail on a partly filled screen.
        while ((chart.trendBeans.isNullOrEmpty() || mastery.childCount == 0 || text(R.id.tv_stat_week_add) == "0")
            && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        assertEquals(listOf("5", "0", "0"), listOf(R.id.tv_stat_week_add, R.id.tv_stat_week_reviewed, R.id.tv_stat_week_mastered).map(text))
        // The shares are cut off, not rounded: 4 of 6 questions gives 66.67%, shown as 66%, and 2
        // of 6 gives 33%.
        assertEquals(listOf("不懂：4 题（66%）", "生疏：2 题（33%）", "基本掌握：0 题（0%）", "完全掌握：0 题（0%）"),
            (0 until mastery.childCount).map { (mastery.getChildAt(it) as TextView).text.toString() })
        assertEquals("近30天平均得分 39.2 · 班级排名 9/45", text(R.id.tv_stat_score))
        // Each pair is the student's standard score next to the class average. The floats are
        // compared exactly, so 33.3f and 66.7f must equal the values the chart beans hold.
        assertEquals(listOf(45f to 70f, 33.3f to 66.7f), chart.trendBeans.map { it.standardScore to it.avgStandardScore })
    }
}
