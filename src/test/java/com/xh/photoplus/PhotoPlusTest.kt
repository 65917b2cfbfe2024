/*
 * Drives the library's photo flows end to end under Robolectric. Each flow opens a camera screen
 * from a bare activity, picks up each next screen from what the previous one started, and clicks
 * its finish button. The listener writes the delivered path into result, which the tests poll with
 * waitFor instead of reading it right after the click. Each flow must also leave
 * PhotoPlus.ppConfig() null once it ends, whether by completing or by backing out.
 */
package com.xh.photoplus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.photoplus.camera.ui.PPImageEditActivity
import com.xh.photoplus.camera.ui.PPMultiPicActivity
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPlusTest {
    /**
     * Null until the listener fires. The second test sets it back to null between its two flows,
     * so a path left from the first flow cannot satisfy the final assertNull.
     */
    private var result: String? = null
    private val listener = object : PPListener {
        override fun onComplete(imgLocalPath: String?, extra: Any?) {
            result = imgLocalPath
        }
    }
    /**
     * A plain activity built up to resumed, used only as the screen the flows start from. JUnit
     * creates a new test instance, and so a new activity, for each test.
     */
    private val from = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun clipOnlyShotIsEditedSavedAndHandedToTheListener() {
        PhotoPlus.openCameraOnlyClip(from, listener)
        val camera = OfflineFlow.next(from, PPCameraXActivity::class.java)
        // In clip-only mode the multi-shot mode button must be hidden.
        assertEquals(View.GONE, camera.findViewById<View>(R.id.modeMultiRb).visibility)
        // The camera hands its shot to the editor.
        PPImageEditActivity.open(camera, BitmapFactory.decodeFile(OfflineFlow.photo()))
        val edit = OfflineFlow.next(camera, PPImageEditActivity::class.java)
        edit.findViewById<View>(R.id.ppEditCompleteTv).performClick()
        waitFor { result != null }
        // Decoding the returned path proves that an image file was actually written, not just that
        // some string reached the listener.
        assertTrue(BitmapFactory.decodeFile(result).width > 0)
        // Completing the edit must finish the camera as well as the editor.
        assertTrue(camera.isFinishing && edit.isFinishing)
        assertNull(PhotoPlus.ppConfig())
    }

    @Test
    fun multiShotPhotosAreJoinedIntoOneImage() {
        PhotoPlus.openCamera(from, PPConfig(PPConfig.DEF_ACTIONS_DATA, isUseCameraX = true, listener = listener))
        val camera = OfflineFlow.next(from, PPCameraXActivity::class.java)
        // Opened with a full config, the multi-shot button shows, unlike in clip-only mode.
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.modeMultiRb).visibility)
        camera.findViewById<View>(R.id.modeMultiRb).performClick()
        // Asking to use the shots while none have been taken must only raise a toast, checked here
        // by its exact text.
        camera.findViewById<View>(R.id.usePicsTv).performClick()
        assertEquals("当前未拍摄图片", ShadowToast.getTextOfLatestToast())
        // Two shots in the strip go on to be joined.
        val shots = (1..2).map { Uri.fromFile(File(OfflineFlow.photo("shot$it.jpg"))) }
        // The shots are handed over as file Uris in a mutable list typed Any, which is the form
        // this open call takes.
        PPMultiPicActivity.open(camera, shots.toMutableList<Any>())
        val join = OfflineFlow.next(camera, PPMultiPicActivity::class.java)
        join.findViewById<View>(R.id.ppMultiPicCompleteTv).performClick()
        waitFor { result != null }
        val joined = BitmapFactory.decodeFile(result)
        // Width and height are compared as one pair, so a failure reports both dimensions at once.
        assertEquals(400 to 600, joined.width to joined.height)

        // Backing out of the camera ends the flow without a result.
        result = null
        PhotoPlus.openCamera(from, PPConfig(PPConfig.DEF_ACTIONS_DATA, isUseCameraX = true, listener = listener))
        val again = OfflineFlow.next(from, PPCameraXActivity::class.java)
        again.findViewById<View>(R.id.backIv).performClick()
        // Backing out only finishes the camera: the config must be gone and the listener must not
        // have been called.
        assertTrue(again.isFinishing)
        assertNull(PhotoPlus.ppConfig())
        assertNull(result)
    }
}
