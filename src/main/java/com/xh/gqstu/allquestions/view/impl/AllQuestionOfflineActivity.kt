/*
 * Shows one offline question of a mixed list of offline and online questions, passed in the
 * intent, and moves through that list. onCreate copies the list, the current question id, the
 * subject id and the control data into the shared helper before the base screen is created.
 * Previous and next scan from the helper's current index in one direction and skip items that
 * cannot be opened. An openable offline question is reloaded on this screen. An openable online
 * question is put in the memory cache and handed to AllQuestionOnlineActivity with the same list
 * extras, and this screen then finishes.
 */
package com.xh.gqstu.allquestions.view.impl

import android.content.Intent
import android.os.Bundle
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.response.AllQuestionDto
import com.xh.common.util.CacheHelper
import com.xh.gqstu.allquestions.presenter.AllQuestionDetailHelper
import com.xh.gqstu.collectedquestions.const_.CollectWrongQuestionConst
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.offline.OfflineQuestionDetailActivity
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean

/**
 * Offline question detail inside the "all questions" list: previous / next move through the mixed
 * list ("items"), staying here for offline questions and handing online ones to
 * AllQuestionOnlineActivity.
 */
class AllQuestionOfflineActivity : OfflineQuestionDetailActivity() {
    /**
     * The state that step and enterOnline read and update: the list, the current question id, the
     * subject id and the control data.
     */
    private val mHelper = AllQuestionDetailHelper(this)

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // If an extra is missing or has another type, the exception is only printed, and the
        // extras after it are not read. The base onCreate still runs.
        try {
            mHelper.items = intent.getSerializableExtra("items") as ArrayList<AllQuestionDto>
            mHelper.curQuestionId = intent.getStringExtra("curQuestionId")
            mHelper.subjectId = intent.getIntExtra("subjectId", -1)
            // The nullable cast lets the control data be absent.
            mHelper.controlData = intent.getSerializableExtra("controlData") as HashMap<String, List<Int>>?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
    }

    override fun enterLast() {
        step(-1)
    }

    override fun enterNext() {
        step(1)
    }

    /** Goes to the nearest item in the direction that can be opened. */
    private fun step(direction: Int) {
        val items = mHelper.items
        // An empty list means there is no mixed list to walk, so the base screen's own previous
        // and next are used.
        if (items.isEmpty()) {
            // Opened without the list: the offline list's own order.
            if (direction < 0) super.enterLast() else super.enterNext()
            return
        }
        // Example: with curIndex 3 and direction -1, indices 2, 1 and 0 are tried in turn. The
        // loop stops at -1, where no item was openable.
        var index = mHelper.curIndex + direction
        while (index in items.indices) {
            val item = items[index]
            // An offline item opens when its stored question has examineStatus 1, or has
            // examineStatus 0 while the list fragment allows review. A question that is not stored
            // locally is skipped.
            if (item.offlineFlag == 1) {
                val question = OffLineQuestionHelper.getOffLineQuestion(item.questionId)
                if (question != null && (question.examineStatus == 1
                            || (question.examineStatus == 0 && OffLineQuestionListFragment.canLookReview()))) {
                    // The current question is saved before the id and the questionId extra change,
                    // so refreshData reloads the new question and nothing is lost.
                    onSaveData()
                    mHelper.curQuestionId = item.questionId
                    intent.putExtra("questionId", item.questionId)
                    refreshData()
                    return
                }
            } else {
                val question = mHelper.queryCollectQuestionById(item.questionId)
                // An online item opens only when its question is in the collect table and its bean
                // allows the detail view.
                if (question != null && mHelper.initQuestionBean(question).isCheckDetailEnable) {
                    mHelper.curQuestionId = item.questionId
                    enterOnline(question)
                    return
                }
            }
            index += direction
        }
        // No openable item was found in this direction, so the user is told this is the first or
        // the last question.
        ToastUtils.showToast(if (direction < 0) "已经是第一题了" else "已经是最后一题了")
    }

    private fun enterOnline(question: CollectQuestion) {
        val bean = mHelper.initQuestionBean(question)
        val data = QuestionDetailData(bean.questionId, bean.hasMicroLecture, bean.isCloseAnswer, question.lastRepeatLearnTime)
        // The cache key carries the detail data, and realIndex is taken after curQuestionId was
        // switched to the target.
        data.realIndex = mHelper.curIndex
        data.subjectId = mHelper.subjectId ?: 0
        val key = CacheHelper.getInstance().generateKey()
        CacheHelper.getInstance().addDataToMemory(key, arrayListOf(data))
        // Redo is offered for the online questions whose answers may be seen.
        val redoList = ArrayList<ReDoQuestionBean>()
        // questionIndex counts within the filtered list. If three online questions pass the
        // filter, they get 1, 2 and 3 whatever their places in items. The scene falls back to 1
        // when there is no collect question.
        mHelper.getOnlineAllQuestionBeans().filter { it.isCheckDetailEnable && it.forbidCheckAnswerReason.isNullOrEmpty() }
            .forEachIndexed { i, online ->
                redoList.add(ReDoQuestionBean().also {
                    it.questionId = online.questionId
                    it.questionIndex = i + 1
                    it.scene = online.collectQuestion?.scene ?: 1
                })
            }
        val intent = Intent(this, AllQuestionOnlineActivity::class.java)
        intent.putExtra("question_detail_show_data_key", key)
        intent.putExtra("KEY_SUBJECT_ID", mHelper.subjectId ?: 0)
        intent.putExtra(CollectWrongQuestionConst.REANSWER_QUESTION_LIST, redoList)
        // These extras match the ones onCreate reads, so the online screen can go on stepping
        // through the same list.
        intent.putExtra("items", mHelper.items)
        intent.putExtra("curQuestionId", mHelper.curQuestionId)
        intent.putExtra("subjectId", mHelper.subjectId ?: 0)
        intent.putExtra("controlData", mHelper.controlData)
        startActivity(intent)
        // Finishing here means switching between offline and online screens replaces this screen
        // instead of stacking a new one.
        finish()
    }
}
