/*
 * Deletes the given saved online and offline questions through the presenter's model, then tells
 * the presenter's view that deletion succeeded. Both model deletions are called in order before
 * the notification is launched in the caller's scope.
 */
package com.xh.gqstu.allquestions.presenter

import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 删除收藏试题操作
 */
class DeleteCollectQuestionsAction(
    private val presenter: AllQuestionPresenter,
    private val onlineQuestions: List<CollectQuestion>,
    private val offlineQuestions: List<OffLineQuestion>
) {

    fun execute(scope: CoroutineScope) {
        presenter.mModel.deleteDbCollectQuestions(onlineQuestions)
        presenter.mModel.deleteDbOfflineQuestions(offlineQuestions)
        // The callback is launched on Dispatchers.Main so the view is touched on the UI thread,
        // and it is skipped if mView is null.
        scope.launch(Dispatchers.Main) {
            presenter.mView?.onDeleteCollectQuestionsSuccess()
        }
    }
}
