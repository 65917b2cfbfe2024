/*
 * Opens WeakKnowledgePointsAct for exam-1 through AppRouter and checks each knowledge-point row's
 * name, own scoring rate, class scoring rate and question numbers as shown.
 */
package com.xh.gqstu.classpractice.ui

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WeakKnowledgePointsActTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    @Test
    fun listsTheExamsKnowledgePointsWithBothScoringRates() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRouter.nextWeakKnowledgePoints(host, "exam-1")
        val activity = Robolectric.buildActivity(WeakKnowledgePointsAct::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.contentView)
        // Each laid-out row becomes its four texts joined by spaces, the form the expected strings
        // use.
        val rows = {
            (0 until list.childCount).map { i ->
                listOf(R.id.tv_name, R.id.tv_scoring_rate, R.id.tv_class_scoring_rate, R.id.tv_question_num)
                    .joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text }
            }
        }
        // Polls by hand for up to 10 seconds, idling the main looper 20 ms at a time with a short
        // sleep so background responses can arrive.
        val end = System.currentTimeMillis() + 10_000
        while (rows().size < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        // Two points: 有理数 at 50% against the class's 70% from questions 1、2, and 一元一次方程 at 40%
        // against 70% from question 3.
        assertEquals(listOf("有理数 50% 70% 1、2", "一元一次方程 40% 70% 3"), rows())
    }
}
