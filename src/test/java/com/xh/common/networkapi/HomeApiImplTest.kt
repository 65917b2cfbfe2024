/*
 * Drives HomeApiImpl's home-page calls against a backend started fresh for each test. Each
 * callback is an anonymous Captured subclass, and its ok() or await() result is read after the
 * call. The tests then check both the replies and the local tables behind CollectionQuestionHelper
 * and OffLineQuestionHelper. They cover syncing collected questions by update time, collecting and
 * uncollecting, per-subject statistics, category create/rename/delete, subject checks, offline
 * questions, and the signed-out and error paths.
 */
package com.xh.common.networkapi

import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.networkapi.request.OfflineQuestionReqBean
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.CollectCategoryBean
import com.xh.common.networkapi.response.CollectCreateRequest
import com.xh.common.networkapi.response.CollectSubjectCheckResponse
import com.xh.common.networkapi.response.StudentStatisticsResponse
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** The home API jobs through the first-commit HomeApiImpl, against the backend replacement and the local tables. */
@RunWith(RobolectricTestRunner::class)
class HomeApiImplTest {
    private lateinit var server: BackendServer
    /**
     * One API instance is shared by every test, and only the backend is restarted around each
     * test.
     */
    private val api = HomeApiImpl.getHomeApi()

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() {
        LocalBackend.stop(server)
        // Signs in again after every test, because two tests below sign out or set a wrong token.
        LocalBackend.signIn()
    }

    /**
     * With no time argument the sync asks only for rows changed since the stored maximum update
     * time, as the second sync returning 0 rows shows.
     */
    private fun sync() = object : Captured<List<CollectQuestion>>() {}.also { api.getCollectQuestionByUpdateTime(it) }.ok()

    private fun categories(subjectId: Int) =
        object : Captured<List<CollectCategoryBean>>() {}.also { api.getCategoryList(subjectId, 0, it) }.ok()

    /**
     * Collects (collect = 1) or uncollects (collect = 2) a subject-2 question under category
     * cat-2-1, and returns the Long time from the reply.
     */
    private fun collect(questionId: String, collect: Int) = object : Captured<Long>() {}.also {
        api.updateCollectQuestionStatus(QuestionCollectRequest().apply {
            this.questionId = questionId
            subjectId = 2
            this.collect = collect
            scene = 3
            masteryId = 1
            categoryIdList = mutableListOf("cat-2-1")
        }, it)
    }.ok()

    @Test
    fun collectedQuestionsSyncSinceStoredUpdateTimeAndReSentRowsReplaceTheirs() {
        // The first sync on an empty table brings all 5 seeded collected questions.
        assertEquals(5, sync().size)
        val stored = CollectionQuestionHelper.getCollectQuestion(2, "q2001")
        assertNotNull(stored)
        val maxTime = CollectionQuestionHelper.getMaxUpdateTime()
        assertTrue(maxTime > 0)
        assertEquals("nothing changed since the stored time", 0, sync().size)

        // Everything again: the same questions land on their existing rows.
        object : Captured<List<CollectQuestion>>() {}.also { api.getCollectQuestionByUpdateTime(it, 0) }.ok()
        // The row id is unchanged, so a re-sent question updates its existing row instead of
        // adding a new one.
        assertEquals(stored!!.id, CollectionQuestionHelper.getCollectQuestion(2, "q2001")!!.id)
        assertEquals(3, CollectionQuestionHelper.queryUploadData(listOf("q2001", "q2003", "q3001")).size)
    }

    @Test
    fun collectThenUncollectUpdatesServerAndLocalTable() {
        sync()
        val time = collect("q2002", 1)
        // The reply time must be at least the stored maximum update time, since for whole numbers
        // time > max - 1 means time >= max.
        assertTrue(time > CollectionQuestionHelper.getMaxUpdateTime() - 1)
        assertEquals(1, CollectionQuestionHelper.getCollectQuestion(2, "q2002")!!.collect)

        collect("q2002", 2)
        // After uncollecting, the lookup for q2002 comes back null.
        assertNull(CollectionQuestionHelper.getCollectQuestion(2, "q2002", true))
    }

    @Test
    fun homeStatisticsCountHeldQuestionsPerSubject() {
        collect("q2002", 1)
        val stats = object : Captured<StudentStatisticsResponse>() {}.also { api.getHomeStatistic(it) }.ok()
        val bySubject = stats.subjectCountDtoList!!.associate { it.subjectId to it.questionCount }
        // With q2002 collected, subject 2 counts 3 questions and subject 3 counts 2.
        assertEquals(3, bySubject[2])
        assertEquals(2, bySubject[3])
    }

    @Test
    fun categoriesCreateRenameDelete() {
        val created = object : Captured<CollectCategoryBean>() {}.also {
            api.createCategory(CollectCreateRequest(subjectId = 2, categoryName = "函数"), it)
        }.ok()
        // The new category must be listed under subject 2 with both its id and its name.
        assertTrue(categories(2).any { it.id == created.id && it.categoryName == "函数" })

        object : Captured<CollectCategoryBean>() {}.also {
            // Renaming passes only the new name and the category's id as primaryId.
            api.updateCategory(CollectCreateRequest(categoryName = "一次函数", primaryId = created.id), it)
        }.ok()
        assertEquals("一次函数", categories(2).first { it.id == created.id }.categoryName)

        object : Captured<String>() {}.also { api.deleteCategory(created.id, it) }.ok()
        assertFalse(categories(2).any { it.id == created.id })
    }

    @Test
    fun subjectCheckSemesterAndSincerity() {
        // Subject 2 may be entered and subject 9 may not.
        assertEquals(true, object : Captured<CollectSubjectCheckResponse>() {}.also { api.subjectCheck(2, it) }.ok().canIn)
        assertEquals(false, object : Captured<CollectSubjectCheckResponse>() {}.also { api.subjectCheck(9, it) }.ok().canIn)
        val semester = object : Captured<String>() {}.also { api.getSemesterTime(8, it) }.ok()
        // The semester reply is raw JSON text, and the text itself is the failure message.
        assertTrue(semester, semester.startsWith("{"))
        // The degree arrives as a string and is parsed to the number 3.
        assertEquals(3, object : Captured<String>() {}.also { api.getUserDegree(it) }.ok().toInt())
    }

    @Test
    fun offlineQuestionSaveThenSyncStoresIt() {
        object : Captured<String>() {}.also {
            // The photo URL points at the test backend's files path.
            api.collectOfflineQuestion(OfflineQuestionReqBean(mutableListOf("cat-2-1"), 2, "${server.baseUrl()}/files/a.jpg", 2, null, listOf("3")), it)
        }.ok()
        val synced = object : Captured<List<OffLineQuestion>>() {}.also { api.getOffLineQuestionByUpdateTime(it) }.ok()
        assertEquals(2, synced.size) // the backend's seeded photo, then this one
        // synced[1] is the question just saved, as the note above shows, and its row must keep
        // subject and categories.
        val row = OffLineQuestionHelper.getOffLineQuestion(synced[1].questionId)
        assertEquals(2, row!!.subjectId)
        assertEquals(listOf("cat-2-1"), row.categoryIdList)
        // A second sync returns nothing, since the stored update time already covers both rows.
        assertEquals(0, object : Captured<List<OffLineQuestion>>() {}.also { api.getOffLineQuestionByUpdateTime(it) }.ok().size)
    }

    @Test
    fun withNobodySignedInNothingIsSentAndNothingCalled() {
        LocalBackend.signOut()
        val listener = object : Captured<CollectCategoryBean>() {}
        api.createCategory(CollectCreateRequest(subjectId = 2, categoryName = "不该出现"), listener)
        // While signed out, the listener gets no call at all, neither success nor error.
        assertEquals(0, listener.await(300).calls)
        LocalBackend.signIn()
        // After signing back in, the category is absent, which shows the request never reached the
        // backend.
        assertFalse(categories(2).any { it.categoryName == "不该出现" })
    }

    @Test
    fun nonOkReplyReachesOnErrorWithItsCode() {
        // A wrong token in the system property makes the backend reply 401.
        System.setProperty("gqstu.student.token", "wrong")
        val listener = object : Captured<List<CollectCategoryBean>>() {}.also { api.getCategoryList(2, 0, it) }.await()
        assertEquals(401, listener.error!!.errorCode)
        // The error reaches the listener exactly once.
        assertEquals(1, listener.calls)
        // Restores the token before the second case, so that it fails only on the unknown id.
        LocalBackend.signIn()
        val missing = object : Captured<String>() {}.also { api.deleteCategory("no-such", it) }.await()
        // Deleting an id the backend does not know gives 400.
        assertEquals(400, missing.error!!.errorCode)
    }
}
