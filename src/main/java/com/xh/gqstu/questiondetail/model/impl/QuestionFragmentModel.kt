/*
 * Builds a category-update request from a cached tag and a list of question IDs and sends it
 * through the shared network API factory, and saves a collected question through the local
 * database helper.
 */
package com.xh.gqstu.questiondetail.model.impl

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.CategoryUpdateRequest
import com.xh.gqstu.questiondetail.model.IQuestionFragmentModel
import com.xh.tagsclassifications.ui.dialog.CacheTagBean

class QuestionFragmentModel : IQuestionFragmentModel {
    override fun updateCategoryType(
        subjectId: Int,
        questionIdList: MutableList<String>, //要更新的分类的所有题目ID集合
        tagBean: CacheTagBean,
        listener: AbstractOnApiListener<String>
    ) {
        AppMethodBeat.i(3841)
        // The tag supplies its sort ID, mastery, its own subject ID and wrong reasons, while the
        // method's subjectId parameter goes in separately after the question IDs, so the two
        // subject values can differ.
        val categoryUpdateRequest = CategoryUpdateRequest(
            tagBean.sortId, tagBean.mastery,
            tagBean.subjectId, tagBean.wrongReasonList,
            questionIdList, subjectId,
            2
        )
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryType(
            categoryUpdateRequest,
            listener
        )
        AppMethodBeat.o(3841)
    }

    override fun updateCollectQuestion(curCollectQuestion: CollectQuestion?) {
        AppMethodBeat.i(3846)
        // A null question is skipped, but AppMethodBeat.o still runs before the return, so every
        // AppMethodBeat.i in this method is matched by an o.
        if (curCollectQuestion == null) {
            AppMethodBeat.o(3846)
            return
        }
        CollectionQuestionHelper.insertOrUpdate(curCollectQuestion)
        AppMethodBeat.o(3846)
    }

}
