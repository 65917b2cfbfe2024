/*
 * Loads the student's collected wrong questions from the local greenDAO table, filters them by a
 * SelectionsBean, and hands the resulting CollectedQuestionBean lists to a DataCallback through
 * RxBusinessHelper.runMain. queryQuestions is the entry point. When page 1 is asked for and no
 * control data exists yet, it first fetches per-question control codes from the network into
 * controlData and then calls itself again. The query then runs inside RxBusinessHelper.runIo, and
 * its rows pass through a chain of steps: initQuestionBeanList sets labels and answer flags,
 * getMicroLectureQuestionIds checks micro-lectures over the network, and
 * afterSetMicroLectureStatus either reuses cached images or loads question content before
 * onSuccess fires. callback and controlData are mutable state shared by all these steps. The
 * remaining methods count matching rows, resolve image cache paths, collect answer-file URLs for
 * download, and forward update and delete requests to the network and database helpers.
 */
package com.xh.gqstu.collectedquestions.model.impl

import android.graphics.Bitmap
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.android.bean.RequestFailBean
import com.xh.common.bean.QuestionBean
import com.xh.common.bean.TimeRange
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.JsonConverters
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.ResourceDownloadManager.ResourceDownloadListener
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.AllCategoryUpdateRequest
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean
import com.xh.common.networkapi.response.QuestionControlData
import com.xh.common.utils.CompressUtil
import com.xh.common.utils.FileUtils
import com.xh.common.utils.QuestionUtils
import com.xh.common.utils.ResourceUtils
import com.xh.gqstu.R
import com.xh.gqstu.collectedquestions.model.ICollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.greendao.CollectQuestionDao
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.util.JsonUtil
import java.io.File

/**
 * subjectId may be null. In that case requestControlData reports an error, getSubjectName returns
 * null, and queryNumber(catalogId, tabSortType) passes null into its SubjectId condition.
 */
class CollectedWrongQuestionModel(val subjectId: Int?) : ICollectedWrongQuestionModel {

    /**
     * Replaced on every queryQuestions call. onSuccess and onError read it only when they post, so
     * results from an earlier query that is still running are delivered to whichever callback was
     * set last.
     */
    private var callback: DataCallback? = null

    /**
     * Rows per page for paged queries. For example, page 3 gives offset 10 * (3 - 1) = 20 with
     * limit 10.
     */
    private val pageSize = 10

    // questionId - notShowAnswerReason
    private var controlData: MutableMap<String, List<Int>>? = null

    override fun saveDisplayMode(staggerMode: Boolean) {
        MmkvUtils.setCollectedQuestionInStaggerMode(staggerMode)
    }

    override fun getDisplayMode(): Boolean {
        return MmkvUtils.isCollectedQuestionsDisplayInStaggerMode()
    }

    /**
     * Returns null both when subjectId is null and when the dictionary has no subject with that
     * id.
     */
    override fun getSubjectName(): String? {
        return subjectId?.let {
            DictionaryHelper.querySubjectById(it)?.name
        }
    }

    /**
     * Both methods are only invoked through the model's onSuccess and onError wrappers, which post
     * them via RxBusinessHelper.runMain.
     */
    interface DataCallback {
        fun onError(failBean: RequestFailBean?, customError: String?)

        fun onSuccess(questionList: List<CollectedQuestionBean>)
    }


    /**
     * 查询出错题的入口，有筛选时会做特殊的处理
     * @param isStaggerMode 瀑布流模式，否则是网格模式
     * @param pageIndex 页码从1开始，查询全部时传-1
     * @param selectionsBean 筛选条件
     * @param dataCallback 回调
     * */
    override fun queryQuestions(
        isStaggerMode: Boolean,
        pageIndex: Int,
        selectionsBean: SelectionsBean?,
        dataCallback: DataCallback
    ) {
        // Stored before any early return, because requestControlData later calls queryQuestions
        // again with callback!! and needs this value to be set.
        callback = dataCallback

        // Control data is fetched at most once per successful load, and only when page 1 is
        // requested. A page other than 1 that arrives while controlData is still null skips this
        // step, and its beans are built as if no question had control codes.
        if (pageIndex == 1 && controlData == null) {
            requestControlData(isStaggerMode, pageIndex, selectionsBean)
            return
        }

        // Database work and bean building happen inside runIo. Every exit from this block goes
        // through onSuccess or onError, which post back through runMain.
        RxBusinessHelper.runIo {
            val sortBean = selectionsBean?.sortBean
            // Knowledge-point mode applies only when a sortBean carries a non-empty tagCode. Every
            // other selection falls through to the regular paged query below.
            if (selectionsBean != null && sortBean != null) {
                if (!sortBean.tagCode.isNullOrEmpty()) {
                    try {
                        // In knowledge-point mode, page 1 and page -1 return every match at once.
                        // Later pages return an empty list, so paging stops after the first page.
                        if (pageIndex == 1 || pageIndex == -1) {
                            // 按知识点筛选时，第1页一次性返回全部匹配的题目
                            val queryCollectQuestionsByKnowledges =
                                queryCollectQuestionsByKnowledges(selectionsBean)
                            // A null result, meaning nothing matched the tag, is treated the same
                            // as an empty list.
                            if (queryCollectQuestionsByKnowledges.isNullOrEmpty()) {
                                onSuccess(ArrayList())
                            } else {
                                getMicroLectureQuestionIds(
                                    initQuestionBeanList(queryCollectQuestionsByKnowledges, isStaggerMode), isStaggerMode)
                            }
                        } else {
                            // 其余的页
                            onSuccess(ArrayList())
                        }
                    } catch (e: Exception) {
                        // 查询出错, 返回空列表
                        e.printStackTrace()
                        // Any exception in knowledge-point mode is reported to the callback as an
                        // empty success, not through onError.
                        onSuccess(ArrayList())
                    }
                    // Skips the regular paged query below, so knowledge-point mode never applies
                    // the limit and offset.
                    return@runIo
                }
            }

            // The same query with pageIndex -1 returns every match without paging. An empty page
            // ends the chain with an empty success and no network calls.
            val list = queryCollectQuestions(pageIndex, selectionsBean)
            if (list.isEmpty()) {
                onSuccess(ArrayList())
            } else {
                getMicroLectureQuestionIds(initQuestionBeanList(list, isStaggerMode), isStaggerMode)
            }

        }
    }

    /**
     * 根据知识点查询收藏题目
     * */
    fun queryCollectQuestionsByKnowledges(selectionsBean: SelectionsBean?): List<CollectQuestion>? {
        // Stays null when no rows pass the other filters or no question content matches the tag,
        // so callers must handle null as well as empty.
        var result: List<CollectQuestion>? = null

        // 查询全部符合筛选条件的题目，再按知识点挑出需要的题
        val questions = queryCollectQuestions(-1, selectionsBean)
        if (questions.isNotEmpty()) {
            // 挑出有知识点的题 进行过滤
            val ids = ArrayList<String>()
            for (question in questions) {
                ids.add(question.questionId)
            }
            // Content rows are loaded only to read each question's knowledge nodes. A question
            // whose content row is missing cannot match.
            val quentionContents = QuestionContentHelper.queryQuestionContentByIds(ids)
            val filterContents = quentionContents?.filter { content ->
                matchTag(content.nodes, selectionsBean?.sortBean?.tagCode ?: "")
            }
            if (!filterContents.isNullOrEmpty()) {
                val finalQuestionIds = filterContents.map {
                    it.questionId
                }
                // 根据finalQuestionIds过滤questions
                questions.filter { question ->
                    question.questionId in finalQuestionIds
                }.also {
                    // filter keeps the order from queryCollectQuestions, so the result is still
                    // newest RealCreateTime first, with ties broken by CreateTime.
                    result = it
                }
            }
        }
        return result
    }

    /**
     * 匹配知识点
     * */
    private fun matchTag(nodes: List<StudentTagBean>?, tageCode: String): Boolean {
        // Returns true if any node has exactly the given tagCode. Null nodes return false. The
        // loop does not stop early after a match.
        var matched = false
        nodes?.forEach {
            if (it.tagCode == tageCode) {
                matched = true
            }
        }
        return matched
    }

    /**
     * Posts to the main thread and reads callback at the moment it runs. A null callback silently
     * drops the error.
     */
    fun onError(failBean: RequestFailBean?, customError: String?) {
        RxBusinessHelper.runMain {
            callback?.onError(failBean, customError)
        }
    }

    /**
     * Uses the same posting and late callback lookup as onError. The list passed in is the same
     * object the earlier steps filled.
     */
    fun onSuccess(questionList: List<CollectedQuestionBean>) {
        RxBusinessHelper.runMain {
            callback?.onSuccess(questionList)
        }
    }

    /**
     * 获取控制信息
     * */
    private fun requestControlData(staggerMode: Boolean, page: Int, selectionsBean: SelectionsBean?) {
        // Fails immediately without a network call, because the control-data request needs a
        // subject.
        if (subjectId == null) {
            onError(null, "参数错误，科目id为空")
            return
        }
        NetworkApiFactoryImpl.getInstance().commonApi.getQuesitonControlData(subjectId,
            object : AbstractOnApiListener<QuestionControlData?>() {
                override fun onSuccess(data: QuestionControlData?) {
                    if (data == null) {
                        // controlData is left null here, so the next page-1 request tries to fetch
                        // it again.
                        this@CollectedWrongQuestionModel.onError(null, "数据解析异常")
                        return
                    }
                    // Rebuilt from scratch on each successful fetch. A missing shieldList is
                    // stored as an empty list. If a questionId appears twice, its last entry wins.
                    // Because controlData is now non-null, the call to queryQuestions that follows
                    // passes the page-1 check and runs the database query.
                    controlData = HashMap()
                    data.collectQuestionCheckDtoList?.forEach {
                        controlData!![it.questionId ?: ""] = it.shieldList ?: ArrayList()
                    }
                    //  继续执行
                    queryQuestions(staggerMode, page, selectionsBean, callback!!)
                }

                // On a network failure only the error is reported. controlData stays null and
                // nothing from the database is delivered.
                override fun onError(bean: RequestFailBean?) {
                    this@CollectedWrongQuestionModel.onError(bean, null)
                }
            })
    }

    /**
     * 根据数据库的Question列表组装成QuestionBean列表
     * */
    private fun initQuestionBeanList(
        list: List<CollectQuestion>,
        staggerMode: Boolean
    ): ArrayList<CollectedQuestionBean> {
        // Builds one bean per row, in input order. Each bean keeps its database row in
        // collectQuestion for the later image and answer-URL steps.
        val result = ArrayList<CollectedQuestionBean>()
        for (questionDb in list) {
            val bean = CollectedQuestionBean()
            bean.collectQuestion = questionDb
            bean.questionId = questionDb.questionId
            // Maps the scene code to a source label. Scenes 1, 3, 4, 5 and 7 each have their own
            // string resource. Scene 2 uses a fixed literal when the user info has
            // isZheEduHighSchool set, and R.string.tizhou otherwise. Every other scene value also
            // falls back to R.string.tizhou.
            bean.questionSource = when (questionDb.scene) {
                1 -> {
                    getString(R.string.yunzuoye)
                }
                2 -> {
                    if (UserInfoHelper.getUserInfo()?.isZheEduHighSchool == true) {
                        "题舟练"
                    } else {
                        getString(R.string.tizhou)
                    }
                }
                3 -> {
                    getString(R.string.ketang)
                }
                4 -> {
                    getString(R.string.moni)
                }
                5 -> getString(R.string.liankao)
                7 -> {
                    getString(R.string.photo_search)
                }
                else -> {
                    getString(R.string.tizhou)
                }
            }
            bean.scene = questionDb.scene

            // The bean is added before its flags are set. This works because the list holds the
            // same object that the lines below modify.
            result.add(bean)

            // Codes come from controlData. With no entry or an empty entry, answers are closed
            // only in grid mode. Code 2 or 4 closes answers in both modes and sets the hint text,
            // and code 1 disables the detail view. For example, codes [1, 4] in stagger mode give
            // closeAnswer true, the hint set, and isCheckDetailEnable false. Code 3 is handled in
            // getNeedCheckMicroLectureIdSet.
            val notShowAnswerReasonList = controlData?.get(bean.questionId)
            if (notShowAnswerReasonList.isNullOrEmpty()) {
                bean.closeAnswer = !staggerMode
            } else {
                val closeMicroLecture =
                    notShowAnswerReasonList.contains(4) || notShowAnswerReasonList.contains(2)
                val reason = if (closeMicroLecture) {
                    getString(R.string.cant_check_answer_hint)
                } else {
                    null
                }
                bean.forbidCheckAnswerReason = reason
                bean.closeAnswer = closeMicroLecture || !staggerMode
                bean.isCheckDetailEnable = !notShowAnswerReasonList.contains(1)
            }
        }
        return result
    }

    private fun getString(id: Int): String {
        return ResourceUtils.getString(id)
    }

    /**
     * 请求数据库数据
     * @param  page -1的时候查询全部
     * @return 返回的List<CollectQuestion>列表，page不为-1时是分页的数据
     * */
    @Suppress("NAME_SHADOWING")
    private fun queryCollectQuestions(page: Int, selectionsBean: SelectionsBean?): List<CollectQuestion> {
        // A null selection yields no rows, so queryQuestions ends with an empty success.
        if (selectionsBean == null) {
            return ArrayList()
        }
        // The semester range saved in MMKV limits every query. When parsing yields null, the range
        // becomes 0 to the current time.
        val semesterTimeStr = MmkvUtils.getSemesterTime()
        val tr = JsonUtil.parseObject(semesterTimeStr, TimeRange::class.java)
        // The chosen interval is intersected with the semester. For example, semester [100, 500]
        // and selection [300, 900] give [300, 500]. Ranges that do not overlap, such as [100, 200]
        // and [300, 400], give [300, 200], which matches no rows because the filter is ge start
        // and lt end.
        val filterRangeTime =
            if (selectionsBean.timeInterval == null || selectionsBean.timeInterval.size < 2) {
                if (tr == null) {
                    //  表示查询全部，全部的时间区间是 0  -  当前时间
                    longArrayOf(0L, System.currentTimeMillis())
                } else {
                    longArrayOf(tr.startTime, tr.endTime)
                }
            } else {
                if (tr == null) {
                    // Reached only when timeInterval is non-null with at least two entries. Only
                    // entries 0 and 1 are used.
                    selectionsBean.timeInterval!!
                } else {
                    val temp = longArrayOf(tr.startTime, tr.endTime)
                    // 取与学期时间的交集
                    temp[0] = temp[0].coerceAtLeast(selectionsBean.timeInterval!![0])
                    temp[1] = temp[1].coerceAtMost(selectionsBean.timeInterval!![1])
                    temp
                }
            }
        // greenDAO's QueryBuilder.where adds its conditions to this builder and returns it, so the
        // calls below that do not reassign the result still take effect.
        var builder = DBUtil.getCollectQuestionTable().queryBuilder()
        // 题型/书上的章节
        val catagoryId = selectionsBean.sortBean?.id
        val catIds = selectionsBean.sortBean?.ids
        // Category filter, in order of priority. A non-empty ids list matches CatalogId against
        // any id in it. Otherwise an id of "-1" adds no category filter. Otherwise a textbook tab
        // with a non-empty id matches CatalogId exactly, and every other case does a substring
        // LIKE on CategoryIdList.
        if (!catIds.isNullOrEmpty()) {
            builder.where(CollectQuestionDao.Properties.CatalogId.`in`(catIds))
        } else if (catagoryId != "-1") {
            if (catagoryId == null || catagoryId.isEmpty() ||
                selectionsBean.sortBean?.tabSortType != TabSortEnum.TAB_SORT_TEXTBOOK
            ) {
                builder = builder.where(
                    CollectQuestionDao.Properties.CategoryIdList.like("%${catagoryId ?: ""}%")
                )
            } else {
                builder = builder.where(CollectQuestionDao.Properties.CatalogId.eq(catagoryId))
            }
        }
        // Base conditions, all combined with AND: the selection's own subjectId (not the
        // constructor's), collected rows only (Collect == 1), and CreateTime inside the half-open
        // range.
        var filterBuilder = builder.where(
            CollectQuestionDao.Properties.SubjectId.eq(selectionsBean.subjectId),
            CollectQuestionDao.Properties.Collect.eq(1),
            CollectQuestionDao.Properties.CreateTime.ge(filterRangeTime[0]),
            CollectQuestionDao.Properties.CreateTime.lt(filterRangeTime[1])
        )
        // 筛选的应用来源
        if (selectionsBean.appFrom != 0) {
            // An appFrom of 0 means any source. Any other value must equal the row's scene.
            filterBuilder =
                filterBuilder.where(CollectQuestionDao.Properties.Scene.eq(selectionsBean.appFrom))
        }
        // 筛选题型
        if (selectionsBean.questionTypeList.isNotEmpty()) {
            // Only the first entry is checked. If it is 0, the whole type filter is skipped, even
            // when other types are listed after it.
            if (selectionsBean.questionTypeList[0].toInt() != 0) {
                filterBuilder =
                    filterBuilder.where(
                        CollectQuestionDao.Properties.QuestionUserType.`in`(
                            selectionsBean.questionTypeList
                        )
                    )
            }
        }
        // 筛选标签
        if (selectionsBean.tagList.isNotEmpty()) {
            // Each tag adds its own condition, so a row must contain every selected tag.
            selectionsBean.tagList.forEach {
                filterBuilder = JsonConverters.whereListHolds(
                    filterBuilder, CollectQuestionDao.Properties.TagList, it.toInt()
                )
            }
        }
        // Rows must have one of the selected mastery ids, combined with the earlier conditions by
        // AND.
        if (selectionsBean.masteryIdList.isNotEmpty()) {
            filterBuilder.where(
                CollectQuestionDao.Properties.MasteryId.`in`(
                    selectionsBean.masteryIdList
                )
            )
        }

        // 筛选出错原因，这个比较特殊，需要or关联查询
        val wrongLabeList = selectionsBean.wrongLabelIdList
        // Each wrong-reason id becomes a substring LIKE on WrongLabelList. These are OR'ed
        // together, and the group is AND'ed with the conditions above.
        val conditions =
            wrongLabeList.map { CollectQuestionDao.Properties.WrongLabelList.like("%$it%") }
        // greenDAO's whereOr takes at least two conditions, so one condition goes through where,
        // two are passed directly, and three or more pass the extras as varargs. For example, [a,
        // b, c] becomes whereOr(a, b, c).
        if (conditions.size == 1) {
            filterBuilder.where(conditions[0])
        } else if (conditions.size == 2) {
            filterBuilder.whereOr(conditions[0], conditions[1])
        } else if (conditions.size > 2) {
            val rest = conditions.subList(2, conditions.size)
            filterBuilder.whereOr(conditions[0], conditions[1], *rest.toTypedArray())
        }

        // 不分页
        if (page == -1) {
            // Page -1 returns every match, newest RealCreateTime first, with CreateTime as the
            // tie-breaker. The paged branch below uses the same order.
            return filterBuilder.orderDesc(CollectQuestionDao.Properties.RealCreateTime)
                .orderDesc(
                    CollectQuestionDao.Properties.CreateTime
                ).build().list()
        }
        // 分页查询
        val limit = pageSize
        // Page 1 starts at offset 0 and page 2 at offset 10. Pages count from 1.
        val offSet = limit * (page - 1)
        return filterBuilder.limit(limit).offset(offSet)
            .orderDesc(CollectQuestionDao.Properties.RealCreateTime)
            .orderDesc(
                CollectQuestionDao.Properties.CreateTime
            ).build().list()
    }

    /**
     * 数据库中对应数量
     * */
    override fun queryNumber(catalogId: String, tabSortType: TabSortEnum): Int {
        // Counts collected rows for the constructor's subjectId within the semester range only. No
        // SelectionsBean filters are applied here.
        val semesterTimeStr = MmkvUtils.getSemesterTime()
        val tr = JsonUtil.parseObject(semesterTimeStr, TimeRange::class.java)
        val region = if (tr == null) {
            //  表示查询全部，全部的时间区间是 0  -  当前时间
            longArrayOf(0L, System.currentTimeMillis())
        } else {
            longArrayOf(tr.startTime, tr.endTime)
        }
        var builder = DBUtil.getCollectQuestionTable().queryBuilder()
            .where(
                CollectQuestionDao.Properties.SubjectId.eq(subjectId),
                CollectQuestionDao.Properties.Collect.eq(1),
                CollectQuestionDao.Properties.CreateTime.ge(region[0]),
                CollectQuestionDao.Properties.CreateTime.lt(region[1])
            )
        // A textbook tab always matches CatalogId exactly. Any other tab with an id other than
        // "-1" does a substring LIKE on CategoryIdList, and "-1" adds no category condition.
        if (tabSortType == TabSortEnum.TAB_SORT_TEXTBOOK) {
            builder = builder.where(CollectQuestionDao.Properties.CatalogId.eq(catalogId))
        } else if (catalogId != "-1") {
            builder = builder.where(
                CollectQuestionDao.Properties.CategoryIdList.like(
                    "%$catalogId%"
                )
            )
        }

        // The count is the size of the fully loaded list. The ordering has no effect on the
        // number, and a null list counts as 0.
        return builder.orderDesc(CollectQuestionDao.Properties.CreateTime).build()
            .list()?.size ?: 0
    }

    /**
     * Returns 0 for a null selection. Otherwise it builds the same time, category, source, type,
     * tag, mastery and wrong-reason conditions as queryCollectQuestions, then counts every
     * matching row without paging.
     */
    override fun queryNumber(catalogId: String, selectionsBean: SelectionsBean?): Int {
        if (selectionsBean == null) {
            return 0
        }
        val semesterTimeStr = MmkvUtils.getSemesterTime()
        val tr = JsonUtil.parseObject(semesterTimeStr, TimeRange::class.java)
        val filterRangeTime =
            if (selectionsBean.timeInterval == null || selectionsBean.timeInterval.size < 2) {
                if (tr == null) {
                    //  表示查询全部，全部的时间区间是 0  -  当前时间
                    longArrayOf(0L, System.currentTimeMillis())
                } else {
                    longArrayOf(tr.startTime, tr.endTime)
                }
            } else {
                if (tr == null) {
                    // The enclosing condition has already ruled out null, so the selection's array
                    // is used directly as [start, end].
                    selectionsBean.timeInterval
                } else {
                    val temp = longArrayOf(tr.startTime, tr.endTime)
                    // 取与学期时间的交集
                    temp[0] = temp[0].coerceAtLeast(selectionsBean.timeInterval[0])
                    temp[1] = temp[1].coerceAtMost(selectionsBean.timeInterval[1])
                    temp
                }
            }

        var builder = DBUtil.getCollectQuestionTable().queryBuilder()
        // 题型/书上的章节
        val catagoryId = selectionsBean.sortBean?.id
        val catIds = selectionsBean.sortBean?.ids
        if (!catIds.isNullOrEmpty()) {
            // greenDAO mutates the builder in place, so this condition applies without reassigning
            // the result.
            builder.where(CollectQuestionDao.Properties.CatalogId.`in`(catIds))
        } else if (catagoryId != "-1") {
            if (catagoryId == null || catagoryId.isEmpty() ||
                selectionsBean.sortBean?.tabSortType != TabSortEnum.TAB_SORT_TEXTBOOK
            ) {
                builder = builder.where(
                    CollectQuestionDao.Properties.CategoryIdList.like("%${catagoryId ?: ""}%")
                )
            } else {
                builder = builder.where(CollectQuestionDao.Properties.CatalogId.eq(catagoryId))
            }
        }
        var filterBuilder = builder.where(
            CollectQuestionDao.Properties.SubjectId.eq(selectionsBean.subjectId),
            CollectQuestionDao.Properties.Collect.eq(1),
            CollectQuestionDao.Properties.CreateTime.ge(filterRangeTime[0]),
            CollectQuestionDao.Properties.CreateTime.lt(filterRangeTime[1])
        )
        // 筛选的应用来源
        if (selectionsBean.appFrom != 0) {
            filterBuilder = filterBuilder.where(
                CollectQuestionDao.Properties.Scene.eq(selectionsBean.appFrom)
            )
        }
        // 筛选题型
        if (selectionsBean.questionTypeList.isNotEmpty()) {
            // As in the paged query, a first entry of 0 disables the question-type filter
            // entirely.
            if (selectionsBean.questionTypeList[0].toInt() != 0)
                filterBuilder = filterBuilder.where(
                    CollectQuestionDao.Properties.QuestionUserType.`in`(selectionsBean.questionTypeList)
                )
        }
        // 筛选标签
        if (selectionsBean.tagList.isNotEmpty()) {
            selectionsBean.tagList.forEach {
                // Each tag adds its own condition through JsonConverters.whereListHolds, so a row
                // must hold every selected tag.
                filterBuilder = JsonConverters.whereListHolds(
                    filterBuilder, CollectQuestionDao.Properties.TagList, it.toInt()
                )
            }
        }
        if (selectionsBean.masteryIdList.isNotEmpty()) {
            filterBuilder = filterBuilder.where(
                CollectQuestionDao.Properties.MasteryId.`in`(selectionsBean.masteryIdList)
            )
        }

        // 筛选出错原因，这个比较特殊，需要or关联查询
        val wrongLabeList = selectionsBean.wrongLabelIdList
        // Wrong-reason ids are matched with LIKE and OR'ed together, split into where or whereOr
        // by count in the same way as the paged query.
        val conditions = wrongLabeList.map {
            CollectQuestionDao.Properties.WrongLabelList.like("%$it%")
        }

        if (conditions.size == 1) {
            filterBuilder.where(conditions[0])
        } else if (conditions.size == 2) {
            filterBuilder.whereOr(conditions[0], conditions[1])
        } else if (conditions.size > 2) {
            val rest = conditions.subList(2, conditions.size)
            filterBuilder.whereOr(conditions[0], conditions[1], *rest.toTypedArray())
        }
        return filterBuilder.orderDesc(CollectQuestionDao.Properties.RealCreateTime)
            .orderDesc(CollectQuestionDao.Properties.CreateTime).build()
            .list()?.size ?: 0
    }

    /**
     * 请求数据库数据，根据idList
     * */
    override fun queryQuestionsOfIdList(questionIdList: List<String>): Map<String, CollectQuestion> {
        // Keyed by questionId. Ids with no row are simply absent from the map, and if rows share
        // an id, the last one read wins.
        val map = HashMap<String, CollectQuestion>()
        val local = DBUtil.getCollectQuestionTable().queryBuilder()
            .where(CollectQuestionDao.Properties.QuestionId.`in`(questionIdList)).list()
        local.forEach {
            map[it.questionId] = it
        }
        return map
    }

    /**
     * 从本地是否有对应的bitmap，如果有，给bean的BitmapPath赋值，
     * 返回不存在bitmap的questionId
     * */
    private fun queryLocalCacheImageOfCollectQuestion(list: List<CollectedQuestionBean>): List<String> {
        // Returns the ids that still need content loading. Beans without a database row are
        // skipped entirely: they get no paths and are not returned.
        val noBitmapIds = ArrayList<String>()
        list.forEach { bean ->

            val questionDb = bean.collectQuestion ?: return@forEach
            val questionId = questionDb.questionId

            // The cache file name combines questionId, scene, isCloseAnswer and updateTime, for
            // example "abc-2-false-123.jpg". A change in answer visibility or row update time
            // therefore points to a different file.
            val name =
                questionId + "-" + questionDb.scene + "-" + bean.isCloseAnswer + "-" + questionDb.updateTime + ".jpg"
            bean.questionBitmapPath = getLocalQuestionImagePath(name)
            val nameOfBig =
                questionId + "-" + questionDb.scene + "-" + bean.isCloseAnswer + "-" + questionDb.updateTime + "-big" + ".jpg"
            // The large image path is recorded for the bean. Only the small image decides whether
            // the question needs loading.
            bean.bigBitmapPath = getLocalQuestionImagePath(nameOfBig)

            // The missing-image check runs after the paths are set, because
            // getLocalQuestionImagePath returns null when the file does not exist.
            if (bean.questionBitmapPath.isNullOrEmpty()) {
                noBitmapIds.add(bean.questionId)
            }
        }
        return noBitmapIds
    }

    /**
     * 更新是否存在微课数据，并加载题目的内容
     * */
    private fun getMicroLectureQuestionIds(list: List<CollectedQuestionBean>, staggerMode: Boolean) {
        // Filled as a side effect by getNeedCheckMicroLectureIdSet with every non-empty
        // questionId. It is used when all content must be loaded.
        val allQuestionIds = ArrayList<String>()
        // 找出需要请求接口的问题id，被屏蔽微课的题不用请求接口
        val needCheckMicroLectureId = getNeedCheckMicroLectureIdSet(list, allQuestionIds)

        //  没有需要检查微课的题目时直接进行加载
        if (needCheckMicroLectureId.isEmpty()) {
            // With no ids to check, the network call is skipped and each bean keeps whatever
            // hasMicroLecture value it already had.
            afterSetMicroLectureStatus(staggerMode, list, allQuestionIds)
            return
        }

        NetworkApiFactoryImpl.getInstance().commonApi.getQuestionIdsOfMicroLecture(
            needCheckMicroLectureId, object :
                AbstractOnApiListener<List<String>?>() {
                override fun onSuccess(data: List<String>?) {
                    // A null response ends the chain with an error. The page is not delivered.
                    if (data == null) {
                        this@CollectedWrongQuestionModel.onError(null, "数据解析失败")
                        return
                    }
                    // Ids in the response mark a bean true and all other beans false. An empty
                    // response leaves every flag unchanged.
                    if (data.isNotEmpty()) {
                        list.forEach {
                            it.hasMicroLecture = it.questionId in data
                        }
                    }
                    afterSetMicroLectureStatus(staggerMode, list, allQuestionIds)
                }

                override fun onError(bean: RequestFailBean) {
                    this@CollectedWrongQuestionModel.onError(bean, null)
                }
            })
    }

    private fun getNeedCheckMicroLectureIdSet(
        list: List<CollectedQuestionBean>,
        allQuestionIds: MutableList<String>
    ): Set<String> {

        // LinkedHashSet keeps the page order and drops duplicate ids. Beans with null or empty ids
        // are left out of both the set and allQuestionIds.
        val set = LinkedHashSet<String>()
        list.forEach {
            val questionId = it.questionId
            if (questionId.isNullOrEmpty()) {
                return@forEach
            }

            allQuestionIds.add(questionId)

            val codeList = controlData?.get(questionId)
            // Code 3 in a question's control data switches its micro-lecture off locally, so the
            // question is not sent to the network check.
            val close = codeList?.contains(3) == true
            if (!close) {
                set.add(it.questionId)
            } else {
                it.hasMicroLecture = false
            }
        }

        return set
    }

    /**
     * In stagger mode only questions without a cached image load content, and if every image is
     * cached the list is delivered at once. Grid mode always loads content for every id.
     */
    private fun afterSetMicroLectureStatus(
        staggerMode: Boolean,
        list: List<CollectedQuestionBean>,
        allQuestionIds: List<String>
    ) {
        //  仅在瀑布流模式下 加载本地的照片
        if (staggerMode) {
            //  检测本地是否有图
            val needDownloadQuestionIds = queryLocalCacheImageOfCollectQuestion(list)
            if (needDownloadQuestionIds.isEmpty()) {
                onSuccess(list)
            } else {
                getQuestionContentAndKnowledgeNodes(needDownloadQuestionIds, list)
            }
        } else {
            //  列表模式 不需要从本地加载图片 内容也不需要分图片和文本内容
            getQuestionContentAndKnowledgeNodes(allQuestionIds, list)
        }
    }

    private fun getQuestionContentAndKnowledgeNodes(
        allQuestionIds: List<String>,
        pageList: List<CollectedQuestionBean>
    ) {
        // QuestionManager loads content for the given ids. On success the same pageList is
        // delivered, and failures pass through unchanged.
        QuestionManager.getInstance()
            .getQuestionContent(allQuestionIds, object :
                QuestionManager.QuestionContentCallback {
                override fun onSuccess() {
                    this@CollectedWrongQuestionModel.onSuccess(pageList)
                }

                override fun onError(failBean: RequestFailBean?, customError: String?) {
                    this@CollectedWrongQuestionModel.onError(failBean, customError)
                }
            })
    }

    /**
     * Fills the given bean in place from the locally stored question content and then sets the
     * type name. It does nothing for an empty id or when no content row exists.
     */
    override fun queryQuestionById(questionId: String?, collectQuestion: CollectedQuestionBean) {
        if (questionId.isNullOrEmpty()) {
            return
        }
        val questionList = QuestionContentHelper.queryQuestionContentByIds(arrayListOf(questionId))
        if (questionList.isEmpty()) {
            return
        }
        QuestionUtils.toQuestionBean(questionList[0], collectQuestion)
        collectQuestion.questionUserTypeString = queryQuestionUserTypeName(
            collectQuestion.questionUserType
        )
    }

    /**
     * Splits on commas, so "a,b" becomes ["a", "b"]. Returns one bean per content row found; ids
     * with no row produce nothing, and empty input returns an empty list.
     */
    override fun getQTSonQuestionList(sonQuestionIds: String): List<CollectedQuestionBean> {

        val result = ArrayList<CollectedQuestionBean>()

        if (TextUtils.isEmpty(sonQuestionIds)) {
            return result
        }
        val sonQuestionIdList = sonQuestionIds.split(",".toRegex())

        QuestionContentHelper.queryQuestionContentByIds(sonQuestionIdList)?.forEach {
            val question = CollectedQuestionBean()
            QuestionUtils.toQuestionBean(it, question)
            result.add(question)
        }

        return result
    }

    /**
     * 从本地DB中查询问题用户类型名称
     *
     * @param questionUserType 问题用户类型 id
     * @return 用户类型名字 如单选、多选
     */
    private fun queryQuestionUserTypeName(questionUserType: Int): String? {

        // Returns null when the dictionary has no entry for this type id.
        return DictionaryHelper.queryUserType(questionUserType)?.name
    }

    override fun downloadListeningFile(
        listeningUrl: String?,
        listener: ResourceDownloadListener
    ) {
        ResourceDownloadManager().downloadListenerFile(listeningUrl, listener)
    }

    /**
     * Looks only in FileUtils.getLocalImageCachePath(), and returns a path only when the file
     * exists there.
     */
    override fun getLocalQuestionImagePath(bitmapFileName: String): String? {
        val filePath = FileUtils.getLocalImageCachePath() + File.separator + bitmapFileName
        return if (File(filePath).exists()) {
            filePath
        } else {
            null
        }
    }

    /**
     * Returns the cache-directory path built the same way as getLocalQuestionImagePath when
     * saveBitmap reports success, or null otherwise.
     */
    override fun saveBitmapAsFile(bitmapFileName: String, bitmap: Bitmap): String? {
        val isSave = FileUtils.saveBitmap(bitmapFileName, bitmap)
        if (isSave) {
            return FileUtils.getLocalImageCachePath() + File.separator + bitmapFileName
        }
        return null
    }

    /**
     * studentAnswer is parsed as a JSON array of AnswerDtoBean, and each entry is keyed by its
     * questionId, with later duplicates replacing earlier ones. A null answer, a parse exception
     * or an empty array all give an empty map.
     */
    override fun getSonQuestionAnswerMap(questionAnswer: AnswerDtoBean?): HashMap<String, AnswerDtoBean> {

        val sonQuestionAnswerMap = HashMap<String, AnswerDtoBean>()
        if (questionAnswer == null) {
            return sonQuestionAnswerMap
        }
        val studentAnswer = questionAnswer.studentAnswer
        val answerList = try {
            Gson().fromJson<MutableList<AnswerDtoBean>>(
                studentAnswer, object : TypeToken<MutableList<AnswerDtoBean>>() {}.type
            )
        } catch (e: Exception) {

            e.printStackTrace()

            ArrayList<AnswerDtoBean>()
        }

        if (answerList.isNullOrEmpty()) {
            return sonQuestionAnswerMap
        }
        for (answerDtoBean: AnswerDtoBean in answerList) {
            sonQuestionAnswerMap[answerDtoBean.questionId] = answerDtoBean
        }

        return sonQuestionAnswerMap
    }

    /**
     * 批量下载图片，优化处理,
     * 先过滤出没有bitmap的问题，
     * 组装成多个问题的bitmap下载
     * */
    override fun downloadAnswerFiles(
        dataList: List<CollectedQuestionBean>,
        listener: ResourceDownloadListener
    ) {
        // 只下载还没有本地图片的题目的答案文件
        val needDownloadList = getNeedDownloadAnswerUrls(dataList)

        // Wraps the caller's listener and forwards success, error and the progress callbacks to
        // it.
        val downloadFileListener = object : ResourceDownloadListener {
            override fun onSuccess(path: String?) {
                listener.onSuccess(path)
            }

            override fun onError(e: Throwable?) {
                listener.onError(e)
            }

            override fun hideProgress() {
                listener.hideProgress()
            }

            override fun showProgress(vararg msg: String) {
                listener.showProgress()
            }
        }
        ResourceDownloadManager().downloadAnswerFiles(needDownloadList, downloadFileListener)
    }

    /**
     * 返回需要下载的url列表
     * */
    private fun getNeedDownloadAnswerUrls(dataList: List<CollectedQuestionBean>): List<String> {
        // Skips beans that already have a bitmap path or have no database row. The rest contribute
        // URLs in page order.
        val resultList = ArrayList<String>()

        dataList.forEach {
            // 已经有bitmap path , 继续下一个
            if (!it.questionBitmapPath.isNullOrEmpty()) {
                return@forEach
            }

            val collectQuestion = it.collectQuestion ?: return@forEach
            // CollectedQuestionUtils.parseWithYunzuoyeMode picks which answerDto layout to read
            // URLs from.
            val urlList = if (CollectedQuestionUtils.parseWithYunzuoyeMode(collectQuestion.answerDto)) {
                getAnswerUrlListForYunZuoYe(collectQuestion)
            } else {
                getAnswerUrlListForTizhou(collectQuestion)
            }
            resultList.addAll(urlList)
        }
        return resultList
    }


    private fun getAnswerUrlListForTizhou(collectQuestion: CollectQuestion): List<String> {
        return QuestionUtils.getAnswerUrlFromAnswerDto(collectQuestion.answerDto)
    }

    /**
     * Collects up to four URLs in a fixed order: annotation, children, corrected, then proofs. A
     * null answerDto gives an empty list.
     */
    private fun getAnswerUrlListForYunZuoYe(collectQuestion: CollectQuestion): List<String> {

        val answerUrls = ArrayList<String>()
        val answerDto = collectQuestion.answerDto ?: return answerUrls
        if (!answerDto.annotationUrl.isNullOrEmpty()) {
            answerUrls.add(answerDto.annotationUrl)
        }
        if (!answerDto.childrenUrl.isNullOrEmpty()) {
            answerUrls.add(answerDto.childrenUrl)
        }
        if (!answerDto.correctedUrl.isNullOrEmpty()) {
            answerUrls.add(answerDto.correctedUrl)
        }
        if (!answerDto.proofsUrl.isNullOrEmpty()) {
            // proofsUrl may be a plain URL or Base64 text that CompressUtil.unGzip unpacks. It is
            // added only if the result passes checkIsUrl.
            if (FileUtils.checkIsUrl(answerDto.proofsUrl)) {
                answerUrls.add(answerDto.proofsUrl)
            } else if (CompressUtil.isBase64(answerDto.proofsUrl)) {
                val url = CompressUtil.unGzip(answerDto.proofsUrl)
                if (FileUtils.checkIsUrl(url)) {
                    answerUrls.add(url)
                }
            }
        }

        return answerUrls
    }

    override fun updateCollectQuestions(listener: AbstractOnApiListener<List<CollectQuestion>>) {
        // Delegates entirely to CollectionQuestionHelper, which reports through the given
        // listener.
        CollectionQuestionHelper.getCollectQuestionByUpdateTime(listener)
    }

    override fun deleteCollectQuestions(
        selectedQuestions: List<String>,
        listener: AbstractOnApiListener<String>
    ) {
        // The server request carries the constructor's subjectId and the selected question ids.
        // Local rows are not touched here.
        val req = DeleteCollectQuestionsReqBean(subjectId, selectedQuestions, 2)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.deleteCollectQuestions(req, listener)
    }

    override fun deleteDbCollectQuestions(selectedQuestions: List<CollectQuestion>) {
        // Writes the given rows back with insertOrUpdateList rather than removing them. Queries in
        // this class return only rows with Collect == 1, so a row drops out of them only if its
        // collect value differs from 1.
        CollectionQuestionHelper.insertOrUpdateList(selectedQuestions)
    }

    override fun buildQtQuestionListOfTiled(collectQuestion: CollectQuestion): MutableList<QTQuestion> {
        return CollectedQuestionUtils.buildQtQuestionListOfTiled(collectQuestion)
    }

    override fun getChildTypeLayoutQuestion(
        questionIds: List<String>,
        sceneType: Int
    ): Map<String, QuestionBean> {

        return DetailQuestionUtils.getChildTypeLayoutQuestion(questionIds, sceneType)
    }

    override fun updateCategoryType(
        onlineQuestionIdList: List<String>,
        cacheTagBean: CacheTagBean,
        abstractOnApiListener: AbstractOnApiListener<String>
    ) {
        val fromSource = ArrayList<String>()
        fromSource.add("1")

        // Builds the bulk category update from the cached tag selection, the online question ids
        // and the constructor's subjectId. The fromSource list holds a single "1".
        val req = AllCategoryUpdateRequest(
            cacheTagBean.sortId, cacheTagBean.mastery, cacheTagBean.subjectId,
            cacheTagBean.wrongReasonList, fromSource, onlineQuestionIdList,
            ArrayList<String>(), subjectId, 1
        )

        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryTypeAll(req, abstractOnApiListener)
    }
}
