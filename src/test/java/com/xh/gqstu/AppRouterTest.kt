/*
 * Lists each AppRouter entry as a Route holding the screen it must open and the extras to check,
 * then fires every route from one bare activity. For each route it checks the started intent's
 * component class and that the package manager resolves the intent, meaning the manifest declares
 * the screen. It also checks every listed extra by key and value. Intents to ReDoQuestionActivity
 * must carry exactly the six redo keys, no more and no fewer.
 */
package com.xh.gqstu

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.xh.common.networkapi.request.ExportInfoBean
import com.xh.common.networkapi.response.RecommendResponse
import com.xh.gqstu.classpractice.ui.CheckErrorActivity
import com.xh.gqstu.classpractice.ui.ChooseZYJActivity
import com.xh.gqstu.classpractice.ui.ClassPracticeAct
import com.xh.gqstu.classpractice.ui.ExamDetailActivity
import com.xh.gqstu.classpractice.ui.QuestionListActivity
import com.xh.gqstu.classpractice.ui.WeakKnowledgePointsAct
import com.xh.gqstu.classpractice.ui.WebViewActivity
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.exported.ExportPreviewActivity
import com.xh.gqstu.exported.ExportedOfflineActivity
import com.xh.gqstu.historywrongquestions.view.impl.QuestionNoteActivity
import com.xh.gqstu.http.req.WorkSaveRequest
import com.xh.gqstu.main.ui.FontSizeSettingActivity
import com.xh.gqstu.main.ui.IntegralDetailActivity
import com.xh.gqstu.main.ui.SubscribeIntroAct
import com.xh.gqstu.offline.MultiPictureActivity
import com.xh.gqstu.offline.OfflineQuestionDetailActivity
import com.xh.gqstu.questionview.look.LookQuestionActivity
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** R1: each AppRouter entry opens a screen the manifest declares, with the extras (keys and types) that screen reads. */
@RunWith(RobolectricTestRunner::class)
class AppRouterTest {

    /**
     * name labels the failure messages, target is the expected screen class, extras are the
     * expected key/value pairs, and go performs the AppRouter call on a given context.
     */
    private class Route(val name: String, val target: Class<out Activity>, val extras: Map<String, Any?>, val go: (Context) -> Unit)

    @Test
    fun everyEntryOpensADeclaredScreenWithTheExtrasItReads() {
        /**
         * A one-question list that must come back unchanged in KEY_QUESTION_LIST.
         */
        val redo = arrayListOf(ReDoQuestionBean().apply { questionId = "q2001" })
        /**
         * The parsed exerciseId 7 is what both recommend routes expect as KEY_EXERCISE_ID 7L.
         */
        val recommend = Gson().fromJson(
            """{"questionIds":["q2004"],"questions":[{"parentQuestionId":"0","questionId":"q2004"}],"exerciseId":7}""",
            RecommendResponse::class.java
        )
        val export = ExportInfoBean()
        /**
         * These objects are passed in and then compared with equals against the extra read back.
         */
        val work = WorkSaveRequest("book-2-8-1", "ch1-1", "1.1 正数和负数", 8, 2)
        val catalog = TextbookCatalogBean(2, TextbookCatalogBean.ONLINE_VIEW, emptyList(), listOf("q2001"))
        /**
         * ReDoQuestionActivity's full key set; every route to it, including those listing fewer
         * expected values, is held to exactly these keys.
         */
        val redoKeys = listOf("KEY_QUESTION_LIST", "KEY_QUESTION_INDEX", "KEY_SUBJECT_ID", "KEY_EXERCISE_ID", "KEY_QUESTION_ID", "KEY_SHOW_NEXT")
        /**
         * Expected values need not repeat the arguments. For example, nextWeb is called with
         * "exam-1" and 2 but is expected to set an empty title, subject 2 and no title bar.
         */
        val routes = listOf(
            Route("nextQuestionNote", QuestionNoteActivity::class.java, mapOf<String, Any?>("KEY_NOTE_URL" to "file:///n.png")) { AppRouter.nextQuestionNote(it, "file:///n.png", "q2001") },
            Route("nextLookQuestion", LookQuestionActivity::class.java, mapOf<String, Any?>("KEY_QUESTION_ID" to "q2001")) { AppRouter.nextLookQuestion(it, "q2001") },
            Route("nextRedoQuestion", ReDoQuestionActivity::class.java, mapOf<String, Any?>("KEY_QUESTION_LIST" to redo, "KEY_QUESTION_INDEX" to 0, "KEY_SUBJECT_ID" to 2,
                "KEY_EXERCISE_ID" to 5L, "KEY_QUESTION_ID" to "q2001", "KEY_SHOW_NEXT" to false)) { AppRouter.nextRedoQuestion(it, 2, redo, 0, 5L, "q2001", false) },
            Route("nextFontSetting", FontSizeSettingActivity::class.java, mapOf<String, Any?>("KEY_QUESTION_ID" to "q2001")) { AppRouter.nextFontSetting(it, "q2001") },
            Route("nextOfflineQuestionDetail", OfflineQuestionDetailActivity::class.java, mapOf<String, Any?>("questionId" to "off-1", "selectionsBean" to null, "reAnswer" to true)) {
                // A null expected value passes whether the extra is null or missing, since a
                // missing key reads back as null.
                AppRouter.nextOfflineQuestionDetail(it, "off-1", null, true)
            },
            Route("nextExportedOffline", ExportedOfflineActivity::class.java, emptyMap()) { AppRouter.nextExportedOffline(it) },
            Route("nextMultiPicture", MultiPictureActivity::class.java, mapOf<String, Any?>("images" to arrayListOf("/a.jpg"))) { AppRouter.nextMultiPicture(it, arrayListOf("/a.jpg")) },
            Route("nextMultiPictureTest", MultiPictureActivity::class.java, emptyMap()) { AppRouter.nextMultiPictureTest(it) },
            Route("nextExportPreview", ExportPreviewActivity::class.java, mapOf<String, Any?>("bean" to export)) { AppRouter.nextExportPreview(it, export) },
            Route("nextToSubscribeIntroAct", SubscribeIntroAct::class.java, emptyMap()) { AppRouter.nextToSubscribeIntroAct(it) },
            Route("nextRedoQuestionForTest", ReDoQuestionActivity::class.java, mapOf<String, Any?>("KEY_SUBJECT_ID" to 2, "KEY_QUESTION_INDEX" to 0)) {
                // Subject 2 is expected here even though the call passes no subject.
                AppRouter.nextRedoQuestionForTest(it, arrayListOf(QuestionDetailData("q2001", false, false, 0L)), 0)
            },
            Route("nextIntegralDetail", IntegralDetailActivity::class.java, mapOf<String, Any?>("id" to "pt-seed-1")) { AppRouter.nextIntegralDetail(it, "pt-seed-1") },
            Route("nextRecommendDoQuestion(qId)", ReDoQuestionActivity::class.java, mapOf<String, Any?>("KEY_SUBJECT_ID" to 2, "KEY_EXERCISE_ID" to 7L, "KEY_QUESTION_ID" to "q2003")) {
                // The given id q2003 must land in KEY_QUESTION_ID, not the q2004 from the
                // recommendation.
                AppRouter.nextRecommendDoQuestion(it, recommend, 2, "q2003")
            },
            Route("nextRecommendDoQuestion", ReDoQuestionActivity::class.java, mapOf<String, Any?>("KEY_SUBJECT_ID" to 2, "KEY_EXERCISE_ID" to 7L)) { AppRouter.nextRecommendDoQuestion(it, recommend, 2) },
            Route("nextExamDetail", ExamDetailActivity::class.java, mapOf<String, Any?>("KEY_EXERCISE_ID" to "exam-1", "KEY_EXERCISE_NAME" to "测验", "KEY_SUBJECT_ID" to 2, "KEY_SOURCE" to 1)) {
                // Exam detail and the question list take the same four extras and are checked
                // alike.
                AppRouter.nextExamDetail(it, "exam-1", "测验", 2, 1)
            },
            Route("nextCheckError", CheckErrorActivity::class.java, mapOf<String, Any?>("KEY_BEAN" to work)) { AppRouter.nextCheckError(it, work) },
            Route("nextQuestionList", QuestionListActivity::class.java, mapOf<String, Any?>("KEY_EXERCISE_ID" to "exam-1", "KEY_EXERCISE_NAME" to "测验", "KEY_SUBJECT_ID" to 2, "KEY_SOURCE" to 1)) {
                AppRouter.nextQuestionList(it, "exam-1", "测验", 2, 1)
            },
            Route("nextWeb", WebViewActivity::class.java, mapOf<String, Any?>("PARAMS_TITLE" to "", "KEY_SUBJECT_ID" to 2, "PARAMS_NEED_TITLEBAR" to false)) { AppRouter.nextWeb(it, "exam-1", 2) },
            Route("nextClassPractice", ClassPracticeAct::class.java, emptyMap()) { AppRouter.nextClassPractice(it) },
            Route("nextWeakKnowledgePoints", WeakKnowledgePointsAct::class.java, mapOf<String, Any?>("KEY_EXAM_ID" to "exam-1")) { AppRouter.nextWeakKnowledgePoints(it, "exam-1") },
            Route("nextChooseZYJ", ChooseZYJActivity::class.java, emptyMap()) { AppRouter.nextChooseZYJ(it) },
            Route("nextChooseTextbookCatalog", ChooseTextbookCatalogAct::class.java, mapOf<String, Any?>("KeyTextbookParams" to catalog)) { AppRouter.nextChooseTextbookCatalog(it, catalog) },
        )
        /**
         * Every route starts from this one activity, whose shadow records each started intent.
         */
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (route in routes) {
            route.go(caller)
            // Taking the next started intent removes it from the shadow's queue, so each route
            // reads only its own.
            val intent = shadowOf(caller).nextStartedActivity
            assertEquals(route.name, route.target.name, intent.component?.className)
            // resolveActivity returns null for a screen the manifest does not declare.
            assertNotNull("${route.name}: not declared", caller.packageManager.resolveActivity(intent, 0))
            for ((key, value) in route.extras) {
                // A missing key reads as null here.
                assertEquals("${route.name}: $key", value, intent.extras?.get(key))
            }
            if (route.target == ReDoQuestionActivity::class.java) {
                // Set equality catches both missing and extra keys.
                assertEquals(route.name, redoKeys.toSet(), intent.extras!!.keySet())
            }
        }
    }
}
