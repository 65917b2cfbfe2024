/*
 * Checks WebViewActivity as the question list's 学情 button opens it. The tests cover the report URL
 * it loads, its hidden title bar, and the calls the page makes through its JavaScript bridge. They
 * also check which hosts receive the sign-in cookies. Each bridge call runs on a separate thread,
 * and the test waits for the launch or dialog it leads to.
 */
package com.xh.gqstu.classpractice.ui

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.host.Captured
import com.xh.gqstu.host.LocalBackend
import com.xh.gqstu.host.waitFor
import com.xh.gqstu.main.model.WelcomeModel
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = LocalBackend.start()
        syncConfig()
    }

    @After
    fun stop() = LocalBackend.stop(server)

    /**
     * Runs the start-up sync. It is repeated after subscribing so redo and lectures are allowed.
     */
    private fun syncConfig() = object : Captured<String>() {}.also { WelcomeModel().requestAppConfigs(it) }.ok()

    /** The study report as the exam's question list opens it (its "学情" button). */
    private fun openReport(): WebViewActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppRouter.nextQuestionList(host, "exam-1", "有理数单元测验", 2, 1)
        val list = Robolectric.buildActivity(QuestionListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The xueqing view is the 学情 button; its tap queues the WebViewActivity launch built next.
        list.findViewById<View>(R.id.xueqing).performClick()
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    /** The page's calls arrive on the WebView's own bridge thread, not the main thread. */
    private fun fromPage(call: () -> Unit) = thread { call() }.join()

    @Test
    fun loadsTheReportAndAnswersThePagesCalls() {
        val web = openReport()
        val view = web.findViewById<WebView>(R.id.web_view)
        // The report URL carries the exam id as paperId and the signed-in student's id 10001.
        assertEquals("http://report.example/studyReport/index.html#/child?paperId=exam-1&&studentId=10001", shadowOf(view).lastLoadedUrl)
        assertEquals(View.GONE, web.findViewById<View>(R.id.llTitleBar).visibility)
        // The bridge is looked up under the name it is registered with.
        val bridge = shadowOf(view).getJavascriptInterface("zalnerex") as WebViewActivity.WebJsInterface
        val started = shadowOf(web)

        fromPage { bridge.toSimilar("q2002") }
        waitFor("similar questions to redo") { started.peekNextStartedActivity() != null }
        val similar = started.nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, similar.component!!.className)
        assertEquals("q2002", similar.getStringExtra("KEY_QUESTION_ID"))

        // Redo and micro-lectures are for subscribers (their refusal: QuestionListActivityTest, ExamDetailActivityTest).
        server.setSubscribed(true)
        syncConfig()
        // questionIndex in the JSON is 1 and 2, and the redo list below holds 2 and 3, each raised
        // by one. The start index 1 is passed through unchanged.
        fromPage { bridge.toReAnswer("""[{"questionId":"q2002","questionIndex":1},{"questionId":"q2003","questionIndex":2}]""", 1) }
        val again = started.nextStartedActivity
        assertEquals(ReDoQuestionActivity::class.java.name, again.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val questions = again.getSerializableExtra("KEY_QUESTION_LIST") as ArrayList<ReDoQuestionBean>
        assertEquals(listOf("q2002" to 2, "q2003" to 3), questions.map { it.questionId to it.questionIndex })
        assertEquals(1, again.getIntExtra("KEY_QUESTION_INDEX", -1))

        fromPage { bridge.toLecture("q2001") }
        // Once subscribed, a lecture opens as a dialog fragment.
        waitFor("micro-lecture") { web.supportFragmentManager.fragments.any { it is MicroLectureDialogFragment } }
    }

    @Test
    fun givesTheSignInCookiesOnlyToAllowListedHosts() {
        openReport()
        // The default report host gets no cookies.
        assertNull(CookieManager.getInstance().getCookie("http://report.example/studyReport/index.html"))

        // Points the report at an allow-listed host through the stored KEY_URL before reopening.
        MmkvUtils.updateValueByKey("KEY_URL", "https://report.study-hub.example/child")
        openReport()
        val cookies = CookieManager.getInstance().getCookie("https://report.study-hub.example/child")
        // CookieManager joins cookies with "; ", and the set ignores their order.
        assertEquals(setOf("token=${LocalBackend.TOKEN}", "userId=10001", "studentID=10001"), cookies.split("; ").toSet())
    }
}
