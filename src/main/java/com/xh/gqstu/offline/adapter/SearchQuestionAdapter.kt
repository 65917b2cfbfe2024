/*
 * Binds each search-result QuestionBean to a recycled list item. The type label comes from a
 * dictionary lookup of the bean's user type. The first entry of its question list fills the
 * question view and an optional explanation panel. Its tag relations fill a flow tag view. Every
 * bind resets the scroll position and overwrites what the previous item left in the reused holder.
 */
package com.xh.gqstu.offline.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.adapter.TagAdapter
import com.xh.common.bean.QuestionBean
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.utils.CommonUtils
import com.xh.common.widget.FlowTagView
import com.xh.gqstu.R
import com.xh.questiontype.QTQuestionView

import java.util.ArrayList

class SearchQuestionAdapter : BaseQuickAdapter<QuestionBean, BaseViewHolder>(R.layout.item_search_question, null) {

    override fun convert(holder: BaseViewHolder, item: QuestionBean) {
        AppMethodBeat.i(668)
        val tvType = holder.getView<TextView>(R.id.tv_type)
        val qtQuestionView = holder.getView<QTQuestionView>(R.id.qtQuestionView)
        val tagView = holder.getView<FlowTagView>(R.id.tagView)
        val flExplain = holder.getView<FrameLayout>(R.id.fl_explain)
        val tvExplain = holder.getView<TextView>(R.id.tv_explain)
        val scrollView =holder.getView<NestedScrollView>(R.id.nestedscrollview)
        // Recycled holders keep their last scroll offset, so each bind starts back at the top.
        scrollView.scrollTo(0,0)
        // The value is read unconditionally below, so a new TagAdapter is built on every bind.
        val fbAdapter = lazy { TagAdapter<StudentTagBean>() }
        val questionType = getQuestionTypeString(item)
        // A null label from the dictionary lookup shows as empty text rather than the previous
        // item's type.
        tvType.text = questionType ?:""
        // Only the first question is shown. An empty list makes firstOrNull return null, so the
        // whole chain yields null and the fallback below runs.
        item.qtQuestionList?.run {
            firstOrNull()?.run {
                qtQuestionView.question = this
                val explain = this.getQTQuestionEntity().getQuestionContent().explainContent
                if (explain.isNullOrEmpty()) {
                    flExplain.visibility = View.GONE
                } else {
                    flExplain.visibility = View.VISIBLE
                    CommonUtils.updateExplain(context, tvExplain, explain)
                }
            }
        } ?: run {
            // No question (null or empty list): the recycled view drops the previous item's
            // question and explanation.
            qtQuestionView.question = null
            flExplain.visibility = View.GONE
        }
        val tagList = ArrayList<StudentTagBean>()
        fbAdapter.value.clearAndAddAll(tagList)
        tagView.adapter = fbAdapter.value
        // With null tag relations the view keeps the freshly emptied adapter, so no tags from a
        // recycled item remain.
        item.tagRelationBeans?.run {
            fbAdapter.value.clearAndAddAll(this)
        }
        AppMethodBeat.o(668)
    }


    /**
     * Yields null when the dictionary has no entry for the user type or the entry has no name.
     */
    fun getQuestionTypeString(bean: QuestionBean): String? {
        AppMethodBeat.i(671)
        val questionString=DictionaryHelper.queryUserType(
            bean.questionUserType)?.name
        AppMethodBeat.o(671)
        return questionString
    }
}
