/*
 * Holds the state a question detail view works from and turns CollectQuestion rows into
 * CollectedQuestionBean display objects. That state is the loaded AllQuestionDto items, the
 * selected question id, per-question answer restriction codes and the subject id. Bean building
 * maps each row's scene to a source label and applies the restriction codes. The queries read the
 * CollectQuestionDao table, filtered to the current subject and to collect = 1. Set subjectId and
 * controlData before building beans or querying, since both are read at call time.
 */
package com.xh.gqstu.allquestions.presenter

import android.content.Context
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.networkapi.response.AllQuestionDto
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.greendao.CollectQuestionDao

class AllQuestionDetailHelper(
    var context: Context
) {
    var items: ArrayList<AllQuestionDto> = arrayListOf()
    var curQuestionId: String? = null // 当前选中哪道题

    // 按题目 id 存放的答案查看限制
    var controlData: HashMap<String, List<Int>>? = null
    /**
     * Used as an equality filter in every query below, so the default -1 matches only rows stored
     * with subject -1.
     */
    var subjectId: Int? = -1

    /**
     * A missing or empty restriction list leaves the answer open, and in that case
     * forbidCheckAnswerReason and isCheckDetailEnable keep the bean's defaults. Codes 2 or 4 close
     * the answer and set the hint text, and code 1 disables the detail view. Example: the codes
     * [1, 4] give closeAnswer true, the hint set and isCheckDetailEnable false. For scene 2, a
     * ZheEdu high-school user gets a literal label instead of the string resource.
     */
    fun initQuestionBean(collectQuestion: CollectQuestion) = CollectedQuestionBean().apply {
        this.collectQuestion = collectQuestion
        questionId = collectQuestion.questionId
        questionSource = when (collectQuestion.scene) {
            3 -> context.getString(R.string.ketang)            //课堂
            5 -> context.getString(R.string.liankao)           //联考
            2 -> {                                        //题舟
                var userInfo = UserInfoHelper.getUserInfo()
                if (userInfo?.isZheEduHighSchool() == true) {
                    "题舟练"
                } else context.getString(R.string.tizhou)
            }
            1 -> context.getString(R.string.yunzuoye)          //云作业
            4 -> context.getString(R.string.moni)              //模拟卷
            7 -> context.getString(R.string.photo_search)
            else -> context.getString(R.string.tizhou)
        }
        scene = collectQuestion.scene

        val answerListStatus = controlData?.get(questionId)
        if (answerListStatus.isNullOrEmpty()) {
            // 为空默认可查看答案解析
            closeAnswer = false
        } else {
            closeAnswer = answerListStatus.contains(4) || answerListStatus.contains(2)
            forbidCheckAnswerReason = when {
                closeAnswer -> context.getString(R.string.cant_check_answer_hint)
                else -> null
            }
            isCheckDetailEnable = !answerListStatus.contains(1)
        }
    }

    /**
     * Same mapping as initQuestionBean, except that non-staggered mode always closes the answer.
     */
    fun initQuestionBeanList(
        list: List<CollectQuestion>, staggerMode: Boolean
    ): ArrayList<CollectedQuestionBean> {
        val beanList = arrayListOf<CollectedQuestionBean>()
        list.forEach {
            beanList.add(CollectedQuestionBean().apply {
                collectQuestion = it
                questionId = it.questionId
                questionSource = when (it.scene) {
                    3 -> context.getString(R.string.ketang)            //课堂
                    5 -> context.getString(R.string.liankao)           //联考
                    2 -> {                                        //题舟
                        var userInfo = UserInfoHelper.getUserInfo()
                        if (userInfo?.isZheEduHighSchool() == true) {
                            "题舟练"
                        } else context.getString(R.string.tizhou)
                    }
                    1 -> context.getString(R.string.yunzuoye)          //云作业
                    4 -> context.getString(R.string.moni)              //模拟卷
                    7 -> context.getString(R.string.photo_search)
                    else -> context.getString(R.string.tizhou)
                }
                scene = it.scene

                val answerListStatus = controlData?.get(questionId)
                if (answerListStatus.isNullOrEmpty()) {
                    // 为空时仅在瀑布流模式下展开答案
                    closeAnswer = !staggerMode
                } else {
                    closeAnswer = answerListStatus.contains(4) || answerListStatus.contains(2)
                    // The hint is chosen before staggerMode is folded in, so it appears only for
                    // restriction codes. Example: staggerMode false with the codes [1] gives
                    // closeAnswer false here, no hint, then closeAnswer true and detail disabled.
                    forbidCheckAnswerReason = when {
                        closeAnswer -> context.getString(R.string.cant_check_answer_hint)
                        else -> null
                    }
                    closeAnswer = closeAnswer || !staggerMode
                    isCheckDetailEnable = !answerListStatus.contains(1)
                }

            })
        }
        return beanList
    }

    /**
     * When several collected rows share the id, the newest by RealCreateTime, then CreateTime,
     * wins. It returns null when there is no match.
     */
    fun queryCollectQuestionById(id: String): CollectQuestion? {
        val data = DBUtil.getCollectQuestionTable().queryBuilder().where(
            CollectQuestionDao.Properties.QuestionId.eq(id),//ID相同
            CollectQuestionDao.Properties.SubjectId.eq(subjectId),
            CollectQuestionDao.Properties.Collect.eq(1)
        ).orderDesc(CollectQuestionDao.Properties.RealCreateTime)
            .orderDesc(CollectQuestionDao.Properties.CreateTime).build().list()
        return if (data.isNotEmpty()) {
            data[0]
        } else {
            null
        }
    }

    /**
     * Detail stays enabled when no question is selected, when the id has no entry, or when the
     * list lacks code 1; an empty list therefore counts as enabled.
     */
    fun getOnlineCheckDetailEnable(): Boolean {
        curQuestionId?.let { curId ->
            val answerListStatus = controlData?.get(curId)
            if (answerListStatus == null) {
                return true
            } else {
                return !answerListStatus.contains(1)
            }
        }
        return true
    }

    /**
     * Keeps the items whose offlineFlag is not 1 and builds their beans in non-staggered mode, so
     * each bean has closeAnswer true. The result follows the database's newest-first order, not
     * the order of items.
     */
    fun getOnlineAllQuestionBeans(): List<CollectedQuestionBean> {
        val list = arrayListOf<String>()
        if (items.isNotEmpty()) {
            items.forEach {
                if (it.offlineFlag == null || it.offlineFlag != 1)
                    list.add(it.questionId)
            }
        }
        return if (list.isNotEmpty()) {
            queryCollectQuestionsByIds(list)?.let { initQuestionBeanList(it, false) }
                ?: arrayListOf<CollectedQuestionBean>()
        } else {
            arrayListOf<CollectedQuestionBean>()
        }
    }

    /**
     * Matches any id in ids with the same subject, collect and ordering rules as
     * queryCollectQuestionById; an id with several rows yields several entries.
     */
    fun queryCollectQuestionsByIds(ids: MutableList<String>): MutableList<CollectQuestion> {
        return DBUtil.getCollectQuestionTable().queryBuilder().where(
            CollectQuestionDao.Properties.QuestionId.`in`(ids),//ID相同
            CollectQuestionDao.Properties.SubjectId.eq(subjectId),
            CollectQuestionDao.Properties.Collect.eq(1)
        ).orderDesc(CollectQuestionDao.Properties.RealCreateTime)
            .orderDesc(CollectQuestionDao.Properties.CreateTime).build().list()
    }

    /**
     * Gives the last position whose questionId equals curQuestionId. It returns 0 both when the
     * first item matches and when nothing matches, including a null curQuestionId.
     */
    val curIndex: Int get() {
        var index = 0;
        items.forEachIndexed { i, allQuestionDto ->
            if (curQuestionId == allQuestionDto.questionId) {
                index = i;
            }
        }
        return index;
    }
}
