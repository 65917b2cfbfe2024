package com.xh.gqstu.offline.contract

import android.content.Intent
import com.xh.android.base.BaseView
import com.xh.common.databaseapi.table.OffLineQuestion

/** The offline question detail screen. */
interface OfflineQuestionDetailView : BaseView {
    /** Reloads the question named by the screen's intent. */
    fun refreshData()

    fun update(question1: OffLineQuestion?)

    fun updateDetail()

    fun updateAnnotation()

    fun setShowCatalogueContent(textStr: String?)

    fun setQuestionIndex(index: Int)

    fun setAddReviewed()

    /** Saves the handwriting and tags before another question is shown. */
    fun onSaveData()

    fun onUpdateCategoryTypeSuccess()

    /** Opens the answer / experience editor for a result. */
    fun goAddition(intent: Intent)
}
