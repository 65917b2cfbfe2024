/*
 * Declares the data operations behind the collected-wrong-question screens. These cover syncing
 * the collected list, paged and filtered queries, counts, deletion on the server and in the local
 * database, and combined-question child lookups. It also covers downloads of audio and answer
 * resources, saving bitmaps as local files and retagging questions. Some calls return results
 * directly, while others report through an API listener, a download listener or a DataCallback.
 * queryQuestions names the implementing class's DataCallback type, so the interface is tied to
 * CollectedWrongQuestionModel.
 */
package com.xh.gqstu.collectedquestions.model

import android.graphics.Bitmap

import com.xh.common.bean.QuestionBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean

interface ICollectedWrongQuestionModel {

    /**
     * 更新收藏的错题列表
     */
    fun updateCollectQuestions(listener: AbstractOnApiListener<List<CollectQuestion>>)

    /**
     * Read back together with saveDisplayMode, whose flag is named staggerMode.
     */
    fun getDisplayMode(): Boolean

    fun saveDisplayMode(staggerMode: Boolean)

    /**
     * Returns nothing directly: the page for pageIndex under the given selections is delivered
     * through dataCallback. A null selectionsBean is accepted.
     */
    fun queryQuestions(isStaggerMode: Boolean, pageIndex: Int,
                       selectionsBean: SelectionsBean?, dataCallback: CollectedWrongQuestionModel.DataCallback)

    /**
     * 获取本地的题干信息
     */
    fun queryQuestionById(questionId: String?, collectQuestion: CollectedQuestionBean)

    /**
     * Returns a map keyed by question id, so duplicate ids in the input collapse to one entry.
     */
    fun queryQuestionsOfIdList(questionIdList: List<String>): Map<String, CollectQuestion>

    /**
     * 条件变化，查询符合条件的收藏错题的数量
     */
    fun queryNumber(catalogId: String, selectionsBean: SelectionsBean?): Int

    /**
     * Counts by tab sort type instead of by filter selections.
     */
    fun queryNumber(catalogId: String, tabSortType: TabSortEnum): Int

    /**
     * 从后台删除被选择的收藏错题
     */
    fun deleteCollectQuestions(selectedQuestions: List<String>, listener: AbstractOnApiListener<String>)

    /**
     * 从数据库删除被选择的收藏错题
     */
    fun deleteDbCollectQuestions(selectedQuestions: List<CollectQuestion>)

    /**
     * 获取学科名称
     */
    fun getSubjectName(): String?

    /**
     * 组合题的题干构成以及解析情况
     */
    fun getChildTypeLayoutQuestion(questionIds: List<String>, sceneType: Int): Map<String, QuestionBean>

    /**
     * 组合题更新子题.
     */
    fun getQTSonQuestionList(sonQuestionIds: String): List<CollectedQuestionBean>

    /**
     * 下载录音文件
     */
    fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadManager.ResourceDownloadListener)

    /**
     * 下载答案资源文件
     */
    fun downloadAnswerFiles(dataList: List<CollectedQuestionBean>, listener: ResourceDownloadManager.ResourceDownloadListener)

    /**
     * Returns the saved file path, or null when no path is produced.
     */
    fun saveBitmapAsFile(bitmapFileName: String, bitmap: Bitmap): String?

    /**
     * 构建平铺模式的子题列表
     */
    fun buildQtQuestionListOfTiled(collectQuestion: CollectQuestion): MutableList<QTQuestion>

    /**
     * 组合题获取子题作答
     */
    fun getSonQuestionAnswerMap(questionAnswer: AnswerDtoBean?): HashMap<String, AnswerDtoBean>

    /**
     * 获取本地图片路径
     */
    fun getLocalQuestionImagePath(bitmapFileName: String): String?

    fun updateCategoryType(onlineQuestionIdList: List<String>, cacheTagBean: CacheTagBean, abstractOnApiListener: AbstractOnApiListener<String>)

}
