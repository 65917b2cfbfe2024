package com.xh.android.base

import android.app.Activity
import android.widget.TextView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.classpractice.ui.CheckErrorActivity
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.http.req.WorkSaveRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** The base title bar keeps a title the screen put there while it was created (not the app's label). */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aTitleSetDuringCreationStaysAndLaterTitlesReplaceIt() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppRouter.nextCheckError(caller, WorkSaveRequest("book-2-8-1", "ch1-1", "1.1 正数和负数", 8, 2))
        val screen = Robolectric.buildActivity(CheckErrorActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val title = screen.findViewById<TextView>(R.id.tvTitleText)
        assertEquals("1.1 正数和负数", title.text.toString())

        screen.title = "订正"
        assertEquals("订正", title.text.toString())
    }
}
