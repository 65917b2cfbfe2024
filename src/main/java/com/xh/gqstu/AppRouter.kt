/*
 * Each function builds an explicit Intent for one screen, puts its arguments in as extras under
 * string keys, and starts that screen from the given Context. The object holds no state of its
 * own; only nextWeb reads outside values, from MMKV and UserManager, to build its URL.
 * nextRedoQuestion is the hub for the answering screen. Both nextRecommendDoQuestion overloads and
 * nextRedoQuestionForTest turn their input into a list of ReDoQuestionBean and hand it to
 * nextRedoQuestion, which logs the list before launching. The key strings are the only contract
 * with each target screen, so a key or value type changed here must be changed where the extra is
 * read.
 */
package com.xh.gqstu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.xh.common.manager.LocalLogManager
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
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
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.offline.MultiPictureActivity
import com.xh.gqstu.offline.OfflineQuestionDetailActivity
import com.xh.gqstu.questionview.look.LookQuestionActivity
import com.xh.gqstu.redoquestion.ReDoQuestionActivity
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.textbook.bean.TextbookCatalogBean
import com.xh.gqstu.textbook.ui.ChooseTextbookCatalogAct
import kotlin.jvm.JvmStatic

/**
 * 页面路由
 *
 */
object AppRouter {

    /**
     * 笔记
     * */
    fun nextQuestionNote(
        context: Context,
        url: String,
        questionId: String,
    ) {
        // A missing or misspelled key is not an error on the reading side: getStringExtra just
        // returns null, so a key changed here must also be changed in QuestionNoteActivity.
        val intent = Intent(context, QuestionNoteActivity::class.java)
        intent.putExtra("KEY_NOTE_URL", url)
        intent.putExtra("KEY_QUESTION_ID", questionId)
        context.startActivity(intent)
    }

    /**
     * 查看原题
     * */
    fun nextLookQuestion(
        context: Context,
        questionId: String,
    ) {
        val intent = Intent(context, LookQuestionActivity::class.java)
        intent.putExtra("KEY_QUESTION_ID", questionId)
        context.startActivity(intent)
    }

    /**
     * 做题页
     * */
    fun nextRedoQuestion(
        context: Context,
        subjectId: Int,
        list: ArrayList<ReDoQuestionBean>,
        index: Int,
        exerciseId: Long = -1,
        questionId: String? = null,
        showNext: Boolean = true,
    ) {
        // Gson serializes the whole list, including any nested child lists, into the local
        // question log before launch, so the logging cost grows with list size.
        LocalLogManager.getInstance().doQuestionLog("list=" + Gson().toJson(list))
        LocalLogManager.getInstance().doQuestionLog("index=$index")
        val intent = Intent(context, ReDoQuestionActivity::class.java)
        // ArrayList is Serializable, so this resolves to the putExtra(String, Serializable)
        // overload; every ReDoQuestionBean in it must be serializable at runtime or the launch
        // fails.
        intent.putExtra("KEY_QUESTION_LIST", list)
        intent.putExtra("KEY_QUESTION_INDEX", index)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        // The default of -1 is passed through unchanged when the caller has no exercise, so the
        // receiver sees -1 rather than a missing extra.
        intent.putExtra("KEY_EXERCISE_ID", exerciseId)
        // A null questionId is stored as a null extra; nextRecommendDoQuestion's parent-id
        // overload always ends up here with null.
        intent.putExtra("KEY_QUESTION_ID", questionId)
        intent.putExtra("KEY_SHOW_NEXT", showNext)
        context.startActivity(intent)
    }

    /**
     * 字体设置页
     * */
    fun nextFontSetting(
        context: Context,
        questionId: String,
    ) {
        val intent = Intent(context, FontSizeSettingActivity::class.java)
        intent.putExtra("KEY_QUESTION_ID", questionId)
        context.startActivity(intent)
    }

    /**
     * 离线做题详情
     * */
    fun nextOfflineQuestionDetail(
        context: Context,
        questionId: String,
        selectionsBean: OffLineSelectionsBean?,
        reAnswer: Boolean? = false,
    ) {
        val intent = Intent(context, OfflineQuestionDetailActivity::class.java)
        // These keys use plain field names, unlike the KEY_ prefix used elsewhere in this object.
        // selectionsBean may be null and is stored as such.
        intent.putExtra("questionId", questionId)
        intent.putExtra("selectionsBean", selectionsBean)
        intent.putExtra("reAnswer", reAnswer)
        context.startActivity(intent)
    }

    /**
     * 已离线列表
     * */
    fun nextExportedOffline(
        context: Context,
    ) {
        val intent = Intent(context, ExportedOfflineActivity::class.java)
        context.startActivity(intent)
    }

    fun nextMultiPictureTest(
        context: Context,
    ) {
        val list = ArrayList<String>()
        list.add(Environment.getExternalStorageDirectory().toString() + "/zalnerex/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/1d2b33f2ec7841119068ea95ad29c258.jpg")
        list.add(Environment.getExternalStorageDirectory().toString() + "/zalnerex/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/5e9b6aada9034eee91c223b79fe691ef.jpg")
        list.add(Environment.getExternalStorageDirectory().toString() + "/zalnerex/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/175ade583b56442d9519d7e6b1bd643a.jpg")
        list.add(Environment.getExternalStorageDirectory().toString() + "/zalnerex/2747/filebases/com.xh.gqstu/cache/151612/imagestemp/0e28a1ef4b9b4f93b7c201adc4968b20.jpg")
        nextMultiPicture(context, list)
    }

    /**
     * The paths are handed over as they are under the "images" key; nothing here checks that the
     * files exist.
     */
    fun nextMultiPicture(
        context: Context,
        list: ArrayList<String>,
    ) {
        val intent = Intent(context, MultiPictureActivity::class.java)
        intent.putStringArrayListExtra("images", list)
        context.startActivity(intent)
    }

    fun nextExportPreview(
        context: Context,
        bean: ExportInfoBean,
    ) {
        val intent = Intent(context, ExportPreviewActivity::class.java)
        intent.putExtra("bean", bean)
        context.startActivity(intent)
    }

    fun nextToSubscribeIntroAct(context: Context) {
        context.startActivity(Intent(context, SubscribeIntroAct::class.java))
    }

    fun nextRedoQuestionForTest(
        context: Context,
        list: ArrayList<QuestionDetailData>,
        index: Int,
    ) {
        // Each QuestionDetailData becomes one parent entry carrying its questionId and realIndex.
        // The list is then launched through nextRedoQuestion with subject 2 and the remaining
        // defaults.
        val questionList = ArrayList<ReDoQuestionBean>()
        for (bean in list) {
            val question = ReDoQuestionBean()
            question.questionId = bean.questionId
            question.questionIndex = bean.realIndex
            val sonList = ArrayList<ReDoQuestionBean>()
            val son = ReDoQuestionBean()
            son.questionId = "5ae13bbbadf6460b83262abb"
            val son1 = ReDoQuestionBean()
            son1.questionId = "5ae13bbaadf6460b83262ab8"
            sonList.add(son)
            sonList.add(son1)
            question.sonQuestionData = sonList
            questionList.add(question)
        }
        nextRedoQuestion(
            context,
            2,
            questionList,
            index
        )
    }

    @JvmStatic
    fun nextIntegralDetail(
        context: Context, id: String,
    ) {
        val intent = Intent(context, IntegralDetailActivity::class.java)
        intent.putExtra("id", id)
        context.startActivity(intent)
    }

    /**
     * 推荐题做题跳转
     * @param subjectId 科目
     * @param isFinish 是否finish当前页面
     * @param questionIndex 题目序号
     * @param isRecommend 是否递增index
     * */
    fun nextRecommendDoQuestion(
        context: Context,
        data: RecommendResponse,
        subjectId: Int,
        qId: String?,
        isFinish: Boolean = false,
        isRecommend: Boolean = false,
        questionIndex: Int = 1,
    ) {
        val list = ArrayList<ReDoQuestionBean>()
        // With isRecommend=true and questionIndex=3 the entries get index 4. With
        // isRecommend=false they get 1, whatever questionIndex is.
        var index = if (isRecommend) questionIndex + 1 else 1
        for (bean in data.questions) {
            val parent = ReDoQuestionBean()
            parent.parentQuestionId = bean.parentQuestionId
            parent.questionId = bean.questionId
            parent.questionIndex = index
            // Entries from this overload are tagged with scene 3, while the parent-id overload
            // below uses scene 2, so the answering screen can tell the two entry paths apart.
            parent.scene = 3
            list.add(parent)
        }
        Log.e("TAG", "副题推送跳转做题,exerciseId=${data.exerciseId}")
        // The answering screen opens at position 0 of the built list, and qId is forwarded as its
        // KEY_QUESTION_ID.
        nextRedoQuestion(context, subjectId, list, 0, data.exerciseId, qId)
        // The finish comes after startActivity, so the new screen is already requested. If the
        // context is not an Activity, isFinish has no effect.
        if (isFinish && context is Activity) {
            context.finish()
        }
    }

    /**
     * 推荐题做题跳转（父题id）
     * @param subjectId 科目
     * @param isFinish 是否finish当前页面
     * @param questionIndex 题目序号
     * @param isRecommend 是否递增index
     * */
    fun nextRecommendDoQuestion(
        context: Context,
        data: RecommendResponse,
        subjectId: Int,
        isFinish: Boolean = false,
        isRecommend: Boolean = false,
        questionIndex: Int = 1,
    ) {
        val list = ArrayList<ReDoQuestionBean>()
        // This uses the same index rule as the overload above: questionIndex + 1 when
        // recommending, otherwise 1.
        val index = if (isRecommend) questionIndex + 1 else 1
        val parent = ReDoQuestionBean()
        // Only one entry is ever built. When questions is null or empty, the first id in
        // questionIds is used with no parent id. Otherwise only questions[0] is used and any later
        // questions are ignored.
        if(data.questions.isNullOrEmpty()){
            parent.questionId = data.questionIds[0]
        }else{
            parent.parentQuestionId = data.questions[0].parentQuestionId
            parent.questionId = data.questions[0].questionId
        }
        parent.questionIndex = index
        parent.scene = 2
        list.add(parent)
        Log.e("TAG", "副题推送跳转做题,exerciseId=${data.exerciseId}")
        // No question id is passed, so the answering screen receives null for KEY_QUESTION_ID.
        nextRedoQuestion(context, subjectId, list, 0, data.exerciseId)
        if (isFinish && context is Activity) {
            context.finish()
        }
    }

    /**
     * 试卷解析
     * @param examId 试卷id
     * @param name 试卷名称
     * */
    fun nextExamDetail(
        context: Context,
        examId: String,
        name: String,
        subjectId: Int,
        dataSource: Int,
    ) {
        val intent = Intent(context, ExamDetailActivity::class.java)
        // examId goes in here as a String under KEY_EXERCISE_ID, while nextRedoQuestion stores a
        // Long under the same key; each receiver must read the type its own caller wrote.
        // nextQuestionList sets the same four extras.
        intent.putExtra("KEY_EXERCISE_ID", examId)
        intent.putExtra("KEY_EXERCISE_NAME", name)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        intent.putExtra("KEY_SOURCE", dataSource)
        context.startActivity(intent)
    }

    /**
     * 订正页
     * @param bean 订正页参数
     * */
    fun nextCheckError(
        context: Context,
        bean: WorkSaveRequest,
    ) {
        val intent = Intent(context, CheckErrorActivity::class.java)
        intent.putExtra("KEY_BEAN", bean)
        context.startActivity(intent)
    }

    /**
     * 错题列表页
     * @param examId 试卷id
     * @param name 试卷名称
     * */
    fun nextQuestionList(
        context: Context,
        examId: String,
        name: String,
        subjectId: Int,
        dataSource: Int,
    ) {
        val intent = Intent(context, QuestionListActivity::class.java)
        intent.putExtra("KEY_EXERCISE_ID", examId)
        intent.putExtra("KEY_EXERCISE_NAME", name)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        intent.putExtra("KEY_SOURCE", dataSource)
        context.startActivity(intent)
    }

    /**
     * 学情跳转
     * @param examId 试卷id
     * */
    fun nextWeb(
        context: Context,
        examId: String,
        subjectId: Int,
    ) {
        // The student id is read at call time, so the URL reflects whichever user UserManager
        // holds at that moment.
        val longUserId = UserManager.getInstance().longUserId
        val intent = Intent(context, WebViewActivity::class.java)
        var url = MmkvUtils.getValueByKey("KEY_URL")
        // The stored KEY_URL takes priority. The built-in address is used only when the stored
        // value is null or blank.
        if (url.isNullOrBlank()) url = "http://report.example/studyReport/index.html#/child"
        // For example, a stored url "U", examId "E" and user id 7 give "U?paperId=E&&studentId=7".
        intent.putExtra("PARAMS_URL", "$url?paperId=$examId&&studentId=$longUserId")
        // The title is empty and the title bar is turned off, so the web page supplies its own
        // header.
        intent.putExtra("PARAMS_TITLE", "")
        intent.putExtra("PARAMS_NEED_TITLEBAR", false)
        intent.putExtra("KEY_SUBJECT_ID", subjectId)
        context.startActivity(intent)
    }

    /**
     * 课堂练习
     * */
    @JvmStatic
    fun nextClassPractice(
        context: Context,
    ) {
        val intent = Intent(context, ClassPracticeAct::class.java)
        context.startActivity(intent)
    }

    /**
     * 薄弱知识点
     * */
    @JvmStatic
    fun nextWeakKnowledgePoints(
        context: Context, examId: String,
    ) {
        val intent = Intent(context, WeakKnowledgePointsAct::class.java)
        // This screen reads the exam id under KEY_EXAM_ID, not the KEY_EXERCISE_ID key used by the
        // exam detail and list screens.
        intent.putExtra("KEY_EXAM_ID", examId)
        context.startActivity(intent)
    }

    /**
     * 专有教材
     * */
    @JvmStatic
    fun nextChooseZYJ(
        context: Context,
    ) {
        val intent = Intent(context, ChooseZYJActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * 专有教材目录
     * */
    @JvmStatic
    fun nextChooseTextbookCatalog(
        context: Context, textbookBean: TextbookCatalogBean,
    ) {
        val intent = Intent(context, ChooseTextbookCatalogAct::class.java)
        // The whole TextbookCatalogBean goes in under "KeyTextbookParams"; it must be Parcelable
        // or Serializable for putExtra to accept it.
        intent.putExtra("KeyTextbookParams", textbookBean)
        context.startActivity(intent)
    }
}
