/*
 * Checks the online list's local query by seeding the CollectQuestion and QuestionContent tables
 * directly and asking CollectedWrongQuestionModel for one page at a time. start() inserts r01–r12,
 * whose traits follow from their number, plus three x- rows that no expected page contains, and it
 * stores the semester range. page() builds a filter, runs queryQuestions and waits until the
 * callback sets the result. Each expected id list follows from the seeded ages, categories,
 * masteries, reasons, chapters and tags.
 */
package com.xh.gqstu.collectedquestions.model.impl

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.TimeRange
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.databaseapi.table.bean.WrongLabelDto
import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.collectedquestions.BookFlow.until
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** The local filters and paging of the online list over the CollectQuestion table. */
@RunWith(RobolectricTestRunner::class)
class CollectedWrongQuestionModelTest {
    private lateinit var server: BackendServer
    private val model = CollectedWrongQuestionModel(2)
    /**
     * Read once, so every createTime and both semester bounds are offsets from one instant. JUnit
     * builds a new instance for each test, so each test gets its own now.
     */
    private val now = System.currentTimeMillis()
    private val minute = 60_000L

    /**
     * Defaults to collect 1 and subject 2. realCreateTime copies createTime, and tagList starts
     * empty, so only the rows tagged in start() can match a tag filter.
     */
    private fun row(id: String, age: Long, category: String, mastery: Int, reasons: List<String>, catalog: String?,
                    subject: Int = 2, collect: Int = 1) = CollectQuestion().apply {
        questionId = id
        subjectId = subject
        this.collect = collect
        createTime = now - age
        realCreateTime = createTime
        categoryIdList = listOf(category)
        masteryId = mastery
        wrongLabelList = reasons.map { WrongLabelDto(it) }
        catalogId = catalog
        tagList = emptyList()
    }

    /**
     * Names rows the way start() does: ids(1, 12) gives [r01, r12].
     */
    private fun ids(vararg n: Int) = n.map { "r%02d".format(it) }

    @Before
    fun start() {
        server = LocalBackend.start()
        // Row i is i minutes old, so r01 is newest. Rows with i ≤ 4 are cat-a, even i has mastery
        // 2, and only r01–r03 get a reason each. r01–r03 are in ch1 and r04 is in ch2. Each x- row
        // differs from a listed row by one trait: collect 2, subject 3, or an age of 400 days.
        val rows = (1..12).map { i ->
            row("r%02d".format(i), i * minute, if (i <= 4) "cat-a" else "cat-b", if (i % 2 == 0) 2 else 1,
                listOf(listOf("概念不清"), listOf("计算错误"), listOf("审题不清")).getOrElse(i - 1) { emptyList() },
                if (i <= 3) "ch1" else if (i == 4) "ch2" else null)
        }.also { it[0].tagList = listOf(1); it[1].tagList = listOf(12); it[2].tagList = listOf(5, 1) } + listOf(row("x-removed", minute, "cat-a", 1, emptyList(), null, collect = 2),
            row("x-english", minute, "cat-a", 1, emptyList(), null, subject = 3),
            row("x-last-year", 400 * 24 * 60 * minute, "cat-a", 1, emptyList(), null))
        DBUtil.getCollectQuestionTable().insertInTx(rows)
        DBUtil.getQuestionContentTable().insertInTx(listOf("r05" to "M12", "r06" to "M11").map { (id, tag) ->
            QuestionContent().apply { questionId = id; subjectId = 2; nodes = listOf(StudentTagBean().apply { tagCode = tag }) }
        })
        // The semester starts 100 days back, so the 400-day-old row falls outside it.
        MmkvUtils.setSemesterTime(Gson().toJson(TimeRange().apply { startTime = now - 100 * 24 * 60 * minute; endTime = now + minute }))
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /** The question ids of [page] of the list under the filter [pick]. */
    private fun page(page: Int, pick: SelectionsBean.() -> Unit = {}): List<String> {
        var result: List<String>? = null
        val bean = SelectionsBean().apply { subjectId = 2; sortBean = SortBean(); pick() }
        model.queryQuestions(false, page, bean, object : CollectedWrongQuestionModel.DataCallback {
            override fun onSuccess(questionList: List<CollectedQuestionBean>) {
                result = questionList.map { it.questionId!! }
            }

            // An error becomes a one-item list, so a failed query shows its message in the
            // assertEquals diff rather than as a timeout.
            override fun onError(failBean: RequestFailBean?, customError: String?) {
                result = listOf("error $customError")
            }
        })
        assertTrue(until { result != null })
        return result!!
    }

    @Test
    fun pagesTenAtATimeNewestFirstWithinTheSemester() {
        // The three x- rows are left out, so twelve remain: ten on page 1, two on page 2 and none
        // on page 3.
        assertEquals(ids(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), page(1))
        assertEquals(ids(11, 12), page(2))
        assertEquals(emptyList<String>(), page(3))
        // A chosen time range is clipped to the semester.
        assertEquals(ids(1, 2, 3), page(1) { timeInterval = longArrayOf(now - 3 * minute - 1, now) })
    }

    @Test
    fun filtersByCategoryChapterMasteryReasonTagAndKnowledge() {
        assertEquals(ids(1, 2, 3, 4), page(1) { sortBean.id = "cat-a" })
        assertEquals(ids(1, 2, 3), page(1) { sortBean.id = "ch1"; sortBean.tabSortType = TabSortEnum.TAB_SORT_TEXTBOOK })
        assertEquals(ids(1, 2, 3, 4), page(1) { sortBean.ids = listOf("ch1", "ch2") })
        assertEquals(ids(2, 4, 6, 8, 10, 12), page(1) { masteryIdList = mutableListOf(2) })
        assertEquals(ids(2), page(1) { wrongLabelIdList = mutableListOf("计算错误") })
        // A row matches when it holds any of the listed reasons.
        assertEquals(ids(1, 3), page(1) { wrongLabelIdList = mutableListOf("概念不清", "审题不清") })
        assertEquals(ids(1, 2, 3), page(1) { wrongLabelIdList = mutableListOf("概念不清", "审题不清", "计算错误") })
        // Different kinds of filter combine. Mastery 1 keeps the odd rows, and of r02 and r03,
        // which hold the two reasons, only r03 is odd.
        assertEquals(ids(3), page(1) { masteryIdList = mutableListOf(1); wrongLabelIdList = mutableListOf("计算错误", "审题不清") })
        // Tag 1 is a whole element of the stored list: [12] does not hold it.
        assertEquals(ids(1, 3), page(1) { tagList = mutableListOf(1) })
        // A knowledge point gives all its questions on page 1 and nothing after.
        assertEquals(ids(5), page(1) { sortBean.tagCode = "M12" })
        assertEquals(emptyList<String>(), page(2) { sortBean.tagCode = "M12" })
    }
}
