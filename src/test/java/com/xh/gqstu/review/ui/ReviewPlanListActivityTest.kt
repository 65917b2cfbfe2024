/*
 * Checks the review plan end to end against the local backend. A question added to the plan
 * appears in the plan list with its subject, text and review date, and it appears on the daily
 * review screen only for that date. It can be marked reviewed there and then taken out of the
 * plan. Each screen is a fresh Activity built on a FragmentActivity host, so every check reads
 * what the backend returns. The app config request runs before each test, as the launcher's
 * start-up sync does.
 */
package com.xh.gqstu.review.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.host.waitFor
import com.xh.gqstu.main.model.WelcomeModel
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.gqstu.review.model.ReviewStateModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReviewPlanListActivityTest {
    private lateinit var server: BackendServer
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24L * 3600 * 1000

    @Before
    fun start() {
        server = LocalBackend.start()
        object : Captured<String>() {}.also { WelcomeModel().requestAppConfigs(it) }.ok()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Builds cls from an intent made on a throwaway host. A given time goes in as the
     * REVIEW_DETAIL_TIME extra, which picks the day the review detail screen lists; a null time
     * adds no extra.
     */
    private fun <T : FragmentActivity> open(cls: Class<T>, time: Long? = null): T {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val intent = Intent(host, cls)
        time?.let { intent.putExtra(ReviewDetailActivity.REVIEW_DETAIL_TIME, it) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, which is enough here because
     * each list checked holds at most one row.
     */
    private fun rows(activity: FragmentActivity) = activity.findViewById<RecyclerView>(R.id.rv_review).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun plansAQuestionReviewsItWhenDueAndTakesItOut() {
        object : Captured<String>() {}.also { AddReviewModel.addReview(AddReviewReq(0, null, "q2001", 2), it) }.ok()
        // The review date is expected 30 days after the start of today: if today starts at T, due
        // = T + 30 × 86,400,000 ms.
        val due = TimeUtils.getStartOfDay(System.currentTimeMillis()) + 30 * day

        val plan = open(ReviewPlanListActivity::class.java)
        waitFor("the planned question") { rows(plan).size == 1 }
        val row = rows(plan)[0]
        assertEquals("数学 · 在线错题", text(row, R.id.tv_review_title))
        assertTrue(text(row, R.id.tv_review_content).startsWith("-3 的相反数是"))
        // The expected text formats due as yyyy-MM-dd in the default locale and time zone, the
        // same zone TimeUtils used for the start of today.
        assertEquals("复习日期：" + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(due)), text(row, R.id.tv_review_time))

        // Not due today; due on its review day, and done there.
        val today = open(ReviewDetailActivity::class.java, System.currentTimeMillis())
        // A screen opened for the current time lists nothing, because the question is not due
        // until 30 days later.
        waitFor("nothing due today") { today.findViewById<View>(R.id.tv_review_empty).visibility == View.VISIBLE }
        val thatDay = open(ReviewDetailActivity::class.java, due)
        waitFor("due that day") { rows(thatDay).size == 1 }
        rows(thatDay)[0].findViewById<View>(R.id.tv_review_action).performClick()
        // Completing the review removes the row from that day's list and raises the completion
        // toast; the wait ends only when both have happened.
        waitFor("review done") { ShadowToast.getTextOfLatestToast() == "已完成复习" && rows(thatDay).isEmpty() }
        val planAgain = open(ReviewPlanListActivity::class.java)
        // In the plan list, a question that has been reviewed shows the reviewed label in place of
        // its date.
        waitFor("marked reviewed") { rows(planAgain).map { text(it, R.id.tv_review_time) } == listOf("已复习") }

        // The same action button in the plan list takes the question out of the plan.
        rows(planAgain)[0].findViewById<View>(R.id.tv_review_action).performClick()
        waitFor("taken out") { ShadowToast.getTextOfLatestToast() == "已移出复习计划" && rows(planAgain).isEmpty() }
        var inPlan: Boolean? = null
        // The callback arrives later, so inPlan starts as null and the wait ends only on false,
        // not on a value that is still null.
        ReviewStateModel().checkReviewState("q2001") { inPlan = it }
        waitFor("no longer in the plan") { inPlan == false }
    }
}
