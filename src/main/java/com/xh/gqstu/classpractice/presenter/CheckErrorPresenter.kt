/*
 * Loads the questions for a homework request that arrives through the Intent, nests child
 * questions under their parents, and saves the student's question list back to the server.
 * initBundle must run first: until it sets bean, getQuestionDetail and saveWork do nothing. A
 * successful load goes to loadQuestionList. That method makes two passes: the first splits child
 * questions from top-level ones, and the second attaches sorted children to each parent. The
 * result goes to the view through refreshComplete as tempBeanList. Both network calls report
 * failure through httpFailed followed by refreshError.
 */
package com.xh.gqstu.classpractice.presenter

import android.content.Intent
import android.text.TextUtils

import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.Utils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.gqstu.classpractice.contract.ICheckError
import com.xh.gqstu.classpractice.model.ExamDetailModel
import com.xh.gqstu.http.req.WorkSaveRequest
import com.xh.gqstu.http.res.QuestionRelation
import com.xh.gqstu.http.res.WorkQuestionInfoResponse
import com.xh.gqstu.questiondetail.TopicHelper

class CheckErrorPresenter : ICheckError.ICheckErrorDetailPresenter<ICheckError.ICheckErrorDetailView>() {

    /**
     * Maps a parent question id to its child question ids, in first-seen order and without
     * duplicates; it is filled in loadQuestionList and never cleared in this class, so entries
     * from earlier loads remain.
     */
    private var map: MutableMap<String, ArrayList<String>> = mutableMapOf()

    /**
     * Request parsed from the Intent; it is the shared source of catalogId and bookId for loading
     * and of the payload for saving.
     */
    private var bean: WorkSaveRequest? = null

    private var model: ExamDetailModel = ExamDetailModel()

    /**
     * 第一层去除分组暂存区
     */
    private val tempBeanList: ArrayList<QuestionRelation> = ArrayList<QuestionRelation>()

    /**
     * 题目列表
     */
    var questionResultList: List<QuestionRelation>? = null

    /**
     * 初始化activity传递参数
     * @param intent Intent
     */
    override fun initBundle(intent: Intent) {
        // The cast is to a nullable type, so a missing extra leaves bean null and later loads and
        // saves become no-ops.
        bean = intent.getSerializableExtra("KEY_BEAN") as WorkSaveRequest?
        if (mView != null) {
            mView?.updateView()
            mView?.showView(bean?.catalogName ?: "")
        }
    }

    /**
     * 取试题详情
     */
    fun getQuestionDetail() {
        bean?.run {
            // Inside run the receiver is the WorkSaveRequest, so the qualified this reaches the
            // presenter's model; null catalogId or bookId is sent as an empty string.
            this@CheckErrorPresenter.model.getQuestionDetail(
                catalogId ?: "", bookId ?: "",
                object : AbstractOnApiListener<WorkQuestionInfoResponse>() {
                    override fun onSuccess(data: WorkQuestionInfoResponse) {
                        loadQuestionList(data)
                    }

                    override fun onError(bean: RequestFailBean?) {
                        mView?.httpFailed(bean)
                        mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                    }
                }
            )
        }
    }

    /**
     * 保存作业
     * @param questionRelationList List<QuestionRelation>
     */
    fun saveWork(
        questionRelationList: List<QuestionRelation>
    ) {
        // The list is written into the shared bean before sending, so the request carries it, and
        // the bean keeps it afterwards.
        bean?.run {
            this.questionRelationList = questionRelationList
        }
        bean?.let {
            model.saveWork(it, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String) {
                    mView?.saveSuccess()
                }

                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                }
            })
        }
    }

    /**
     * 列表数据处理
     * @param data WorkQuestionInfoResponse
     */
    private fun loadQuestionList(data: WorkQuestionInfoResponse) {
        // Cleared first because the view receives this same list instance on every refresh,
        // including the empty case below.
        tempBeanList.clear()
        questionResultList = data.questionRelationList
        if (questionResultList.isNullOrEmpty()) {
            mView?.hideProgress()
            mView?.refreshComplete(tempBeanList)
            return
        }
        questionResultList?.run {
            val groupSonQuestionMap = HashMap<String?, QuestionRelation>()
            val tempGroupQuestionList = ArrayList<QuestionRelation>()
            // First pass: a question with a valid parent id is indexed by questionId, and its id
            // is appended once to the parent's entry in map; every other question is treated as
            // top level.
            forEachIndexed { _, bean ->
                if (isSonQuestion(bean.parentQuestionId)) {
                    groupSonQuestionMap[bean.questionId] = bean
                    val clist =
                        map[bean.parentQuestionId] ?: ArrayList()
                    if (-1 == clist.indexOf(bean.questionId)) {
                        // A child question whose questionId is null throws a NullPointerException
                        // here.
                        clist.add(bean.questionId!!)
                        map[bean.parentQuestionId!!] = clist
                    }
                } else {
                    tempGroupQuestionList.add(bean)
                }
            }
            // Second pass: the child ids for each top-level question are resolved against this
            // load's index, and ids not found are skipped. The children are then sorted by
            // questionIndex; for example, indexes 3 and 1 become [1, 3].
            tempGroupQuestionList.forEachIndexed { _, bean ->
                if (map[bean.questionId]?.isNotEmpty() == true) {
                    val relations = map[bean.questionId]!!
                    val sons = ArrayList<QuestionRelation>()
                    relations.forEach {
                        groupSonQuestionMap[it]?.let { relation -> sons.add(relation) }
                    }
                    // For layoutType 2 the parent is replaced by what
                    // TopicHelper.getChildLayoutQuestion returns; otherwise the sorted children
                    // are set as sons.
                    if (bean.layoutType == 2)
                        tempBeanList.add(
                            TopicHelper.getChildLayoutQuestion(bean,
                                sons.sortedBy { it.questionIndex }))
                    else {
                        bean.sons = sons.sortedBy { it.questionIndex }
                        tempBeanList.add(bean)
                    }
                } else
                    tempBeanList.add(bean)

            }
            mView?.refreshComplete(tempBeanList)
        }
    }

    /**
     * A question counts as a child only if its parent id is non-empty, not "0" and longer than one
     * character: null, "0" and "7" give false, while "12" gives true.
     */
    fun isSonQuestion(parentQuestionId: String?): Boolean {
        return (!TextUtils.isEmpty(parentQuestionId) && "0" != parentQuestionId && (parentQuestionId?.length ?: 0) > 1)
    }
}
