/*
 * Robolectric test with the backend rule set to subscribed. A photographed question is recorded
 * into subject 2's book through the tag dialog, its image is uploaded to the test server, and one
 * of today's photos is used up. The test ends by checking that the continue button closes the list
 * and starts the camera again.
 */
package com.xh.gqstu.offline.ui

import android.view.View
import com.xh.common.manager.UserDegreeManager
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineRecognizeListActivityTest {
    @get:Rule
    val backend = OfflineFlow.Backend(subscribed = true)

    @Test
    fun photographedQuestionIsRecordedInTheBook() {
        val home = OfflineFlow.home()
        // The quota is read before the photo so that the drop can be checked afterwards; for
        // example, 5 left before means 4 expected after.
        val quota = UserDegreeManager.get().todayPhoto!!
        val list = OfflineFlow.photographed(home)
        assertEquals(1, list.adapter.data.size)

        list.findViewById<View>(R.id.tv_add_wrong_book).performClick()
        OfflineFlow.submitMath(OfflineFlow.tags(list))
        waitFor { list.layoutRecordSuccess.visibility == View.VISIBLE }

        // single requires exactly one stored question besides off-seed-1, which is the recorded
        // photo.
        val held = OfflineFlow.heldOffline().single { it["questionId"].asString != "off-seed-1" }
        assertEquals(2, held["subjectId"].asInt)
        // The stored offlineUrl must start with the test server's baseUrl, which shows the image
        // went to the server.
        assertTrue(held["offlineUrl"].asString.startsWith(backend.server.baseUrl()))
        assertEquals(quota - 1, UserDegreeManager.get().todayPhoto)

        // Photos are left for today: "continue" opens the camera again and closes this screen.
        list.tvContinueRecord.performClick()
        // The list finishes as soon as continue is clicked, before the camera screen is checked.
        assertTrue(list.isFinishing)
        OfflineFlow.next(list, PPCameraXActivity::class.java)
    }
}
