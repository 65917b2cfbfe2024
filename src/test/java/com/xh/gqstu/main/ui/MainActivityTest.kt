/*
 * Checks that home's header shows the student's name, school and class, and an integrity degree
 * label with its text and colour, all as served by the local backend. It also checks that both the
 * header avatar and the head-bar image open the points record screen.
 */
package com.xh.gqstu.main.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.main.ui.HomeLaunch.next
import com.xh.gqstu.main.ui.HomeLaunch.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** A2: the host of the home shows the student header (IOperate) and opens the student's page (IOpen). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    @Test
    fun headerShowsTheStudentAndTheAvatarsOpenThePointsRecord() {
        val home = HomeLaunch.home().get()
        assertEquals("林小雨", text(home, R.id.tv_host_name))
        assertEquals("城东实验中学｜八年级(2)班", text(home, R.id.tv_host_school))
        val degree = home.findViewById<TextView>(R.id.tv_host_degree)
        assertEquals(View.VISIBLE, degree.visibility)
        assertEquals("诚信良好", degree.text)
        // The colour is compared as the int that parseColor gives, the same form that
        // currentTextColor returns.
        assertEquals(Color.parseColor("#D99D29"), degree.currentTextColor)

        home.findViewById<View>(R.id.iv_host_head).performClick()
        next(RecordListActivity::class.java)
        // iv_host_head and ivHeadBar are separate views, and each must lead to RecordListActivity.
        home.findViewById<View>(R.id.ivHeadBar).performClick()
        next(RecordListActivity::class.java)
    }
}
