/*
 * Tests the launcher's start-up sync against the local backend. After the sync runs, the student's
 * profile, subject list, dictionaries, collected questions, feature switches, subscription flag
 * and photo quota are read back from local storage, and the home must have been started. Another
 * test checks that the stored semester clips the book's list. A third checks that without sign-in
 * the launcher shows a message. Without a backend it shows a retry button, which works once the
 * backend is back.
 */
package com.xh.gqstu.main.ui

import android.view.View
import android.widget.Button
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.manager.UserDegreeManager
import com.xh.common.mmkv.MmkvUtils
import com.google.gson.JsonParser
import com.xh.gqstu.R
import com.xh.gqstu.allquestions.view.impl.AllQuestionFragment
import com.xh.gqstu.collectedquestions.BookFlow
import com.xh.gqstu.offline.OfflineFlow
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.main.ui.HomeLaunch.await
import com.xh.gqstu.main.ui.HomeLaunch.next
import com.xh.gqstu.main.ui.HomeLaunch.text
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** A1: the launcher syncs the student's config, dictionaries, profile and book, then opens the home. */
@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    @Test
    fun startUpSyncStoresTheStudentsDataAndOpensTheHome() {
        val welcome = HomeLaunch.welcome()
        // The launcher starts the home and finishes itself.
        next(MainActivity::class.java)
        assertTrue(welcome.get().isFinishing)

        assertEquals("林小雨", UserInfoHelper.getUserInfo().studentName)
        // Subject ids are stored in the order 1, 2, 3.
        assertEquals(listOf(1, 2, 3), MmkvUtils.getSubjectIdList())
        assertEquals("数学", DictionaryHelper.querySubjectById(2).name)
        // The collected question q2003 of subject 2 is stored locally.
        assertNotNull(CollectionQuestionHelper.getCollectQuestion(2, "q2003"))
        assertTrue(MmkvUtils.getClassPracticeConfig() && MmkvUtils.getRecognizeSearch() && MmkvUtils.isOfflineQuestion())
        assertFalse(MmkvUtils.isSubscribed())
        // Degree 3 ("诚信良好") allows 10 offline photos a day.
        assertEquals(10, UserDegreeManager.get().todayPhoto)
    }

    /** The semester of the student's grade is stored; 语文's q1001, collected in an earlier one, leaves the book's list. */
    @Test
    fun startUpStoresTheSemesterTheBookClipsTo() {
        val book = BookFlow.openBook("语文", rows = 0)
        // The stored semester must parse to the same JSON that the backend serves for grade 8;
        // comparing parsed trees ignores key order and spacing.
        val semester = OfflineFlow.held("/api/v1/student/{uid}/semester/between/time?grade=8")
        assertEquals(semester, JsonParser.parseString(MmkvUtils.getSemesterTime()))
        // q1001 stays in local storage even though the list below leaves it out, so the clipping
        // happens when listing.
        assertNotNull(CollectionQuestionHelper.getCollectQuestion(1, "q1001"))
        // The book lists 语文's photographed question of this semester, and not q1001.
        val all = book.supportFragmentManager.fragments.filterIsInstance<AllQuestionFragment>().single()
        // Each adapter row holds either an online collected question or an offline one; the id
        // comes from whichever is set.
        fun ids() = all.getAdapterList()?.map { it.collectedQuestionBean?.questionId ?: it.offlineQuestion?.questionId }
        assertTrue(BookFlow.until { ids() == listOf("off-seed-1") })
        // A condition that never holds keeps until running for its full 1_000 ms, so a late reload
        // would have time to add q1001 back before the check below.
        BookFlow.until(1_000) { false }
        assertEquals(listOf("off-seed-1"), ids())
    }

    @Test
    fun withoutSignInOrBackendItStaysAndOffersARetry() {
        LocalBackend.signOut()
        val noUser = HomeLaunch.welcome().get()
        // Signed out, the launcher stays on its message and starts nothing.
        assertEquals("未登录：请先登录学生账号后再打开错题本", text(noUser, R.id.tv_welcome_msg))

        LocalBackend.signIn()
        LocalBackend.stop(server)
        // On a phone an uncaught error ends the app: record them instead.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val welcome = HomeLaunch.welcome().get()
        val retry = welcome.findViewById<Button>(R.id.btn_welcome_retry)
        await("the retry button") { retry.takeIf { it.visibility == View.VISIBLE } }
        assertTrue(text(welcome, R.id.tv_welcome_msg).startsWith("加载失败"))
        // No screen is started while the sync fails.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // The new server is kept in server so that @After stops this one.
        server = LocalBackend.start()
        retry.performClick()
        next(MainActivity::class.java)
        // The handler is restored before the assert, so a failure does not leave it replaced for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
