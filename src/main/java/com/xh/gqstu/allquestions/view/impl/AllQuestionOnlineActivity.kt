/*
 * Shows one question at a time from a mixed list of online and offline questions passed in the
 * launching Intent, with last/next buttons stepping through that list. Each step finds the current
 * id's position in the helper's items and moves one place. An online question's detail is then
 * loaded through the helper, while an offline-flagged one has its review status checked on an IO
 * coroutine before control passes to AllQuestionOfflineActivity with the same extras. Questions
 * that cannot be shown are skipped by repeating the step in the same direction, and the helper's
 * curQuestionId is the shared cursor for all of it.
 */
package com.xh.gqstu.allquestions.view.impl

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.networkapi.response.AllQuestionDto
import com.xh.gqstu.R
import com.xh.gqstu.allquestions.presenter.AllQuestionDetailHelper
import com.xh.gqstu.collectedquestions.model.bean.QuestionDetailData
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.questiondetail.adapter.QuestionPagerAdapter
import com.xh.gqstu.questiondetail.presenter.impl.QuestionDetailPresenter
import com.xh.gqstu.questiondetail.ui.impl.QuestionDetailActivity
import com.xh.xhcore.common.http.strategy.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AllQuestionOnlineActivity : QuestionDetailActivity() {
    private val mHelper = AllQuestionDetailHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate so the helper is filled before the base class's
        // setup runs. A failed cast is only printed, and any field after the failing one keeps its
        // prior value.
        try {
            mHelper.items = intent.getSerializableExtra("items") as ArrayList<AllQuestionDto>
            // A missing id falls back to "-3", which matches no item, so the first step starts
            // from index 0.
            mHelper.curQuestionId = intent.getStringExtra("curQuestionId") ?: "-3"
            mHelper.subjectId = intent.getIntExtra("subjectId", -1)
            mHelper.controlData = intent.getSerializableExtra("controlData") as HashMap<String, List<Int>>
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        // The pager holds one page here; these buttons move through the mixed list instead.
        listOf(R.id.pre_question, R.id.next_question).forEach { findViewById<View>(it)?.visibility = View.GONE }
        // The text buttons route to this activity's onClick, which sends them to enterLast and
        // enterNext.
        listOf(R.id.tv_question_detail_last, R.id.tv_question_detail_next).forEach {
            findViewById<View>(it)?.run { visibility = View.VISIBLE; setOnClickListener(this@AllQuestionOnlineActivity) }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_question_detail_next -> {
                enterNext()
            }
            R.id.tv_question_detail_last -> {
                enterLast()
            }
            else -> {
                // Every other view goes to the base activity's click handling.
                super.onClick(v)
            }
        }
    }

    /**
     * Steps back one item from the cursor, or shows a toast when the cursor or list is missing.
     * For ids [a, b, c] with cursor b, the search gives index 1, so a is opened.
     */
    private fun enterLast() {
        mHelper.curQuestionId?.also { id ->
            val items = mHelper.items
            if (items.isNullOrEmpty()) {
                ToastUtils.showToast("数据错误!items为空")
                LogUtils.d("xhhyj", "enterLast数据错误!items为空,questionId:${mHelper.curQuestionId}")
                return@also
            }
            var index = 0
            // The whole list is scanned, so with duplicate ids the last match wins, and an unknown
            // id leaves index at 0.
            items.forEachIndexed { i_, data_ ->
                if (data_.questionId == id) {
                    index = i_
                }
            }
            if (index > 0) {
                items[index - 1].also {
                    // The cursor moves before loading, so a skipped question becomes the starting
                    // point of the next recursive step.
                    mHelper.curQuestionId = it.questionId
                    if (it.offlineFlag == 1) {
                        //进入线下批改页面,检查审核状态。
                        val checkedId = mHelper.curQuestionId
                        // The offline record is read off the main thread. Status 1, or status 0
                        // when canLookReview allows it, opens the offline screen. A missing record
                        // or any other status skips back again on the main thread.
                        GlobalScope.launch(Dispatchers.IO) {
                            val questionId = checkedId!!
                            val offLineQuestion = OffLineQuestionHelper.getOffLineQuestion(questionId)
                            val status = offLineQuestion?.examineStatus
                            if (status == 1
                                    || (status == 0 && OffLineQuestionListFragment.canLookReview())) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    // The captured id is written back before enterOffline, which
                                    // copies the cursor into its extras.
                                    mHelper.curQuestionId = questionId
                                    enterOffline()
                                }
                            } else {
                                GlobalScope.launch(Dispatchers.Main) {
                                    enterLast()
                                }
                            }
                        }
                    } else {
                        reLoadData(false)
                    }
                }
            } else {
                // Index 0 also covers a cursor id that is not in the list.
                ToastUtils.showToast("已经是第一题了")
            }
            return@also
        } ?: ToastUtils.showToast("enterLast数据错误!questionId为空")
    }

    private fun enterNext() {
        // Mirrors enterLast going forward. For ids [a, b, c] with cursor b, index 1 is below size
        // - 1 = 2, so c is opened. An unknown id gives index 0 and opens b.
        mHelper.curQuestionId?.also { id ->
            val items = mHelper.items
            if (items.isNullOrEmpty()) {
                ToastUtils.showToast("数据错误!items为空")
                LogUtils.d("xhhyj", "enterNext数据错误!items为空,questionId:${mHelper.curQuestionId}")
                return@also
            }
            var index = 0
            items.forEachIndexed { i_, data_ ->
                if (data_.questionId == id) {
                    index = i_
                }
            }
            // At the last index a toast is shown, which also ends any chain of skipped questions.
            if (index < items.size - 1) {
                items[index + 1].also {
                    mHelper.curQuestionId = it.questionId
                    if (it.offlineFlag == 1) {
                        //进入线下批改页面
                        val checkedId = mHelper.curQuestionId
                        GlobalScope.launch(Dispatchers.IO) {
                            val questionId = checkedId!!
                            val offLineQuestion = OffLineQuestionHelper.getOffLineQuestion(questionId)
                            val status = offLineQuestion?.examineStatus
                            if (status == 1
                                    || (status == 0 && OffLineQuestionListFragment.canLookReview())) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    mHelper.curQuestionId = questionId
                                    enterOffline()
                                }
                            } else {
                                GlobalScope.launch(Dispatchers.Main) {
                                    enterNext()
                                }
                            }
                        }
                    } else {
                        reLoadData(true)
                    }
                }
            } else {
                ToastUtils.showToast("已经是最后一题了")
            }
            return@also
        } ?: ToastUtils.showToast("enterNext数据错误!questionId为空")
    }

    /**
     * Builds a one-page adapter. A single bean is used as is. With several, the one matching the
     * cursor is picked, falling back to the first. An empty list changes nothing.
     */
    override fun setData(topicBeans: ArrayList<QuestionDetailData>, defaultIndex: Int) {
        if (topicBeans.isNotEmpty()) {
            val topicBean = if (topicBeans.size == 1) topicBeans[0]
            else {
                var bean: QuestionDetailData? = null
                topicBeans.forEach {
                    if (it.questionId == mHelper.curQuestionId) {
                        bean = it
                    }
                }
                bean
            } ?: topicBeans[0]
            // realIndex comes from the helper's curIndex, not from the position in topicBeans.
            topicBean.realIndex = mHelper.curIndex
            errorQuestionPagerAdapter = QuestionPagerAdapter(supportFragmentManager, arrayListOf(topicBean))
            vpController?.setAdapter(errorQuestionPagerAdapter, mHelper.curQuestionId)
            vpController?.onPageSelected(0)
        }
    }

    /**
     * The direction flag decides which way to keep skipping when the current question is unusable.
     * This happens when the id is empty, no stored record exists, the built bean has no id, or its
     * detail view is disabled.
     */
    private fun reLoadData(next: Boolean) {
        val questionId = mHelper.curQuestionId
        if (questionId.isNullOrEmpty()) {
            //数据有问题的题目过滤掉
            if (next) {
                enterNext()
            } else {
                enterLast()
            }
        } else {
            val questionDetailBean = mHelper.queryCollectQuestionById(mHelper.curQuestionId!!)
            if (questionDetailBean != null) {
                val bean = mHelper.initQuestionBean(questionDetailBean)
                if (bean.questionId.isNullOrEmpty()
                        || !bean.isCheckDetailEnable) {
                    //数据有问题的题目过滤掉
                    if (next) {
                        enterNext()
                    } else {
                        enterLast()
                    }
                    return
                }
                // A question with no stored repeat-learn time is given 0.
                val data = QuestionDetailData(bean.questionId,
                        bean.hasMicroLecture,
                        bean.isCloseAnswer,
                        bean.collectQuestion?.lastRepeatLearnTime ?: 0)
                data.realIndex = mHelper.curIndex
                // The subject id comes from the presenter, and is 0 when there is none.
                data.subjectId = (this.presenter as QuestionDetailPresenter?)?.subjectId ?: 0
                setData(arrayListOf(data), 0)
            } else {
                if (next) {
                    enterNext()
                } else {
                    enterLast()
                }
            }
        }
    }

    private fun enterOffline() {
        // All navigation extras are passed on so the offline screen can keep stepping through the
        // same list from the same cursor.
        val intent = Intent(context, AllQuestionOfflineActivity::class.java)
        intent.putExtra("questionId", mHelper.curQuestionId)
        intent.putExtra("items", mHelper.items)
        intent.putExtra("curQuestionId", mHelper.curQuestionId)
        intent.putExtra("subjectId", mHelper.subjectId)
        intent.putExtra("controlData", mHelper.controlData)
        startActivity(intent)
        // Finishing hands the screen over to the offline activity rather than stacking it on top.
        finish()
    }
}
