package com.xh.gqstu.offline.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.gqstu.offline.bean.OfflineQuestionBean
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
        waitFor { screen.recognizePageView.maskResultData.size == 1 }

        screen.tvEnhance.performClick()
        waitFor { screen.tvEnhance.isSelected && screen.mViewModel.checkHasCache(1) && screen.llEnhance.visibility == View.GONE }
        screen.tvNext.performClick()
        val list = OfflineFlow.next(screen, OfflineRecognizeListActivity::class.java)
        val cut = list.intent.getParcelableArrayListExtra<OfflineQuestionBean>(OfflineRecognizeListActivity.PATH_LIST)!!.single()
        val page = BitmapFactory.decodeFile(photo)
        val bmp = BitmapFactory.decodeFile(cut.path)
        assertEquals(page.width to page.height, bmp.width to bmp.height)
        // Enhanced: the grey paper turns white, the print stays black.
        assertTrue(Color.red(page.getPixel(5, 5)) < 230 && Color.red(bmp.getPixel(5, 5)) > 240)
        assertTrue(Color.red(bmp.getPixel(100, 50)) < 30)
    }
}
