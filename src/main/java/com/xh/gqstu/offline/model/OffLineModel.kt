/*
 * Reads one subject's offline questions from the local greenDAO table in pages of ten, counts
 * them, and wraps the server calls that delete, retag and rate them. For page 1 and a signed-in
 * user, getDataByPageNum first asks the server for questions by update time and queries the table
 * only after that call returns. The page query and the filtered count both build on
 * selectionQuery, which limits rows to the semester range and applies the category, mastery and
 * wrong-reason filters.
 */
package com.xh.gqstu.offline.model

import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.TimeRange
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.CategoryUpdateRequest
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean
import com.xh.gqstu.greendao.OffLineQuestionDao
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.util.JsonUtil
import org.greenrobot.greendao.query.QueryBuilder

/**
 * The offline (photographed) questions of one subject: pages of the local table, counts, and the
 * server calls that change them.
 */
class OffLineModel(private val subjectId: Int?) {

    private val pageSize = 10

    interface DataCallBack {
        fun successData(dataList: MutableList<OffLineQuestion>?)
    }

    /** Page 1 first pulls the server's changes into the table; a failed pull still shows the table. */
    fun getDataByPageNum(selectionsBean: OffLineSelectionsBean?, pageIndex: Int, cb: DataCallBack) {
        // Later pages, and users who are not signed in, skip the server call and read the table at
        // once.
        if (pageIndex == 1 && UserManager.getInstance().isNotEmpty) {
            HomeApiImpl.getHomeApi().getOffLineQuestionByUpdateTime(object : AbstractOnApiListener<List<OffLineQuestion>>() {
                override fun onSuccess(data: List<OffLineQuestion>?) {
                    cb.successData(queryPage(selectionsBean, pageIndex))
                }

                override fun onError(bean: RequestFailBean?) {
                    // An error takes the success path, so the callback still gets the local page.
                    onSuccess(null)
                }
            })
        } else {
            cb.successData(queryPage(selectionsBean, pageIndex))
        }
    }

    private fun queryPage(selectionsBean: OffLineSelectionsBean?, pageIndex: Int): MutableList<OffLineQuestion> {
        // Page 3 with a pageSize of 10 skips 30 rows and takes up to 10. Rows are ordered by
        // newest real creation time, with creation time breaking ties. A null catalogId means
        // there is no fallback category.
        return selectionQuery(selectionsBean, null)
            .limit(pageSize).offset((pageIndex - 1) * pageSize)
            .orderDesc(OffLineQuestionDao.Properties.RealCreateTime)
            .orderDesc(OffLineQuestionDao.Properties.CreateTime)
            .build().list()
    }

    /** Questions of a category (or textbook chapter) in this semester, without the drawer's filters. */
    fun queryNumber(catalogId: String, tabSortType: TabSortEnum?): Int {
        // This count uses only the semester range and the category, not the filter selections.
        val range = semesterRange()
        var builder = DBUtil.getOffLineQuestionTable().queryBuilder().where(
            OffLineQuestionDao.Properties.SubjectId.eq(subjectId ?: 0),
            OffLineQuestionDao.Properties.CreateTime.ge(range[0]),
            OffLineQuestionDao.Properties.CreateTime.lt(range[1])
        )
        if (tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
            builder = builder.where(OffLineQuestionDao.Properties.CatalogId.eq(catalogId))
        } else if (catalogId != "-1") {
            // The category is found by a substring match on the stored list text.
            builder = builder.where(OffLineQuestionDao.Properties.CategoryIdList.like("%$catalogId%"))
        }
        return builder.buildCount().count().toInt()
    }

    /** The number of rows the list shows with these filters; catalogId serves when they name no category. */
    fun queryNumber(catalogId: String, selectionsBean: OffLineSelectionsBean): Int {
        return selectionQuery(selectionsBean, catalogId).buildCount().count().toInt()
    }

    private fun semesterRange(): LongArray {
        val tr = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)
        // Without a stored semester the range runs from 0 to now. The upper bound is exclusive, so
        // a question created after this moment is left out.
        return if (tr == null) longArrayOf(0L, System.currentTimeMillis()) else longArrayOf(tr.startTime, tr.endTime)
    }

    private fun selectionQuery(selectionsBean: OffLineSelectionsBean?, catalogId: String?): QueryBuilder<OffLineQuestion> {
        // The filter's time range is cut to the semester.
        val semester = semesterRange()
        val filter = selectionsBean?.timeInterval
        // With a filter range the two ranges are intersected: semester [100, 500) and filter [200,
        // 900] give [200, 500). A filter with fewer than two values is ignored.
        val range = if (filter == null || filter.size < 2) semester
        else longArrayOf(maxOf(semester[0], filter[0]), minOf(semester[1], filter[1]))

        // The filter's subject takes priority over the model's, and 0 is used when both are
        // absent.
        val builder = DBUtil.getOffLineQuestionTable().queryBuilder().where(
            OffLineQuestionDao.Properties.SubjectId.eq(selectionsBean?.subjectId ?: subjectId ?: 0),
            OffLineQuestionDao.Properties.CreateTime.ge(range[0]),
            OffLineQuestionDao.Properties.CreateTime.lt(range[1])
        )
        val sortBean = selectionsBean?.sortBean
        val ids = sortBean?.ids
        val categoryId = sortBean?.id ?: catalogId
        // A list of catalog ids takes priority over a single category id, and the sort bean's id
        // in turn takes priority over the catalogId argument.
        if (!ids.isNullOrEmpty()) {
            builder.where(OffLineQuestionDao.Properties.CatalogId.`in`(ids))
        } else if (!categoryId.isNullOrEmpty() && categoryId != "-1") {
            // A textbook tab matches the chapter column exactly; any other tab searches the
            // category list text.
            if (sortBean?.tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
                builder.where(OffLineQuestionDao.Properties.CatalogId.eq(categoryId))
            } else {
                builder.where(OffLineQuestionDao.Properties.CategoryIdList.like("%$categoryId%"))
            }
        }
        if (selectionsBean != null) {
            if (selectionsBean.masteryIdList.isNotEmpty()) {
                builder.where(OffLineQuestionDao.Properties.MasteryId.`in`(selectionsBean.masteryIdList))
            }
            // Any one of the chosen wrong reasons matches.
            val reasons = selectionsBean.wrongReasonList.map { OffLineQuestionDao.Properties.WrongLabelList.like("%$it%") }
            when {
                reasons.size == 1 -> builder.where(reasons[0])
                // whereOr takes two conditions plus varargs, so the first two are passed
                // separately and the rest are spread: three reasons become reasons[0], reasons[1]
                // and [reasons[2]]. An empty reason list adds no condition.
                reasons.size >= 2 -> builder.whereOr(reasons[0], reasons[1], *reasons.subList(2, reasons.size).toTypedArray())
            }
        }
        return builder
    }

    fun deleteCollectQuestions(questionIds: List<String?>, listener: AbstractOnApiListener<String>) {
        // Null ids are dropped before the request is built.
        val req = DeleteCollectQuestionsReqBean(subjectId, questionIds.filterNotNull(), 1)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.deleteCollectQuestions(req, listener)
    }

    fun deleteDbCollectQuestions(list: List<OffLineQuestion>) {
        // Removes only the local rows; the server-side delete is deleteCollectQuestions.
        OffLineQuestionHelper.deleteOffQuestionList(list)
    }

    fun updateCategoryType(questionIds: List<String?>, cacheTagBean: CacheTagBean, listener: AbstractOnApiListener<String>) {
        // The tag choices come from the bean. The model's subject id, 0 when null, goes in
        // separately after the question ids.
        val request = CategoryUpdateRequest(
            cacheTagBean.sortId, cacheTagBean.mastery, cacheTagBean.subjectId, cacheTagBean.wrongReasonList,
            questionIds.filterNotNull(), subjectId ?: 0, 1
        )
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryType(request, listener)
    }

    /** The student's current sincerity degree. */
    fun getUserDegree(listener: AbstractOnApiListener<Int>) {
        HomeApiImpl.getHomeApi().getUserDegree(object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                // The reply is text: "87.6" becomes 87, truncated rather than rounded. Blank or
                // non-numeric text is reported as a failure with code -1.
                val degree = data?.trim()?.toDoubleOrNull()?.toInt()
                if (degree == null) listener.failed(-1, "诚拍分获取失败") else listener.onSuccess(degree)
            }

            override fun onError(bean: RequestFailBean?) {
                listener.onError(bean)
            }
        })
    }
}
