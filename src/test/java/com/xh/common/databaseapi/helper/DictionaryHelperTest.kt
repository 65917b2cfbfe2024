/*
 * Saves five stage/subject/grade/textbook relations through DictionaryHelper and checks that the
 * stage, grade and textbook lists read back distinct values in order. A second save must replace
 * the first set.
 */
package com.xh.common.databaseapi.helper

import com.xh.common.databaseapi.table.AllRelationBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictionaryHelperTest {

    /**
     * The textbook name is "v" plus the version id, so the textbook list can be checked by name.
     */
    private fun relation(stage: Int, subject: Int, grade: Int, version: Int) = AllRelationBean().apply {
        stageId = stage
        subjectId = subject
        gradeId = grade
        textVersionId = version
        textVersionName = "v$version"
    }

    @Test
    fun stageGradeAndTextbookListsReadBackWhatWasSaved() {
        DictionaryHelper.saveAllRelationList(listOf(
            relation(2, 2, 7, 1), relation(2, 2, 8, 1), relation(2, 2, 8, 3),
            relation(3, 2, 10, 1), relation(2, 3, 8, 2)))

        assertEquals(listOf(2, 3), DictionaryHelper.getStageList().map { it.stageId })
        // Only relation(2, 3, 8, 2) has subject 3, so the expected stage list is [2].
        assertEquals(listOf(2), DictionaryHelper.getStageList(3).map { it.stageId })
        // Stage 2 with subject 2 has grades 7, 8 and 8, and the duplicate 8 must collapse to [7,
        // 8].
        assertEquals(listOf(7, 8), DictionaryHelper.getGradeList(2, 2).map { it.gradeId })
        assertEquals(listOf("v1", "v3"), DictionaryHelper.getTextbookList(2, 2, 8).map { it.textVersionName })

        // A second save replaces the first.
        DictionaryHelper.saveAllRelationList(listOf(relation(3, 2, 10, 1)))
        assertEquals(listOf(3), DictionaryHelper.getStageList().map { it.stageId })
    }
}
