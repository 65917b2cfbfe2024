/*
 * Robolectric tests of the recognize screen, which finds question regions on a page photo and
 * passes the cuts to the recognize list. The first test opens the screen directly with a photo and
 * enhances the page. It checks that the single cut matches the page's size, with whiter paper and
 * dark print. The second test goes through the home photo button, PPCameraXActivity and
 * PPImageEditActivity via photographed, and records a question. With the recognize permission off,
 * the edited photo skips the recognizer and lands in the list as one row.
 */
package com.xh.gqstu.offline.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.gqstu.offline.bean.OfflineQuestionBean
import com.xh.photoplus.camera.ui.PPImageEditActivity
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OfflineRecognizeActivityTest {
    @get:Rule
    val backend = OfflineFlow.Backend()

    @Test
    fun foundRegionIsCutFromTheEnhancedPage() {
        // The camera hands its picture over as IMAGE_SOURCE.
        val photo = OfflineFlow.photo()
        val intent = Intent(RuntimeEnvironment.getApplication(), OfflineRecognizeActivity::class.java)
            .putExtra("IMAGE_SOURCE", Uri.fromFile(File(photo)))
        val screen = Robolectric.buildActivity(OfflineRecognizeActivity::class.java, intent).setup().get()
        // Exactly one masked region is expected on the test photo, and the test goes on only once
        // recognition has produced it.
        waitFor { screen.recognizePageView.maskResultData.size == 1 }

        screen.tvEnhance.performClick()
        // The selected button, the cached page and the hidden panel must all hold together before
        // next is pressed.
        waitFor { screen.tvEnhance.isSelected && screen.mViewModel.checkHasCache(1) && screen.llEnhance.visibility == View.GONE }
        screen.tvNext.performClick()
        val list = OfflineFlow.next(screen, OfflineRecognizeListActivity::class.java)
        // PATH_LIST carries the cuts as parcelable beans, and single fails unless exactly one
        // region was cut.
        val cut = list.intent.getParcelableArrayListExtra<OfflineQuestionBean>(OfflineRecognizeListActivity.PATH_LIST)!!.single()
        val page = BitmapFactory.decodeFile(photo)
        val bmp = BitmapFactory.decodeFile(cut.path)
        // The single region covers the whole page, so the cut keeps the photo's width and height.
        assertEquals(page.width to page.height, bmp.width to bmp.height)
        // Enhanced: the grey paper turns white, the print stays black.
        assertTrue(Color.red(page.getPixel(5, 5)) < 230 && Color.red(bmp.getPixel(5, 5)) > 240)
        // Pixel 100,50 lies on print, whose red channel stays below 30 after enhancement.
        assertTrue(Color.red(bmp.getPixel(100, 50)) < 30)
    }

    /** Home's 拍错题, the photo edited and kept: with [cls] next. */
    private fun <T : Activity> photographed(cls: Class<T>): T {
        val home = OfflineFlow.home()
        // The photo button is awaited before clicking, since it may not exist yet when home is
        // returned.
        waitFor { home.findViewById<View>(R.id.fl_photo) != null }
        home.findViewById<View>(R.id.fl_photo).performClick()
        val camera = OfflineFlow.next(home, PPCameraXActivity::class.java)
        // The camera is not operated; PPImageEditActivity.open receives the test photo decoded as
        // a bitmap.
        PPImageEditActivity.open(camera, BitmapFactory.decodeFile(OfflineFlow.photo()))
        val edit = OfflineFlow.next(camera, PPImageEditActivity::class.java)
        edit.findViewById<View>(com.xh.photoplus.R.id.ppEditCompleteTv).performClick()
        // cls depends on the recognize permission: OfflineRecognizeActivity when it is on,
        // OfflineRecognizeListActivity when it is off.
        return OfflineFlow.next(edit, cls)
    }

    @Test
    fun photoGoesThroughTheRecogniserWhileTheStudentMayUseIt() {
        backend.server.setSubscribed(true)
        val screen = photographed(OfflineRecognizeActivity::class.java)
        waitFor { screen.recognizePageView.maskResultData.size == 1 }
        screen.tvNext.performClick()
        val list = OfflineFlow.next(screen, OfflineRecognizeListActivity::class.java)
        list.findViewById<View>(R.id.tv_add_wrong_book).performClick()
        OfflineFlow.submitMath(OfflineFlow.tags(list))
        waitFor { list.layoutRecordSuccess.visibility == View.VISIBLE }
        // Exactly one stored question has subjectId 2 after recording.
        assertEquals(1, OfflineFlow.heldOffline().count { it["subjectId"].asInt == 2 })

        // Without the permission the photo goes straight to the list, as one row.
        backend.server.setRecognizePower(false)
        // The same helper is reused, now expecting the list screen straight after editing.
        val direct = photographed(OfflineRecognizeListActivity::class.java)
        assertEquals(1, direct.adapter.data.size)
    }
}
