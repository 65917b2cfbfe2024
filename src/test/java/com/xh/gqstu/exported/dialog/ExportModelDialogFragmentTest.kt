/*
 * Checks the question cap of ExportModelDialogFragment on a bare FragmentActivity, without a
 * backend. show() opens a new dialog over a given number of questions and returns its window.
 * Tapping tv_export_ok then either shows a toast or starts the next screen.
 */
package com.xh.gqstu.exported.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.xh.common.networkapi.request.ExportInfo
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.BookFlow.started
import com.xh.gqstu.collectedquestions.BookFlow.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** K1: one export holds at most 300 questions. */
@RunWith(RobolectricTestRunner::class)
class ExportModelDialogFragmentTest {

    @Test
    fun exportsAtMost300Questions() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun show(count: Int): View {
            val dialog = ExportModelDialogFragment()
            dialog.subjectId = 2
            dialog.exportInfoList = (1..count).map { ExportInfo(questionId = "q$it", sourceTrackInfo = "来源:云作业") }
            dialog.show(activity.supportFragmentManager)
            // Idling lets the fragment transaction run, so the dialog exists before its window is
            // read.
            ShadowLooper.idleMainLooper()
            return dialog.dialog!!.window!!.decorView
        }
        // 301 is one over the cap, so a toast shows and nothing is started.
        tap(show(301).findViewById(R.id.tv_export_ok))
        assertEquals("单次导出不能超过300条", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // 300 is accepted, and the "bean" extra of the started intent carries all 300 entries.
        tap(show(300).findViewById(R.id.tv_export_ok))
        val bean = started(activity).getSerializableExtra("bean") as ExportInfoBean
        assertEquals(300, bean.exportInfoList.size)
    }
}
