/*
 * Declares the data operations behind the all-questions screen. It covers paged loading of online
 * and offline questions through callbacks, and deleting collected and offline questions both from
 * the local tables and through API listeners. It also covers refreshing both lists, retagging,
 * keeping the display mode, downloading answer and listening files, caching bitmaps as files, and
 * turning stored CollectQuestion rows into display beans. Calls that go to the server report
 * through listener or callback objects, while local lookups return their results directly.
 */
package com.xh.gqstu.allquestions.model

import android.graphics.Bitmap
import com.xh.common.bean.QuestionBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.response.AllQuestionDto
import com.xh.gqstu.allquestions.model.impl.AllQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.main.view.condition.SortManagerSelector
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean

/**
 * Desc  全部题目
 */
interface IAllQuestionModel {
    /**
     * Results arrive through the DataCallback, not a return value. Both the selection filters and
     * the sort selector may be null.
     */
    fun queryQuestions(
        isStaggerMode: Boolean, pageIndex: Int, selectionsBean: SelectionsBean?,
        sortManagerSelector: SortManagerSelector?, dataCallback: AllQuestionModel.DataCallback
    )

    fun queryCollectQuestionsByKnowledges(selectionsBean: SelectionsBean?): List<CollectQuestion>?

    fun deleteDbCollectQuestions(selectedQuestions: List<CollectQuestion>)

    fun deleteDbOfflineQuestions(dataList: List<OffLineQuestion>)

    /**
     * Online and offline question ids travel in separate lists within one call, and the outcome
     * comes back as a String through the API listener.
     */
    fun deleteCollectQuestions(
        onlineQuestionIds: List<String>,
        offlineQuestionIds: List<String>,
        listener: AbstractOnApiListener<String>
    )

    fun deleteOfflineQuestions(selectedQuestions: List<String>, listener: AbstractOnApiListener<String>)

    fun queryQuestionsOfIdList(questionIdList: List<String>): Map<String, CollectQuestion>

    fun queryCollectQuestionsByIds(ids: List<String>): List<CollectQuestion>

    fun updateOfflineQuestions(listener: AbstractOnApiListener<List<OffLineQuestion>>)

    /**
     * When a caller omits time, the implementation receives -1L.
     */
    fun updateCollectQuestions(listener: AbstractOnApiListener<List<CollectQuestion>>, time: Long = -1L)

    /**
     * Both id lists are given the tag from cacheTagBean. The listener is nullable, so a caller may
     * ignore the result.
     */
    fun updateCategoryType(
        onlineQuestionIdList: List<String>,
        offlineQuestionIdList: List<String>,
        cacheTagBean: CacheTagBean,
        abstractOnApiListener: AbstractOnApiListener<String>?
    )


    fun getAllQuestionDto(): ArrayList<AllQuestionDto>

    /**
     * true means the staggered layout, the same flag that saveDisplayMode takes.
     */
    fun getDisplayMode(): Boolean

    fun saveDisplayMode(staggerMode: Boolean)

    fun getSubjectName(): String?

    fun refreshData()

    fun downloadAnswerFiles(
        dataList: List<CollectedQuestionBean>,
        listener: ResourceDownloadManager.ResourceDownloadListener
    )

    fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadManager.ResourceDownloadListener?)

    fun queryQuestionById(questionId: String?, collectQuestion: CollectedQuestionBean)

    fun getSonQuestionAnswerMap(questionAnswer: AnswerDtoBean?): HashMap<String, AnswerDtoBean>

    fun saveBitmapAsFile(bitmapFileName: String, bitmap: Bitmap): String?

    fun getLocalQuestionImagePath(bitmapFileName: String): String?

    fun buildQtQuestionListOfTiled(collectQuestion: CollectQuestion): List<QTQuestion>

    fun getQTSonQuestionList(sonQuestionIds: String): List<CollectedQuestionBean>?

    fun initQuestionBeanList(
        list: List<CollectQuestion>,
        staggerMode: Boolean
    ): ArrayList<CollectedQuestionBean>

    fun getChildTypeLayoutQuestion(questionIds: List<String>, sceneType: Int): Map<String, QuestionBean>

    /**
     * Has the same shape as AllQuestionDetailHelper.controlData, integer code lists keyed by
     * question id, and may return null.
     */
    fun getControlData(): MutableMap<String, List<Int>>?

    fun deleteOnline(catalogId: String, tabSortType: TabSortEnum)

    fun deleteOffline(catalogId: String, tabSortType: TabSortEnum)
    /**
     * Offline counterpart of queryQuestions: it takes OfflineSelectionsBean filters and answers
     * through OfflineDataCallBack.
     */
    fun getDataByPageNum(
        selectionsBean: OffLineSelectionsBean?,
        pageIndex: Int,
        dataCallBack: AllQuestionModel.OfflineDataCallBack
    )
}
