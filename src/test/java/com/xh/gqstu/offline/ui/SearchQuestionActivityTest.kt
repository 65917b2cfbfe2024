package com.xh.gqstu.offline.ui

import android.view.View
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchQuestionActivityTest {
    @get:Rule
    val backend = OfflineFlow.Backend(subscribed = true)

    @Test
    fun photoSearchAddsTheShownQuestionToTheBook() {
        val home = OfflineFlow.home()
        waitFor { home.findViewById<View>(R.id.fl_photo2)?.isShown == true }
        home.findViewById<View>(R.id.fl_photo2).performClick()
        OfflineFlow.next(home, PPCameraXActivity::class.java)
        PhotoPlus.ppConfig()!!.listener!!.onComplete(OfflineFlow.photo(), null)
        val search = OfflineFlow.next(home, SearchQuestionActivity::class.java)

        waitFor { ShadowToast.getTextOfLatestToast() == "搜题成功" }
        assertTrue(search.tabLayout.tabCount in 1..3)
        assertEquals(View.VISIBLE, search.llTopic.visibility)
        val shown = search.mViewModel.quesBeanList[search.mViewModel.currentPos]
        search.btnAddBook.performClick()
        waitFor { search.isFinishing }
        assertEquals("加入错题本成功", ShadowToast.getTextOfLatestToast())
        val added = OfflineFlow.held("/api/v1/collect/student/{uid}/all/questions?updateTime=0").asJsonArray
            .map { it.asJsonObject }.single { it["questionId"].asString == shown.questionId }
        assertEquals(7, added["scene"].asInt)
        assertEquals(1, added["collect"].asInt)
    }
}
