package com.xh.common.utils

import android.app.Activity
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.table.QuestionContent
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.mmkv.MmkvUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionContent
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity

/** Builds question beans and renderable QTQuestions from the cached question contents. */
object QuestionUtils {
    /** QTQuestion scene of plain question-bank display (stem, standard answer, explanation). */
    private const val SCENE_QUESTION_BANK = 0
    private const val CLIENT_TYPE_STUDENT = 0
    /** MMKV key of the question text-size setting (0..4) that the font-size setting saves. */
    const val KEY_TEXT_SIZE_TYPE = "KEY_QUESTION_VIEW_TEXT_SIZE_TYPE"

    /** Question text sizes (sp) and image scales by the font-size setting 0..4. */
    private val TEXT_SIZES_SP = floatArrayOf(16f, 18f, 20f, 22f, 24f)
    private val IMAGE_SCALES = floatArrayOf(1.0f, 1.1f, 1.2f, 1.3f, 1.4f)

    private val gson = Gson()

    /** Copies a cached content row into [target]; [withTags] also copies its knowledge tags. */
    @JvmStatic
    @JvmOverloads
    fun toQuestionBean(content: QuestionContent, target: QuestionBean, withTags: Boolean = false) {
        target.questionId = content.questionId
        target.newQuestionId = content.newQuestionId
        target.parentQuestionId = content.parentQuestionId
        target.questionSystemType = content.questionSystemType
        target.questionUserType = content.questionUserType
        target.layoutType = content.layoutType
        target.sonQuestionIds = content.sonQuestionIds
        target.stemContent = content.content
        target.answerContent = content.answerContent
        target.explainContent = content.explainContent
        target.fileListeningUrl = content.fileListeningUrl
        if (withTags) target.tagRelationBeans = content.nodes
    }

    /** A renderable question of [content] at the saved text size; [results] are the student's results by answer index. */
    @JvmStatic
    fun getQtQuestion(content: QTQuestionContent, results: ArrayList<Any>): QTQuestion {
        val entity = QTQuestionEntity()
        entity.setQuestionContent(content)
        if (results.isNotEmpty()) {
            val sparse = SparseArray<QTResultEntity>()
            results.forEachIndexed { index, result -> if (result is QTResultEntity) sparse.put(index, result) }
            entity.setResultDataSparse(sparse)
        }
        val question = QTQuestion()
        question.setQTQuestionEntity(entity)
        question.setClientType(CLIENT_TYPE_STUDENT)
        val sizes = getTextAndImgSizeByType(null, savedTextSizeType())
        question.textSize = sizes[0].toInt()
        question.imgScale = sizes[1]
        return question
    }

    /** Shows [question] in the question-bank scene. */
    @JvmStatic
    fun setQtQuestionToQuestionBankScene(question: QTQuestion) {
        question.setSceneType(SCENE_QUESTION_BANK)
        question.setClientType(CLIENT_TYPE_STUDENT)
    }

    /**
     * The son questions of [parent] (its sonQuestionIds, read from the cache), with the student's
     * results taken from [answerDto] (a child-layout answer: one AnswerDtoBean per son) if given.
     */
    @JvmStatic
    fun buildSonQuestionList(parent: QuestionBean, answerDto: AnswerDtoBean?): MutableList<QTQuestion> {
        val result = mutableListOf<QTQuestion>()
        val ids = parent.sonQuestionIds?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        if (ids.isNullOrEmpty()) return result
        val sonAnswers = parseList<AnswerDtoBean>(answerDto?.studentAnswer, object : TypeToken<List<AnswerDtoBean>>() {})
        val contents = QuestionContentHelper.queryQuestionContentByIds(ids) ?: return result
        for (id in ids) {
            val content = contents.firstOrNull { it.questionId == id } ?: continue
            val son = QuestionBean()
            toQuestionBean(content, son)
            son.scene = parent.scene
            val replies = parseList<QTResultEntity>(
                sonAnswers.firstOrNull { it.questionId == id }?.studentAnswer,
                object : TypeToken<List<QTResultEntity>>() {})
            result.add(getQtQuestion(son, ArrayList<Any>(replies)))
        }
        return result
    }

    /**
     * The questions of [questionId] from the local cache (filled by QuestionManager first), each
     * with its renderable question and son questions, answers shown.
     */
    @JvmStatic
    fun buildQuestionBeanList(questionId: String): List<QuestionBean> {
        val contents = QuestionContentHelper.queryQuestionContentByIds(listOf(questionId)) ?: return emptyList()
        return contents.mapIndexed { index, content ->
            QuestionBean().also { bean ->
                toQuestionBean(content, bean, true)
                bean.index = index + 1
                bean.questionUserTypeString = DictionaryHelper.queryUserType(bean.questionUserType)?.name
                val list = mutableListOf(getQtQuestion(bean, ArrayList<Any>()))
                list.addAll(buildSonQuestionList(bean, null))
                list.forEach {
                    it.setShowAnswer(true)
                    setQtQuestionToQuestionBankScene(it)
                }
                bean.qtQuestionList = list
            }
        }
    }

    /** Image URLs the student answered with (question-bank answers: stuReply values that are URLs). */
    @JvmStatic
    fun getAnswerUrlFromAnswerDto(answerDto: AnswerDtoBean?): List<String> {
        val urls = ArrayList<String>()
        collectReplyUrls(answerDto?.studentAnswer, urls)
        return urls
    }

    /** The saved font-size setting (0..4), 0 until one is saved. */
    @JvmStatic
    fun savedTextSizeType(): Int = MmkvUtils.getValueByKey(KEY_TEXT_SIZE_TYPE)?.toIntOrNull() ?: 0

    /** [text size in sp, image scale] for the font-size setting [type] (0..4; others are clamped). */
    @JvmStatic
    fun getTextAndImgSizeByType(activity: Activity?, type: Int): FloatArray {
        val level = type.coerceIn(0, TEXT_SIZES_SP.size - 1)
        return floatArrayOf(TEXT_SIZES_SP[level], IMAGE_SCALES[level])
    }

    private fun <T> parseList(json: String?, type: TypeToken<List<T>>): List<T> {
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            gson.fromJson<List<T>>(json, type.type) ?: emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }
    }

    /** Walks a studentAnswer JSON list: result entries carry stuReply, child answers their own studentAnswer. */
    private fun collectReplyUrls(json: String?, urls: MutableList<String>) {
        if (json.isNullOrEmpty()) return
        val root: JsonElement = try {
            JsonParser.parseString(json)
        } catch (e: RuntimeException) {
            return
        }
        if (!root.isJsonArray) return
        for (element in root.asJsonArray) {
            if (!element.isJsonObject) continue
            val obj = element.asJsonObject
            val child = obj.get("studentAnswer")
            if (child != null && child.isJsonPrimitive) {
                collectReplyUrls(child.asString, urls)
                continue
            }
            val reply = obj.get("stuReply")
            if (reply != null && reply.isJsonPrimitive && FileUtils.checkIsUrl(reply.asString)) urls.add(reply.asString)
        }
    }
}
