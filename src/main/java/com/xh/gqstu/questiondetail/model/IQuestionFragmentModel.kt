package com.xh.gqstu.questiondetail.model

import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.tagsclassifications.ui.dialog.CacheTagBean

interface IQuestionFragmentModel {

    /**
     * Every argument is nullable, so implementations must accept a null question, id list, tag or
     * listener.
     */
    fun updateCollectQuestion(curCollectQuestion: CollectQuestion?)

    //更新分类标签
    fun updateCategoryType(subjectId: Int, questionIdList: List<String>?, tagBean: CacheTagBean?, listener: AbstractOnApiListener<String>?)

}
