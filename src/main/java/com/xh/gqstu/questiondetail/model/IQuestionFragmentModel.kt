/*
 * Declares what a question fragment needs from its model: saving a changed collected question and
 * updating category tags for a list of question ids, with the result reported through an API
 * listener.
 */
package com.xh.gqstu.questiondetail.model

import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.tagsclassifications.ui.dialog.CacheTagBean

interface IQuestionFragmentModel {

    /**
     * A null question is ignored.
     */
    fun updateCollectQuestion(curCollectQuestion: CollectQuestion?)

    //更新分类标签
    fun updateCategoryType(subjectId: Int, questionIdList: MutableList<String>, tagBean: CacheTagBean, listener: AbstractOnApiListener<String>)

}
