/*
 * Gives the offline question screens their data: local lookups of offline questions, server calls
 * that move questions to another category or fetch updated questions, and a filtered query of the
 * local question table. The network methods return nothing; their results reach the caller only
 * through the passed listener. The local filter reads the stored semester range and combines it
 * with the caller's selections to build one database query. Every return path calls
 * AppMethodBeat.o with the same id as the AppMethodBeat.i call on entry, so the pairs stay
 * balanced.
 */
package com.xh.gqstu.offline.model

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.bean.TimeRange
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.CategoryUpdateRequest
import com.xh.gqstu.greendao.OffLineQuestionDao
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.util.JsonUtil

/**
 * @Desc: 离线题目详情，model层
 */
class OfflineQuestionDetailModel {

    /**
     * 获取离线题目
     * @param questionId 题目唯一Id
     */
    fun getOffLineQuestion(questionId: String): OffLineQuestion? {
        AppMethodBeat.i(1540)
        val question = OffLineQuestionHelper.getOffLineQuestion(questionId)
        AppMethodBeat.o(1540)
        return question
    }

    /**
     * 学科内题目列表
     * @param subjectId 学科Id
     */
    fun getAllOffLineQuestions(subjectId: Int): List<OffLineQuestion>? {
        AppMethodBeat.i(1545)
        val offLineQuestions = OffLineQuestionHelper.getAllOffLineQuestions(subjectId)
        AppMethodBeat.o(1545)
        return offLineQuestions
    }

    /**
     * 移动题目
     * @param subjectId 学科Id
     * @param selectedQuestionIds 已选题目
     * @param cacheTagBean 分类对象
     * @param abstractOnApiListener 监听器
     */
    fun updateCategoryType(
        subjectId: Int,
        selectedQuestionIds: List<String>,
        cacheTagBean: CacheTagBean,
        abstractOnApiListener: AbstractOnApiListener<String>
    ) {
        AppMethodBeat.i(1559)
        // The sort id, mastery, subject and wrong reasons come from the chosen tag, and the
        // selected question ids and the screen's subjectId are passed next to them.
        val request = CategoryUpdateRequest(
            cacheTagBean.sortId, cacheTagBean.mastery,
            cacheTagBean.subjectId, cacheTagBean.wrongReasonList, selectedQuestionIds, subjectId, 1
        )
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryType(request, abstractOnApiListener)
        AppMethodBeat.o(1559)
    }

    /**
     * 获取所有更新的题目
     */
    fun getOffLineQuestionByUpdateTime(listener: AbstractOnApiListener<List<OffLineQuestion>>) {
        AppMethodBeat.i(1565)
        // The list of updated questions reaches the listener, not the caller of this method.
        HomeApiImpl.getHomeApi().getOffLineQuestionByUpdateTime(listener)
        AppMethodBeat.o(1565)
    }


    /**
     * 获取本地某学科和分类条件下的题目数据
     * @param selectionsBean <分类条件> OffLineSelectionsBean
     */
    fun getOffLineQuestionByLocal(selectionsBean: OffLineSelectionsBean?): List<OffLineQuestion>? {
        AppMethodBeat.i(1573)
        // With no selections the method returns an empty list and runs no query.
        if (selectionsBean == null) {
            val list = ArrayList<OffLineQuestion>()
            AppMethodBeat.o(1573)
            return list
        }

        // 学期时间范围
        var semesterTime: TimeRange? = JsonUtil.parseObject(
            MmkvUtils.getSemesterTime(), TimeRange::class.java
        )
        // An interval with fewer than two values falls back to the semester range, or to [0, now)
        // if no semester is stored. Otherwise it is clipped to the semester. For example, an
        // interval [100, 500] and a semester [200, 800] give [200, 500].
        val timeInterval: LongArray = selectionsBean.timeInterval.let { timeArray: LongArray? ->
            if (timeArray == null || timeArray.size < 2) {
                if (semesterTime == null) {
                    longArrayOf(0, System.currentTimeMillis())
                } else {
                    longArrayOf(semesterTime!!.startTime, semesterTime!!.endTime)
                }
            } else {
                if (semesterTime == null) {
                    timeArray
                } else {
                    // If the clipped start is not below the end, the ge/lt pair below matches no
                    // rows.
                    val startTime = semesterTime!!.startTime.coerceAtLeast(timeArray[0])
                    val endTime = semesterTime!!.endTime.coerceAtMost(timeArray[1])
                    longArrayOf(startTime, endTime)
                }
            }
        }

        // 有ids时按考点列表查询，否则按分类Id查询
        var query = DBUtil.getOffLineQuestionTable().queryBuilder().apply {
            // A non-empty ids list wins and matches CatalogId against those ids. A category id of
            // "-1" adds no category filter. A non-empty id on the textbook tab matches CatalogId
            // exactly, and any other id is a substring match on CategoryIdList.
            if (selectionsBean.sortBean != null) {
                val categoryId = selectionsBean.sortBean?.id
                if (selectionsBean.sortBean?.ids != null && selectionsBean.sortBean?.ids!!.isNotEmpty()) {
                    where(OffLineQuestionDao.Properties.CatalogId.`in`(selectionsBean.sortBean?.ids))
                } else if (categoryId != "-1") {
                    if (!categoryId.isNullOrEmpty() &&
                        selectionsBean.sortBean?.tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK
                    ) {  // 【章节进度】
                        where(OffLineQuestionDao.Properties.CatalogId.eq(categoryId))
                    } else {
                        where(OffLineQuestionDao.Properties.CategoryIdList.like("%${categoryId ?: ""}%"))
                    }
                }
            }
        }.where(OffLineQuestionDao.Properties.SubjectId.eq(selectionsBean.subjectId),
            OffLineQuestionDao.Properties.CreateTime.ge(timeInterval[0]),
            OffLineQuestionDao.Properties.CreateTime.lt(timeInterval[1])
        )

        // Mastery is an AND filter, used only when the list is not empty.
        if (selectionsBean.masteryIdList.isNotEmpty()) {
            query = query.where(OffLineQuestionDao.Properties.MasteryId.`in`(selectionsBean.masteryIdList))
        }
        // 错因列表，只要"包含任意一个"的题
        val bakList =
            selectionsBean.wrongReasonList.map { OffLineQuestionDao.Properties.WrongLabelList.like("%${it}%") }
        // greenDAO's whereOr takes two conditions plus varargs, so one reason uses a plain where.
        // Two or more reasons become a single OR group that is ANDed with the other filters. For
        // example, reasons a, b and c give (LIKE %a% OR LIKE %b% OR LIKE %c%).
        if (bakList.size == 1) {
            query = query.where(bakList[0])
        } else if (bakList.size == 2) {
            query = query.whereOr(bakList[0], bakList[1])
        } else if (bakList.size > 2) {
            query = query.whereOr(
                bakList[0],
                bakList[1],
                *bakList.subList(2, bakList.size).toTypedArray()
            )
        }

        // Newest RealCreateTime comes first, and ties are ordered by CreateTime, newest first.
        val list = query.orderDesc(OffLineQuestionDao.Properties.RealCreateTime)
            .orderDesc(OffLineQuestionDao.Properties.CreateTime)
            .build()
            .list()
        AppMethodBeat.o(1573)
        return list
    }
}
