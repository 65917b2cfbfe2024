/*
 * Shows the student's situation page by sending three requests from initData once a user is
 * present: this week's wrong-question counts, the count per mastery level, and the exam scores of
 * the last 30 days. The requests share the request code and user id but don't depend on one
 * another, and each listener writes only to its own views. Any failed request goes to httpFailed
 * through the shared Listener base, so the other cards still fill. The score reply feeds both the
 * summary line and the chart.
 */
package com.xh.gqstu.statistic.ui

import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.BaseBrushApiImpl
import com.xh.common.networkapi.NetworkConstant
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.R
import com.xh.gqstu.statistic.bean.MasteryLevelBean
import com.xh.gqstu.statistic.bean.StudentDataStatisticWorkBean
import com.xh.gqstu.statistic.bean.StudentDataType
import com.xh.gqstu.statistic.bean.WeekStatisticBean
import com.xh.gqstu.statistic.widget.ChartWidget

/**
 * 学情统计: this week's wrong questions, the mastery of all of them, and the last 30 days' exam
 * scores against the class average.
 */
class StuSituationStatisticsActivity : BaseActivity() {
    private val api = BaseBrushApiImpl()

    override fun getLayoutResId() = R.layout.activity_stu_situation_statistics

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = "学情统计"
        // The scroll view is looked up once, so the touch callback below can reach it on every
        // finger down and up.
        val scroll = findViewById<ScrollView>(R.id.sv_statistics)
        // The chart scrolls sideways; the page must not take the drag while a finger is on it.
        findViewById<ChartWidget>(R.id.chart_statistics).setmChildTouchListener { isUp ->
            scroll.requestDisallowInterceptTouchEvent(!isUp)
        }
    }

    override fun initData() {
        // Without a user no request is sent, and the cards keep their layout defaults.
        if (!api.checkUserNotEmpty()) return
        val userId = UserManager.getInstance().userId
        api.getRequest(CODE, String.format(NetworkConstant.URL_WEEK_STATISTIC, userId), null, object : Listener<WeekStatisticBean>() {
            override fun onSuccess(data: WeekStatisticBean?) {
                // A null reply shows 0 in each of the three counts instead of leaving old text.
                findViewById<TextView>(R.id.tv_stat_week_add).text = "${data?.addCount ?: 0}"
                findViewById<TextView>(R.id.tv_stat_week_reviewed).text = "${data?.reviewedCount ?: 0}"
                findViewById<TextView>(R.id.tv_stat_week_mastered).text = "${data?.masteredCount ?: 0}"
            }
        })
        api.getRequest(CODE, String.format(NetworkConstant.URL_MASTERY_LEVEL, userId), null, object : Listener<List<MasteryLevelBean>>() {
            // A null list becomes empty, so showMastery still clears the card and shows its
            // placeholder.
            override fun onSuccess(data: List<MasteryLevelBean>?) = showMastery(data.orEmpty())
        })
        val end = System.currentTimeMillis()
        // The window is end minus 30 days in milliseconds (30 × 86,400,000 = 2,592,000,000); DAY
        // is a Long, so the product can't overflow Int. The user id, start and end are passed in
        // that order.
        val url = String.format(NetworkConstant.URL_SITUATION_STATISTIC, userId, end - 30 * DAY, end)
        api.getRequest(CODE, url, null, object : Listener<StudentDataStatisticWorkBean>() {
            override fun onSuccess(data: StudentDataStatisticWorkBean?) {
                val trend = data?.trend.orEmpty()
                // With no trend points only the message is shown, but the chart still gets the
                // empty list below, so earlier points are replaced.
                findViewById<TextView>(R.id.tv_stat_score).text = if (trend.isEmpty()) "近30天没有考试成绩"
                else "近30天平均得分 ${data?.avgScore ?: "-"} · 班级排名 ${data?.rank ?: "-"}/${data?.totalMember ?: "-"}"
                findViewById<ChartWidget>(R.id.chart_statistics).setStuData(trend, StudentDataType.SCORE)
            }
        })
    }

    private fun showMastery(list: List<MasteryLevelBean>) {
        val total = list.sumOf { it.count }
        val container = findViewById<LinearLayout>(R.id.ll_stat_mastery)
        // Clearing first keeps a repeated call from stacking rows.
        container.removeAllViews()
        list.forEach { level ->
            container.addView(TextView(this).apply {
                textSize = 15f
                setPadding(0, 8, 0, 8)
                // Integer division truncates, so counts 1, 1, 1 give 33% each, a total of 99%. The
                // zero check keeps an all-zero list from dividing by zero.
                val percent = if (total == 0) 0 else level.count * 100 / total
                text = "${level.masteryName ?: ""}：${level.count} 题（$percent%）"
            })
        }
        if (list.isEmpty()) container.addView(TextView(this).apply { text = "暂无错题" })
    }

    /** Failures are shown; each request fills its own card. */
    private abstract inner class Listener<T> : AbstractOnApiListener<T>() {
        override fun onError(bean: RequestFailBean?) = httpFailed(bean)
    }

    companion object {
        private const val CODE = "SA101018"
        /**
         * Milliseconds in one day.
         */
        private const val DAY = 24L * 3600 * 1000
    }
}
