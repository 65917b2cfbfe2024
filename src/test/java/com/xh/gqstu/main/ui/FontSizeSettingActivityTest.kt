/*
 * Checks the font-size setting screen end to end against a local backend that is started before
 * and stopped after each test. The test opens the screen through the app router for question q2001
 * and reads the preview stem's text size in sp. It then moves the slider and saves. Both a
 * reopened setting screen and the next question detail screen must use the saved size. The book is
 * opened first so that q2001 is cached for the preview.
 */
package com.xh.gqstu.main.ui

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.questiondetail.ui.impl.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class FontSizeSettingActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Opens from a bare activity: the router asks that activity to start the screen, and
     * Screens.started builds the activity it asked for.
     */
    private fun open(): FontSizeSettingActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppRouter.nextFontSetting(from, "q2001")
        return Screens.started<FontSizeSettingActivity>(from).get()
    }

    private fun FontSizeSettingActivity.stemSp(): Float {
        val stem = findViewById<View>(R.id.qt_font_question).findViewById<TextView>(R.id.qt_stem_tv)
        // Guards that the preview shows q2001's stem, so the size read belongs to that question.
        assertTrue(stem.text.startsWith("-3 的相反数是"))
        return sp(stem)
    }

    /**
     * textSize is in pixels, so dividing by the pixel size of 1 sp gives sp: 36 px at 1.5 px per
     * sp reads as 24.
     */
    private fun sp(text: View) = (text as TextView).textSize / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, text.resources.displayMetrics)

    @Test
    fun previewsTheQuestionAtTheChosenSizeAndKeepsIt() {
        Screens.book() // caches the book's questions, q2001 among them
        val screen = open()
        assertEquals(16f, screen.stemSp())
        val slider = screen.findViewById<SeekBar>(R.id.sb_font_size)
        // Calls the slider's listener directly, as a user drag would, with progress 4; the preview
        // must then read 24 sp against the 16 sp it showed first.
        shadowOf(slider).onSeekBarChangeListener.onProgressChanged(slider, 4, true)
        assertEquals(24f, screen.stemSp())
        screen.findViewById<View>(R.id.btn_font_save).performClick()
        // Saving stores the size and finishes the screen, so the reopened screen below reads it
        // back from storage.
        assertTrue(screen.isFinishing)

        val again = open()
        assertEquals(4, again.findViewById<SeekBar>(R.id.sb_font_size).progress)
        assertEquals(24f, again.stemSp())

        // The next question screen opened shows the saved size.
        val detail = Screens.detail().get()
        // The stored size carries over to a different screen, not only to the setting preview.
        assertEquals(24f, sp(Screens.awaitText(detail, "解方程")))
    }
}
