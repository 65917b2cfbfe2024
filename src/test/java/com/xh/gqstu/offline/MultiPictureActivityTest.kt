/*
 * Opens the multi-picture screen with three generated photos and checks its reorder arrows. The
 * first row has no up arrow and the last has no down arrow. After two moves, tapping done returns
 * the new order as the image list of a RESULT_OK intent. No backend is needed.
 */
package com.xh.gqstu.offline

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MultiPictureActivityTest {

    @Test
    fun arrowsReorderThePicturesAndDoneReturnsTheOrder() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Writes three JPEGs into the cache dir and keeps their paths for the final comparison.
        val pictures = (1..3).map { OfflineFlow.photo("p$it.jpg") }
        AppRouter.nextMultiPicture(from, ArrayList(pictures))
        val screen = OfflineFlow.next(from, MultiPictureActivity::class.java)
        val rows = screen.findViewById<RecyclerView>(R.id.rv_pictures)
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView
        fun arrows(i: Int) = listOf(R.id.topImage, R.id.bottomImage).map { row(i).findViewById<View>(it).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), arrows(0))
        assertEquals(listOf(View.VISIBLE, View.GONE), arrows(2))

        row(0).findViewById<View>(R.id.bottomImage).performClick() // 1 below 2
        // Idles so the adapter rebinds after the move before row 2 is looked up; otherwise its
        // holder could still show the old picture.
        ShadowLooper.idleMainLooper()
        row(2).findViewById<View>(R.id.topImage).performClick() // 3 above 1
        ShadowLooper.idleMainLooper()
        screen.findViewById<View>(R.id.tv_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Traced: [p1, p2, p3] becomes [p2, p1, p3] after the first move, then [p2, p3, p1] after
        // the second, that is indexes 1, 2, 0.
        assertEquals(listOf(pictures[1], pictures[2], pictures[0]),
            shadowOf(screen).resultIntent.getStringArrayListExtra(MultiPictureActivity.IMAGES))
    }
}
