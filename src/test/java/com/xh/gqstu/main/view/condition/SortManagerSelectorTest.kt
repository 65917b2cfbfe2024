/*
 * Opens the book and its category drawer's knowledge tab. A branch point there has no count and
 * expands on tap. A leaf point under it shows a count of one, and tapping it filters the book to
 * the single stem it holds. The backend is started before and stopped after the test.
 */
package com.xh.gqstu.main.view.condition

import android.view.View
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.BookFlow.find
import com.xh.gqstu.collectedquestions.BookFlow.list
import com.xh.gqstu.collectedquestions.BookFlow.openBook
import com.xh.gqstu.collectedquestions.BookFlow.stems
import com.xh.gqstu.collectedquestions.BookFlow.tap
import com.xh.gqstu.collectedquestions.BookFlow.text
import com.xh.gqstu.collectedquestions.BookFlow.until
import com.xh.gqstu.host.LocalBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** H1: the drawer's knowledge tab counts the collected questions per point and filters the book by one. */
@RunWith(RobolectricTestRunner::class)
class SortManagerSelectorTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /** The knowledge row (llLayout) showing [name]. */
    private fun row(drawer: View, name: String): View {
        // text finds the TextView showing name. The loop then climbs its parents to the llLayout
        // row, so that the tap goes to the row that handles it; it fails with a cast error if no
        // ancestor has that id.
        var view: View? = null
        assertTrue(until { text(drawer, name)?.also { view = it } != null })
        while (view!!.id != R.id.llLayout) view = view!!.parent as View
        return view!!
    }

    @Test
    fun filtersTheBookByAKnowledgePoint() {
        val book = openBook()
        val drawer = book.findViewById<View>(R.id.layout_drawer_content)
        tap(book.findViewById(R.id.iv_category_manager))
        tap(drawer.findViewById(R.id.flKnowledge))
        // The branch has no questions of its own: a tap opens it.
        val branch = row(drawer, "数与代数")
        // A branch has no tvCount view at all, not merely an empty one.
        assertNull(find(branch) { it.id == R.id.tvCount })
        tap(branch)
        val point = row(drawer, "1.2  一元一次方程")
        assertEquals("1", (point.findViewById<android.widget.TextView>(R.id.tvCount)).text.toString())
        tap(point)
        // After the tap the list holds only that point's question stem.
        assertTrue(until { stems(list(book)) == listOf("解方程：2x + 5 = 11") })
    }
}
