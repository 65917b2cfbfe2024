/*
 * Shows WrongDialogFragment for question q2001 over a bare FragmentActivity, with the test backend
 * behind it. Confirming with text but no error type must toast a prompt. Confirming after picking
 * a type must report, toast success and close the dialog.
 */
package com.xh.common.wrong

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.xh.common.R
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.host.LocalBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class WrongDialogFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Pumps the main looper until some toast exists or 10 s pass, and returns null on timeout.
     */
    private fun awaitToast(): String? {
        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun reportsTheQuestionWithTheChosenTypeAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = WrongDialogFragment.newInstance("q2001")
        dialog.show(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        val root = dialog.dialog!!.window!!.decorView
        val confirm = root.findViewById<TextView>(R.id.confirmText)

        root.findViewById<EditText>(R.id.editContent).setText("答案印错了")
        confirm.performClick()
        assertEquals("请选择错误类型", awaitToast())

        // Clears the first toast so that awaitToast waits for the reply's toast instead of
        // returning the old one.
        ShadowToast.reset()
        // The first tag in the flow view picks an error type.
        root.findViewById<FlowTagView>(R.id.flow_tag_view).getChildAt(0).performClick()
        confirm.performClick()
        assertEquals("报错成功", awaitToast())
        // After a successful report the dialog is no longer added.
        assertFalse(dialog.isAdded)
    }
}
