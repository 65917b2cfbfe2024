/*
 * Robolectric test of the supplement screen opened from a photographed question in the recognize
 * list. It adds an answer through AdditionActivity and picks a mastery chip, then saves back to
 * the list. It then checks that the tag dialog opened by 加入错题本 preselects that mastery, and that
 * the stored question carries both the answer and the mastery. Each child screen is built with
 * forResult, and its result is returned with reply, so the parent receives it as an activity
 * result.
 */
package com.xh.gqstu.offline.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.xh.gqstu.R
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.offline.OfflineFlow.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineQuesSupplementActivityTest {
    @get:Rule
    val backend = OfflineFlow.Backend()

    @Test
    fun answerAndMasteryAddedBeforeSavingAreRecorded() {
        // The subscription is switched on before photographed drives the home photo flow.
        backend.server.setSubscribed(true)
        val list = OfflineFlow.photographed(OfflineFlow.home())
        // The supplement button of the first row opens the supplement screen for that photographed
        // question.
        list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_supplement).performClick()

        val supplement = OfflineFlow.forResult(list, OfflineQuesSupplementActivity::class.java)
        supplement.tvAddAnswer.performClick()
        val addition = OfflineFlow.forResult(supplement, AdditionActivity::class.java)
        addition.findViewById<EditText>(R.id.et_content).setText("x = 7")
        addition.findViewById<View>(R.id.tv_save).performClick()
        OfflineFlow.reply(supplement, addition)
        assertEquals("x = 7", supplement.tvAnswer.text.toString())
        // Once an answer exists, the re-add answer view is shown.
        assertEquals(View.VISIBLE, supplement.tvReAddAnswer.visibility)
        // Child 1 of layoutMaster is the chip row; chip index 2 is picked, and its text is kept
        // for the dialog check.
        val chips = supplement.layoutMaster.getChildAt(1) as ViewGroup
        chips.getChildAt(2).performClick()
        val mastery = (chips.getChildAt(2) as TextView).text
        supplement.tvSave.performClick()
        OfflineFlow.reply(list, supplement)
        // Saving hands the answer back to the list, whose first adapter item now carries it.
        assertEquals("x = 7", list.adapter.data[0].offlineQuestionAnswer!!.answerText)

        list.tvAddWrongBook.performClick()
        val dialog = OfflineFlow.tags(list)
        val masteryChips = dialog.findViewById<ViewGroup>(R.id.tags_fl_mastery)
        // Of all the mastery chips, exactly the one picked on the supplement screen must be
        // selected, so the filtered list must equal that single text.
        assertEquals(listOf(mastery), (0 until masteryChips.childCount).map { masteryChips.getChildAt(it) as TextView }.filter { it.isSelected }.map { it.text })
        OfflineFlow.submitMath(dialog)
        waitFor { list.layoutRecordSuccess.visibility == View.VISIBLE }
        // single fails unless exactly one stored question other than off-seed-1 exists, which is
        // the one just recorded.
        val held = OfflineFlow.heldOffline().single { it["questionId"].asString != "off-seed-1" }
        assertEquals("x = 7", held["offlineQuestionAnswer"].asJsonObject["answerText"].asString)
        // The chip at index 2 is stored as masteryId 3.
        assertEquals(3, held["masteryId"].asInt)
    }
}
