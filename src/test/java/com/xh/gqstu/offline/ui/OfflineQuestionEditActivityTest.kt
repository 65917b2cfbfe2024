/*
 * Robolectric test of hand cropping on the offline edit screen. A photo opens in the recognize
 * activity, and hand recognition moves on to the edit screen. There a fixed crop area is set and
 * enhancement turned on before saving with math tags. Both stored images are then downloaded from
 * their URLs with ImageIO. Comparing their size and one pixel shows that the crop applied to each
 * image and that enhancement changed only the second.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.imaging.view.IMGView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class OfflineQuestionEditActivityTest {
    @get:Rule
    val backend = OfflineFlow.Backend()

    @Test
    fun handCroppedEnhancedQuestionIsSavedWithBothImages() {
        val home = OfflineFlow.home()
        val photo = Uri.fromFile(File(OfflineFlow.photo()))
        // The photo reaches the recognize screen as a file Uri under the IMAGE_SOURCE extra.
        val recognize = Robolectric.buildActivity(OfflineRecognizeActivity::class.java,
            Intent(home, OfflineRecognizeActivity::class.java).putExtra("IMAGE_SOURCE", photo)).setup().get()
        recognize.tvHandRecognize.performClick()
        val edit = OfflineFlow.next(recognize, OfflineQuestionEditActivity::class.java)
        val crop = edit.findViewById<IMGView>(R.id.edit_image_view)
        // Each poll advances the main looper by 600 ms, so the crop view's loading can finish;
        // clipArea stays null until then.
        waitFor { ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); crop.clipArea != null }
        // The crop box runs from 0,0 to 200,150, so both saved images must be 200 by 150.
        crop.clipArea = floatArrayOf(0f, 0f, 200f, 150f)
        edit.findViewById<TextView>(R.id.tv_enhance).run {
            performClick()
            // Enhancement counts as done only once the button is selected and the ll_enhance view
            // is gone.
            waitFor { isSelected && edit.findViewById<View>(R.id.ll_enhance).visibility == View.GONE }
        }
        edit.findViewById<View>(R.id.tv_save).performClick()
        // Saving opens the tag dialog, and submitMath confirms it with a math subject choice.
        OfflineFlow.submitMath(OfflineFlow.tags(edit))
        waitFor { edit.isFinishing }
        assertEquals("已加入错题本", ShadowToast.getTextOfLatestToast())

        // single requires exactly one stored question besides off-seed-1: the one just saved.
        val held = OfflineFlow.heldOffline().single { it["questionId"].asString != "off-seed-1" }
        // offlineUrl holds the cropped original and updateOfflineUrl the enhanced copy; both are
        // fetched through java.net.URL.
        val source = ImageIO.read(URL(held["offlineUrl"].asString))
        val enhanced = ImageIO.read(URL(held["updateOfflineUrl"].asString))
        assertEquals(200 to 150, source.width to source.height)
        assertEquals(200 to 150, enhanced.width to enhanced.height)
        // The original keeps the grey paper; the enhanced image has it white.
        assertNotEquals(source.getRGB(5, 100), enhanced.getRGB(5, 100))
    }
}
