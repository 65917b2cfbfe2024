package com.xh.gqstu.textbook

import android.app.Activity
import com.google.gson.Gson
import com.xh.common.bean.CatalogLevelBean
import com.xh.common.bean.ChooseTextbookBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.AllRelationBean
import com.xh.common.databaseapi.table.DictionaryBean
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.response.ConfigResponse
import com.xh.common.networkapi.response.SchoolTerm
import com.xh.common.networkapi.response.TextbookCatalogListResp
import com.xh.gqstu.AppRouter
import com.xh.gqstu.textbook.bean.TextbookCatalogBean

/**
 * The stage / grade / textbook relations, the student's textbook choice per subject, and the way
 * into the catalogue picker.
 */
object TextbookCatalogHelper {
    private val gson = Gson()

    private fun chooseKey(subjectId: Int) = "KEY_CHOOSE_TEXTBOOK_${UserManager.getInstance().userId}_$subjectId"

    /** The textbook the student last chose for the subject, or null. */
    @JvmStatic
    fun readChooseTextbookData(subjectId: Int): ChooseTextbookBean? {
        val json = MmkvUtils.getValueByKey(chooseKey(subjectId))
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, ChooseTextbookBean::class.java)
        } catch (e: RuntimeException) {
            null
        }
    }

    @JvmStatic
    fun saveChooseTextbookData(bean: ChooseTextbookBean) {
        MmkvUtils.updateValueByKey(chooseKey(bean.subject), gson.toJson(bean))
    }

    /**
     * The choice completed from the relations table: a known grade and textbook keep theirs, else
     * the first grade of the stage (the subject's first stage when none is set) and its first
     * textbook. Names come from the table. Without relations the bean is returned as it is.
     */
    @JvmStatic
    fun getDefaultChooseTextbook(bean: ChooseTextbookBean): ChooseTextbookBean {
        val subject = bean.subject
        var relation: AllRelationBean? = if (bean.gradeId > 0 && bean.textbookId > 0)
            DictionaryHelper.getGradeAndTextbookData(subject, bean.gradeId, bean.textbookId) else null
        if (relation == null) {
            val stageId = if (bean.stageId > 0) bean.stageId
            else DictionaryHelper.getStageList(subject).firstOrNull()?.stageId ?: return bean
            val grades = DictionaryHelper.getGradeList(stageId, subject)
            val grade = grades.firstOrNull { it.gradeId == bean.gradeId } ?: grades.firstOrNull() ?: return bean
            relation = DictionaryHelper.getTextbookList(stageId, subject, grade.gradeId).firstOrNull() ?: return bean
        }
        return bean.copy(stageId = relation.stageId, stageName = relation.stageName, gradeId = relation.gradeId,
            gradeName = relation.gradeName, textbookId = relation.textVersionId, textbookName = relation.textVersionName)
    }

    /** Opens the catalogue picker that links the questions of [bean] to a chapter. */
    @JvmStatic
    fun toChooseTextbookView(activity: Activity, bean: TextbookCatalogBean) {
        AppRouter.nextChooseTextbookCatalog(activity, bean)
    }

    /**
     * Fills the relations table from the config's textbook versions (stage, grade, subject,
     * version), named from the dictionaries; a grade without a dictionary name takes its term's name.
     */
    @JvmStatic
    fun handleTextbookData(
        terms: List<SchoolTerm>?,
        versions: List<ConfigResponse.TextBookVersionCompareDto>?,
        dictionaries: List<DictionaryBean>?
    ) {
        fun name(paramType: String, id: Int) =
            dictionaries?.firstOrNull { it.paramType == paramType && it.id == id }?.name
        val relations = versions.orEmpty().map { dto ->
            AllRelationBean().apply {
                stageId = dto.stage
                stageName = name("stage", dto.stage)
                subjectId = dto.subjectId
                subjectName = name(DictionaryHelper.PARAM_TYPE_SUBJECT, dto.subjectId)
                gradeId = dto.grade
                gradeName = name("grade", dto.grade) ?: terms?.firstOrNull { it.termId == dto.grade }?.termName
                textVersionId = dto.textBookVersion
                textVersionName = name("textBookVersion", dto.textBookVersion)
            }
        }
        DictionaryHelper.saveAllRelationList(relations)
    }

    /** The catalogue nodes of a textbook as the catalogue tab lists them. */
    @JvmStatic
    fun convertCatalogLevel(resp: TextbookCatalogListResp?): List<CatalogLevelBean>? = resp?.catalogCoachDto

    /** "grade textbook  chapter" of a question linked to a chapter; null when it is not linked. */
    @JvmStatic
    fun getTextbookAndCatalogText(subjectId: Int, grade: Int, textBookVersion: Int, catalogName: String?): String? {
        if (catalogName.isNullOrEmpty()) return null
        val relation = DictionaryHelper.getGradeAndTextbookData(subjectId, grade, textBookVersion)
        val book = listOfNotNull(relation?.gradeName, relation?.textVersionName).joinToString(" ")
        return if (book.isEmpty()) catalogName else "$book  $catalogName"
    }
}
