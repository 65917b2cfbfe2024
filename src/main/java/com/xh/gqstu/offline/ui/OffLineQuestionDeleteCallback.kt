/*
 * When the user confirms the dialog, asks the fragment's presenter to delete the one offline
 * question this callback was built with, passed as a one-element list.
 */
package com.xh.gqstu.offline.ui

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.widget.DialogCallback

import kotlin.collections.arrayListOf

class OffLineQuestionDeleteCallback(private val fragment: OffLineQuestionListFragment, private val offLineQuestion: OffLineQuestion) : DialogCallback {
    override fun onConfirm() {
        AppMethodBeat.i(805);
        fragment.presenter.deleteCollectQuestions(arrayListOf(offLineQuestion))
        AppMethodBeat.o(805);
    }

}
