/*
 * Robolectric tests of photo search. The search() helper presses the home search button, feeds a
 * test photo to the PhotoPlus listener and waits for the success toast. One test adds the result
 * currently shown to the book and finds it in the backend's collected questions. The other posts
 * new lists to the view model's quesLiveData. It checks that a recycled ViewPager2 page clears the
 * question view, explanation and tags left from the earlier item.
 */
package com.xh.gqstu.offline.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.R
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.camerax.ui.PPCameraXActivity
import com.xh.questiontype.QTQuestionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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

    /** A photo taken from the home screen, searched until the results show. */
    private fun search(): SearchQuestionActivity {
        val home = OfflineFlow.home()
        // The search button is awaited until it is shown before the click.
        waitFor { home.findViewById<View>(R.id.fl_photo2)?.isShown == true }
        home.findViewById<View>(R.id.fl_photo2).performClick()
        OfflineFlow.next(home, PPCameraXActivity::class.java)
        // The listener is called directly with the test photo's path and no second argument, after
        // which the search screen is expected from home.
        PhotoPlus.ppConfig()!!.listener!!.onComplete(OfflineFlow.photo(), null)
        val search = OfflineFlow.next(home, SearchQuestionActivity::class.java)
        waitFor { ShadowToast.getTextOfLatestToast() == "搜题成功" }
        return search
    }

    @Test
    fun photoSearchAddsTheShownQuestionToTheBook() {
        val search = search()
        // The tab count depends on the results, so only a range of one to three is required.
        assertTrue(search.tabLayout.tabCount in 1..3)
        assertEquals(View.VISIBLE, search.llTopic.visibility)
        // shown is the result at the view model's current position, which is the one the add
        // button acts on.
        val shown = search.mViewModel.quesBeanList[search.mViewModel.currentPos]
        search.btnAddBook.performClick()
        waitFor { search.isFinishing }
        assertEquals("加入错题本成功", ShadowToast.getTextOfLatestToast())
        // held reads the backend's stored response for the collected questions path, with {uid}
        // left as written; single demands exactly one row with the shown question's id.
        val added = OfflineFlow.held("/api/v1/collect/student/{uid}/all/questions?updateTime=0").asJsonArray
            .map { it.asJsonObject }.single { it["questionId"].asString == shown.questionId }
        assertEquals(7, added["scene"].asInt)
        assertEquals(1, added["collect"].asInt)
    }

    @Test
    fun aReboundPageKeepsNothingOfTheItemBefore() {
        val search = search()
        val shown = search.mViewModel.quesBeanList[search.mViewModel.currentPos]
        // Giving the shown question one tag makes the page's tag view hold exactly one child
        // before the rebind.
        shown.tagRelationBeans = listOf(StudentTagBean().apply { tagName = "易错" })
        search.mViewModel.quesLiveData.postValue(listOf(shown))
        // ViewPager2's first child is its internal RecyclerView, whose children are the pages.
        val pages = search.viewPager2.getChildAt(0) as RecyclerView
        waitFor { pages.getChildAt(0)?.findViewById<FlowTagView>(R.id.tagView)?.childCount == 1 }
        val page = pages.getChildAt(0)

        // A result without a question or tags is bound to the same recycled page.
        search.mViewModel.quesLiveData.postValue(listOf(QuestionBean().apply { qtQuestionList = arrayListOf() }))
        // The wait lasts until the adapter holds only the empty result and no layout is pending,
        // so the page has been rebound.
        waitFor { search.searchQuestionAdapter.data.single().questionId == null && !pages.isLayoutRequested }
        // assertSame confirms that the old view was reused, so the checks that follow test
        // clearing on rebind rather than a newly inflated page.
        assertSame(page, pages.getChildAt(0))
        assertNull(page.findViewById<QTQuestionView>(R.id.qtQuestionView).question)
        assertEquals(View.GONE, page.findViewById<View>(R.id.fl_explain).visibility)
        // The tag from the earlier item must be gone.
        assertEquals(0, page.findViewById<FlowTagView>(R.id.tagView).childCount)
    }
}
