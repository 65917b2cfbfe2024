/*
 * Loads, filters and pages a subject's wrong-question list, and handles related deletes, downloads
 * and cache lookups. A query runs in stages, each async step calling queryQuestions again:
 * per-question control data is fetched first, then the server's full question list is cached, then
 * that list is paged ten at a time. Each page is split by offline flag. Offline ids are kept for
 * getDataByPageNum. Online ids are read from the local greenDAO table and turned into
 * CollectedQuestionBeans. The beans then get micro-lecture flags, cached image paths or question
 * content before reaching the stored DataCallback on the main thread.
 */
package com.xh.gqstu.allquestions.model.impl

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.common.bean.QuestionBean
import com.xh.common.bean.TimeRange
import com.xh.common.consts.TabSortEnum
import com.xh.common.consts.TabSortEnum.TAB_SORT_TEXTBOOK
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.helper.QuestionContentHelper
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.JsonConverters
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.databaseapi.table.bean.StudentTagBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.QuestionManager
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.AllCategoryUpdateRequest
import com.xh.common.networkapi.request.DeleteCollectQuestionsReqBean
import com.xh.common.networkapi.response.AllQuestionDto
import com.xh.common.networkapi.response.AllQuestionList
import com.xh.common.networkapi.response.CollectQuestionCheckDto
import com.xh.common.networkapi.response.QuestionControlData
import com.xh.common.utils.CompressUtil
import com.xh.common.utils.FileUtils
import com.xh.common.utils.QuestionUtils
import com.xh.common.utils.ResourceUtils
import com.xh.gqstu.R
import com.xh.gqstu.allquestions.model.IAllQuestionModel
import com.xh.gqstu.allquestions.model.bean.AllQuestionReqBean
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.greendao.CollectQuestionDao
import com.xh.gqstu.greendao.OffLineQuestionDao
import com.xh.gqstu.main.view.condition.SortManagerSelector
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.http.strategy.LogUtils
import com.xh.xhcore.common.util.JsonUtil
import java.io.File

/**
 * Describe: 错题记录主界面Model-实现
 */
class AllQuestionModel(val subjectId: Int?) : IAllQuestionModel {
    /**
     * Server list cached by requestAllQuestionData and sliced for every later page. Null means not
     * yet fetched, so the next queryQuestions asks the server again. refreshData sets it back to
     * null. An empty but non-null list is treated as "no data" and is not fetched again.
     */
    private var allQuestionList: ArrayList<AllQuestionDto>? = null

    /**
     * Posted with the size of the full server list, or of the tag-filtered list, and with 0 when a
     * filtered query finds nothing or throws.
     */
    var questionCount: MutableLiveData<Int> = MutableLiveData()
    /**
     * Receives the full server list only when the request carried no filters (see
     * requestAllQuestionData).
     */
    var questionList: MutableLiveData<ArrayList<AllQuestionDto>> = MutableLiveData()
    /**
     * Maps questionId to its shield codes. Code 1 disables the detail view, 2 or 4 forbids
     * checking the answer, and 3 skips the micro-lecture lookup. It stays null until the first
     * page-1 query loads it, and refreshData does not reset it.
     */
    private var controlData: MutableMap<String, List<Int>>? = null //控制信息
    /**
     * Slice size for the cached server list and the row limit for paged queryCollectQuestions
     * calls.
     */
    private val pageSize = 10

    //离线列表
    private val offlineList = ArrayList<String>()
    /**
     * Persists the stagger (waterfall) display flag in MMKV; getDisplayMode reads the same key
     * back.
     */
    override fun saveDisplayMode(staggerMode: Boolean) {
        MmkvUtils.setCollectedQuestionInStaggerMode(staggerMode)
    }

    override fun getDisplayMode(): Boolean {
        return MmkvUtils.isCollectedQuestionsDisplayInStaggerMode()
    }

    /**
     * Returns null when the model has no subjectId or the dictionary has no matching subject.
     */
    override fun getSubjectName(): String? {
        subjectId ?: return null
        return DictionaryHelper.querySubjectById(subjectId)?.name
    }

    /**
     * Receives offline rows for getDataByPageNum, possibly an empty list but never null from the
     * shown paths.
     */
    interface OfflineDataCallBack {
        fun successData(dataList: List<OffLineQuestion>?)
    }

    /**
     * The selections argument is not used. The rows returned are the offline questions whose ids
     * queryQuestions stored in offlineList while building the same page, so queryQuestions must
     * run first for that page. Page 1 first calls the offline update API, but ignores the list it
     * returns and reads the local table instead.
     */
    override fun getDataByPageNum(selectionsBean: OffLineSelectionsBean?, pageIndex: Int, dataCallBack: OfflineDataCallBack) {

        if (pageIndex == 1) {
            //先刷新离线数据
            HomeApiImpl.getHomeApi().getOffLineQuestionByUpdateTime(object : AbstractOnApiListener<List<OffLineQuestion>>() {
                override fun onSuccess(data: List<OffLineQuestion>?) {
                    //成功后查询数据库
                    val dataList = queryOfflineQuestionsByIds(offlineList)
                    dataCallBack.successData(dataList)
                }

                override fun onError(bean: RequestFailBean?) {
                    // A failed refresh still answers through the success path, so the caller gets
                    // whatever is already stored locally.
                    onSuccess(null)
                }
            })
        } else {
            val dataList = queryOfflineQuestionsByIds(offlineList)
            dataCallBack.successData(dataList)
        }

    }

    /**
     * 条件查询
     * @param isStaggerMode 是否为瀑布流模式
     * @param pageIndex 加载更多时的页码
     * @param selectionsBean 条件选项
     * @param sortManagerSelector 分类选择
     */
    override fun queryQuestions(isStaggerMode: Boolean, pageIndex: Int, selectionsBean: SelectionsBean?, sortManagerSelector: SortManagerSelector?, dataCallback: DataCallback) {
        // Kept in a field because the async request methods call queryQuestions again with
        // callback!!. A newer call replaces the callback of one still in flight.
        callback = dataCallback //先把回调赋值
        // The first stage only runs on page 1. A later page with no control data goes straight to
        // the list request or to local paging.
        if (pageIndex == 1 && controlData == null) { //请求控制信息
            requestControlData(isStaggerMode, pageIndex, selectionsBean, sortManagerSelector)
        } else if (allQuestionList == null) {
            requestAllQuestionData(isStaggerMode, pageIndex, selectionsBean, sortManagerSelector)
        } else {
            // All database work below runs on the IO thread. Results go through onSuccess, which
            // switches to the main thread.
            RxBusinessHelper.runIo {
                // With a tag code selected, the cached slice is bypassed. Every matching row is
                // returned on page 1 in one batch, and later pages get an empty list.
                if (!selectionsBean?.sortBean?.tagCode.isNullOrEmpty()) {
                    try {
                        if (pageIndex == 1) {
                            val collect = queryCollectQuestionsByKnowledges(selectionsBean)
                            if (!collect.isNullOrEmpty()) {
                                getMicroLectureQuestionIds(initQuestionBeanList(collect, isStaggerMode), isStaggerMode)
                                questionCount.postValue(collect.size)
                                //更新本地数据
                                allQuestionList = allQuestionList?.filter { inCollectQuestions(it.questionId, collect) } as ArrayList<AllQuestionDto>?
                            } else {
                                onSuccess(ArrayList())
                                questionCount.postValue(0)
                                // Clearing leaves an empty non-null cache. A following query
                                // without a tag then hits the "no data" branch until refreshData
                                // nulls the cache.
                                allQuestionList?.clear()
                            }
                        } else {
                            onSuccess(ArrayList())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onSuccess(ArrayList())
                        questionCount.postValue(0)
                    }

                } else {
                    // An empty cache also clears offlineList, so getDataByPageNum returns nothing
                    // for this page.
                    if (allQuestionList?.isEmpty() == true) {
                        ToastUtils.showToast("没有数据")
                        LogUtils.d("xhhyj", "错题列表数据为空")
                        offlineList.clear()
                        onSuccess(ArrayList())
                    } else if (allQuestionList != null) {
                        // Example: 23 cached questions, page 3 gives start 20 and end min(30, 23)
                        // = 23, which is three items. Page 4 gives start 30 ≥ 23, so the result is
                        // empty.
                        val realSize = allQuestionList?.size ?: 0
                        val start = (pageIndex - 1) * pageSize
                        val end = if (pageIndex * pageSize < realSize) pageIndex * pageSize else realSize
                        if (start >= end) {
                            offlineList.clear()
                            onSuccess(ArrayList())
                        } else {
                            // subList is a view over the cached list. It is only read here, before
                            // the list can be reassigned.
                            allQuestionList?.subList(start, end)?.apply {
                                if (this.isNotEmpty()) {
                                    val onlineList = ArrayList<String>()
                                    offlineList.clear()
                                    // offlineFlag 1 marks an offline question. Its id is kept for
                                    // getDataByPageNum, and the rest are looked up in the online
                                    // table.
                                    this.forEach { quesion ->
                                        if (quesion.offlineFlag == 1) {
                                            offlineList.add(quesion.questionId)
                                        } else {
                                            onlineList.add(quesion.questionId)
                                        }
                                    }
                                    //先填充在线
                                    if (onlineList.isNotEmpty()) {
                                        // Local rows come back sorted by RealCreateTime then
                                        // CreateTime, newest first, rather than in the server
                                        // slice order. Ids with no local row, or with Collect
                                        // other than 1, are left out.
                                        val res = queryCollectQuestionsByIds(onlineList)
                                        if (res.isNotEmpty()) {
                                            getMicroLectureQuestionIds(initQuestionBeanList(res, isStaggerMode), isStaggerMode)
                                        } else {
                                            onSuccess(ArrayList())
                                        }
                                    } else {
                                        // A page holding only offline questions delivers an empty
                                        // online list. The offline rows arrive through
                                        // getDataByPageNum.
                                        onSuccess(ArrayList())
                                    }
                                } else {
                                    onSuccess(ArrayList())
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private var callback: DataCallback? = null

    /**
     * 判断该错题是否在 在线错题列表中
     */
    private fun inCollectQuestions(questionId: String?, collectQuestions: List<CollectQuestion>?): Boolean {
        // Linear scan by questionId. It returns false for a null or empty list or an empty id.
        var isIn = false
        if (collectQuestions.isNullOrEmpty()) return isIn
        if (TextUtils.isEmpty(questionId)) return isIn
        for (collectQuestion in collectQuestions) {
            val innerQuestionId = collectQuestion.questionId
            if (TextUtils.equals(innerQuestionId, questionId)) {
                isIn = true
                break
            }
        }
        return isIn
    }


    /**
     * 异常回调
     *
     * @param failBean
     * @param customError
     */
    fun onError(failBean: RequestFailBean?, customError: String?) {
        // Posts to the main thread; nothing happens if no callback has been stored yet.
        RxBusinessHelper.runMain { callback?.onError(failBean, customError) }
    }

    /**
     * 成功回调
     *
     * @param questionList
     */
    fun onSuccess(questionList: List<CollectedQuestionBean>) {
        // Same main-thread hand-off for results. Every success path in the query chain ends here.
        RxBusinessHelper.runMain { callback?.onSuccess(questionList) }
    }

    /**
     * 请求题目列表之前，先请求控制信息
     *
     * @param staggerMode
     * @param pageIndex
     * @param selectionsBean
     */
    private fun requestControlData(staggerMode: Boolean, pageIndex: Int, selectionsBean: SelectionsBean?, sortManagerSelector: SortManagerSelector?) {
        // Fills controlData from the server, then calls queryQuestions again. That call now passes
        // the control stage and requests the list. If the request fails, controlData stays null,
        // so the next page-1 query retries.
        if (subjectId == null) {
            onError(null, "参数错误，科目id为空")
            return
        }
        NetworkApiFactoryImpl.getInstance().commonApi.getQuesitonControlData(subjectId, object : AbstractOnApiListener<QuestionControlData?>() {
            override fun onSuccess(data: QuestionControlData?) {
                if (data == null) {
                    onError(null, "数据解析异常")
                    return
                }
                // Assigned even when the response carries no list. The empty map still marks
                // control data as loaded.
                controlData = HashMap()
                val collectQuestionCheckDtoList: List<CollectQuestionCheckDto>? = data.collectQuestionCheckDtoList
                if (collectQuestionCheckDtoList != null) {
                    for (collectQuestionCheckDto in collectQuestionCheckDtoList) {
                        // A null questionId is stored under "" and a null shield list as an empty
                        // list, so lookups never see null values.
                        controlData!![collectQuestionCheckDto.questionId
                                ?: ""] = collectQuestionCheckDto.shieldList ?: ArrayList()
                    }
                }
                // callback was set in queryQuestions before this request started, so the non-null
                // assertion holds on this path.
                queryQuestions(staggerMode, pageIndex, selectionsBean, sortManagerSelector, callback!!)
            }

            override fun onError(bean: RequestFailBean?) {
                this@AllQuestionModel.onError(bean, null)
            }
        })
    }


    /**
     * 请求全部错题数据
     *
     * @param staggerMode
     * @param pageIndex
     * @param selectionsBean
     */
    private fun requestAllQuestionData(staggerMode: Boolean, pageIndex: Int, selectionsBean: SelectionsBean?, sortManagerSelector: SortManagerSelector?) {
        // Builds the server request from the sort selector and the filter selections. On success
        // it caches the list and calls queryQuestions again, which then takes the local paging
        // branch.
        if (subjectId == null) {
            onError(null, "参数错误，科目id为空")
            return
        }
        val reqBean = AllQuestionReqBean()
        reqBean.subjectId = subjectId
        // The textbook tab sends catalogId. Otherwise categoryId is sent only for a real knowledge
        // id, and a missing sortBean counts as "-1", meaning all.
        if (sortManagerSelector?.mCurrentTabSortEnum == TAB_SORT_TEXTBOOK) { //教材目录
            reqBean.catalogId = sortManagerSelector?.sortBeanWithTextbook?.id
        } else { //知识点
            val id = (sortManagerSelector?.sortBean?.id) ?: "-1"
            if ("-1" != id) {
                reqBean.categoryId = id
            }
        }
        selectionsBean?.apply {
            reqBean.appFrom = this.appFrom
            if (this.questionTypeList.isNotEmpty()) {
                // A single 0 means all types and is sent as an empty list. An empty selection
                // leaves questionType untouched.
                if (questionTypeList.size == 1 && questionTypeList[0] == 0) { //全部
                    reqBean.questionType = ArrayList<Int>()
                } else {
                    reqBean.questionType = this.questionTypeList
                }
            }
            reqBean.masteryId = (this.masteryIdList) //掌握情况id
            reqBean.wrongLabelIdList = (this.wrongLabelIdList) //错误原因id
            reqBean.tagList = (this.tagList) //题目标签，如题包标签

            // The current semester is stored in MMKV as JSON; a missing or unparsable value yields
            // null.
            val timeRange = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)

            // A missing or short interval becomes the semester, or [0, now] without one. A full
            // interval is intersected with the semester. Example: selection [100, 500] and
            // semester [200, 400] give [200, 400]; selection [250, 600] gives [250, 400].
            var timeInterval = this.timeInterval
            if (timeInterval == null || timeInterval.size < 2) {
                if (timeRange == null) {
                    timeInterval = longArrayOf(0, System.currentTimeMillis())
                } else {
                    timeInterval = longArrayOf(timeRange.startTime, timeRange.endTime)
                }
            } else {
                if (timeRange != null) {
                    //和当前学期取交集
                    timeInterval = longArrayOf(
                            if (timeRange.startTime > timeInterval[0]) timeRange.startTime else timeInterval[0],
                            if (timeRange.endTime < timeInterval[1]) timeRange.endTime else timeInterval[1])
                }
            }
            reqBean.startTime = (timeInterval[0])
            reqBean.endTime = (timeInterval[1])
        }
        NetworkApiFactoryImpl.getInstance().commonApi.getAllQuestions(reqBean, object : AbstractOnApiListener<AllQuestionList?>() {
            override fun onSuccess(data: AllQuestionList?) {
                if (data == null) {
                    onError(null, "数据解析异常")
                    return
                }
                // The count is posted before a null list becomes empty, so a null response posts 0
                // and caches an empty list.
                allQuestionList = data.allQuestionDtoList
                questionCount.postValue(allQuestionList?.size ?: 0)
                if (allQuestionList == null) allQuestionList = ArrayList()
                //筛选条件都为空时，才把请求的originList刷新出去
                if (reqBean.appFrom == 0 && reqBean.masteryId?.isEmpty() == true
                        && reqBean.questionType?.isEmpty() == true && reqBean.wrongLabelIdList?.isEmpty() == true
                        && reqBean.tagList?.isEmpty() == true
                        && (selectionsBean?.timeInterval?.isEmpty() != false)) {
                    questionList.postValue(allQuestionList)
                }

                // allQuestionList is now non-null, so this call pages the cached list locally.
                queryQuestions(staggerMode, pageIndex, selectionsBean, sortManagerSelector, callback!!)
            }

            override fun onError(bean: RequestFailBean?) {
                this@AllQuestionModel.onError(bean, null)
            }
        })
    }

    /**
     * 初始化 每个qustionBean
     *
     * @param objectList
     * @param staggerMode
     * @return
     */
    override fun initQuestionBeanList(objectList: List<CollectQuestion>, staggerMode: Boolean): ArrayList<CollectedQuestionBean> {
        // Scene picks the source label: 1, 2, 3, 4, 5 and 7 have their own strings, and any other
        // value uses the tizhou string. Scene 2 shows "题舟练" for users flagged isZheEduHighSchool.
        // Answers start closed outside stagger mode. Example: stagger mode with shield [4] sets
        // the hint and isCloseAnswer true, and detail stays enabled. List mode with shield [1]
        // closes answers and disables detail, with no hint.
        val collectedQuestionBeanList = ArrayList<CollectedQuestionBean>()
        objectList.let {
            for (any in it) {
                //全部填充
                val collectedQuestionBean = CollectedQuestionBean()
                collectedQuestionBean.collectQuestion = any
                collectedQuestionBean.questionId = any.questionId
                //设置 来源：
                collectedQuestionBean.questionSource = when (any.scene) {
                    1 -> {
                        getString(R.string.yunzuoye)
                    }
                    2 -> {
                        if (UserInfoHelper.getUserInfo()?.isZheEduHighSchool == true) "题舟练" else getString(R.string.tizhou)
                    }
                    3 -> {
                        getString(R.string.ketang)

                    }
                    4 -> {
                        getString(R.string.moni)
                    }
                    5 -> {
                        getString(R.string.liankao)

                    }
                    7 -> {
                        getString(R.string.photo_search)
                    }
                    else -> getString(R.string.tizhou)

                }
                collectedQuestionBean.scene = any.scene
                collectedQuestionBeanList.add(collectedQuestionBean)
                //获取控制信息

                var shieldList = controlData?.get(collectedQuestionBean.questionId)
                // With no shield codes, isCheckDetailEnable and forbidCheckAnswerReason keep the
                // bean's defaults.
                if (shieldList.isNullOrEmpty()) {
                    collectedQuestionBean.isCloseAnswer = !staggerMode
                } else {
                    val forbidCheckAnswer = shieldList.contains(4) || shieldList.contains(2)
                    collectedQuestionBean.forbidCheckAnswerReason = if (forbidCheckAnswer)
                        getString(R.string.cant_check_answer_hint)
                    else null

                    collectedQuestionBean.isCloseAnswer = forbidCheckAnswer || !staggerMode
                    collectedQuestionBean.isCheckDetailEnable = !shieldList.contains(1)

                }
            }
        }

        return collectedQuestionBeanList
    }


    /**
     * Resolves resource strings through ResourceUtils so the model needs no Context.
     */
    private fun getString(resId: Int): String = ResourceUtils.getString(resId)

    /**
     * 分页查询错题列表
     *
     * @param page 页码，-1时不分页
     * @param selectionsBean
     * @return List<CollectQuestion>
     */
    private fun queryCollectQuestions(page: Int, selectionsBean: SelectionsBean?): List<CollectQuestion> {
        // Returns an empty list for null selections. Otherwise it builds an AND-combined query on
        // the online table. A page of -1 returns every match; any other page returns pageSize
        // rows.
        selectionsBean ?: return ArrayList()
        var builder = DBUtil.getCollectQuestionTable().queryBuilder()

        val timeRange = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)

        var timeInterval = selectionsBean.timeInterval
        if (timeInterval == null || timeInterval.size < 2) {
            if (timeRange == null) {
                timeInterval = longArrayOf(0, System.currentTimeMillis())
            } else {
                timeInterval = longArrayOf(timeRange.startTime, timeRange.endTime)
            }
        } else {
            if (timeRange != null) {
                //和当前学期取交集
                timeInterval = longArrayOf(
                        if (timeRange.startTime > timeInterval[0]) timeRange.startTime else timeInterval[0],
                        if (timeRange.endTime < timeInterval[1]) timeRange.endTime else timeInterval[1])
            }
        }

        // Sort precedence: a non-empty id list matches CatalogId IN. "-1" adds nothing. A null or
        // empty id becomes LIKE "%%". The textbook tab matches CatalogId exactly. Otherwise the id
        // is matched as a substring of CategoryIdList.
        val sortId = selectionsBean.sortBean?.id
        val sortIdList = selectionsBean.sortBean?.ids
        when {
            sortIdList != null && sortIdList.isNotEmpty() -> {
                builder = builder.where(CollectQuestionDao.Properties.CatalogId.`in`(sortIdList))
            }
            sortId == "-1" -> { //全部

            }
            sortId.isNullOrEmpty() -> {
                builder = builder.where(CollectQuestionDao.Properties.CategoryIdList.like("%${sortId ?: ""}%"))
            }
            selectionsBean.sortBean?.tabSortType == TAB_SORT_TEXTBOOK -> { //教材目录
                builder = builder.where(CollectQuestionDao.Properties.CatalogId.eq(sortId))
            }
            else -> { //知识点
                builder = builder.where(CollectQuestionDao.Properties.CategoryIdList.like("%$sortId%"))
            }
        }
        // Always limits rows to the selection's subject, Collect = 1, and CreateTime in [start,
        // end).
        builder.where(CollectQuestionDao.Properties.SubjectId.eq(selectionsBean.subjectId),
                CollectQuestionDao.Properties.Collect.eq(1),
                CollectQuestionDao.Properties.CreateTime.ge(timeInterval!![0]),
                CollectQuestionDao.Properties.CreateTime.lt(timeInterval[1]))
        // appFrom 0 means every scene; any other value must equal Scene.
        if (selectionsBean.appFrom != 0) { //0是全部
            builder = builder.where(CollectQuestionDao.Properties.Scene.eq(selectionsBean.appFrom))
        }

        //题型
        val questionTypeList = selectionsBean.questionTypeList
        // Skipped when the list is empty or starts with 0, the "all types" marker.
        if (questionTypeList.isNotEmpty() && questionTypeList[0] != 0) {
            builder.where(CollectQuestionDao.Properties.QuestionUserType.`in`(questionTypeList))
        }

        //自定义标签列表
        for (tagId in selectionsBean.tagList) {
            builder = JsonConverters.whereListHolds(builder, CollectQuestionDao.Properties.TagList, tagId)
        }

        if (selectionsBean.masteryIdList.isNotEmpty()) {
            builder.where(CollectQuestionDao.Properties.MasteryId.`in`(selectionsBean.masteryIdList))
        }


        //错误原因筛选
        val wrongReason = selectionsBean.wrongLabelIdList.map {
            CollectQuestionDao.Properties.WrongLabelList.like("%$it%")
        }
        if (wrongReason.size == 1) {
            builder.where(wrongReason[0])
        } else if (wrongReason.size == 2) {
            builder.whereOr(wrongReason[0], wrongReason[1])
        } else if (wrongReason.size > 2) {
            builder.whereOr(wrongReason[0], wrongReason[1], *wrongReason.subList(2, wrongReason.size).toTypedArray())
        }

        // Newest first by RealCreateTime, then CreateTime. Page 3 means offset 20 with limit 10.
        val resultList = if (page == -1) {
            builder.orderDesc(CollectQuestionDao.Properties.RealCreateTime).orderDesc(CollectQuestionDao.Properties.CreateTime).build().list()
        } else {
            builder.limit(pageSize).offset((page - 1) * pageSize).orderDesc(CollectQuestionDao.Properties.RealCreateTime).orderDesc(CollectQuestionDao.Properties.CreateTime).build().list()
        }
        return resultList
    }


    /**
     * 按照题目id查询在线错题
     *
     * @param ids
     * @return List<CollectQuestion>
     */
    override fun queryCollectQuestionsByIds(ids: List<String>): List<CollectQuestion> {
        // Restricted to this model's subjectId and Collect = 1, newest first.
        val resultList = DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.QuestionId.`in`(ids),
                        CollectQuestionDao.Properties.SubjectId.eq(subjectId), CollectQuestionDao.Properties.Collect.eq(1))
                .orderDesc(CollectQuestionDao.Properties.RealCreateTime).orderDesc(CollectQuestionDao.Properties.CreateTime)
                .build().list()

        return resultList
    }

    /**
     * 查询知识点下的错题列表
     *
     * @param selectionsBean
     * @return
     */
    override fun queryCollectQuestionsByKnowledges(selectionsBean: SelectionsBean?): List<CollectQuestion>? {
        // Loads every row matching the filters, loads their question content, and keeps rows whose
        // content nodes carry the selected tagCode exactly. The original row order is kept. It
        // returns null rather than an empty list when nothing matches; queryQuestions treats both
        // the same.
        val collectQuestions = queryCollectQuestions(-1, selectionsBean)
        if (collectQuestions.isNotEmpty()) {
            val idList = ArrayList<String>()
            for (question in collectQuestions) {
                idList.add(question.questionId)
            }
            val questionContentList = QuestionContentHelper.queryQuestionContentByIds(idList)
            val questionContents = questionContentList?.filter { questionContent ->
                return@filter matchTag(questionContent.nodes, selectionsBean?.sortBean?.tagCode
                        ?: "")

            }
            if (!questionContents.isNullOrEmpty()) {
                val ids = ArrayList<String>()
                for (questionContent in questionContents) {
                    ids.add(questionContent.questionId)

                }
                return collectQuestions.filter { collectQuestion ->
                    return@filter (ids.contains(collectQuestion.questionId))
                }
            }
        }
        return null
    }

    /**
     * True when any node's tagCode equals the given code; null nodes give false.
     */
    private fun matchTag(nodes: List<StudentTagBean>?, tageCode: String): Boolean {
        var ishas = false
        nodes?.forEach {
            if (it.tagCode == tageCode) {
                ishas = true
            }
        }
        return ishas
    }

    /**
     * 按照题目id查询离线题
     */
    private fun queryOfflineQuestionsByIds(ids: List<String>?): List<OffLineQuestion> {
        // Null or empty ids give an empty list without a query. Otherwise the result is rows of
        // this subject, newest first.
        ids?.let {
            if (ids.isNullOrEmpty()) {
                return ArrayList()
            }
            val resultList = DBUtil.getOffLineQuestionTable().queryBuilder()
                    .where(OffLineQuestionDao.Properties.QuestionId.`in`(ids),
                            OffLineQuestionDao.Properties.SubjectId.eq(subjectId)).orderDesc(OffLineQuestionDao.Properties.RealCreateTime).orderDesc(OffLineQuestionDao.Properties.CreateTime)
                    .build().list()
            return resultList
        }
        return ArrayList()


    }

    /**
     * 删除 在线错题数据
     *
     * @param catalogId 分类id
     */
    override fun deleteOnline(catalogId: String, tabSortType: TabSortEnum) {
        // Removes local online rows of this subject with Collect = 1 inside the semester window,
        // or [0, now] without one. The textbook tab matches CatalogId. The knowledge tab uses a
        // substring match, or deletes all rows for "-1". The delete runs as one SQL statement, and
        // already loaded entities stay in greenDAO's session cache.
        val timeRange = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)

        val timeInterval = if (timeRange == null) {
            longArrayOf(0, System.currentTimeMillis())
        } else {
            longArrayOf(timeRange.startTime, timeRange.endTime)
        }

        var builder = DBUtil.getCollectQuestionTable().queryBuilder()

        builder = builder.where(CollectQuestionDao.Properties.SubjectId.eq(subjectId),
                        CollectQuestionDao.Properties.Collect.eq(1),
                        CollectQuestionDao.Properties.CreateTime.ge(timeInterval[0]),
                        CollectQuestionDao.Properties.CreateTime.lt(timeInterval[1]))
        if (tabSortType == TAB_SORT_TEXTBOOK) {
            builder = builder.where(CollectQuestionDao.Properties.CatalogId.eq(catalogId))
        } else { //知识点
            if (catalogId == "-1") { //全部

            } else {
                builder = builder.where(CollectQuestionDao.Properties.CategoryIdList.like("%$catalogId%"))
            }
        }
        builder.orderDesc(CollectQuestionDao.Properties.CreateTime).buildDelete().executeDeleteWithoutDetachingEntities()


    }

    /**
     * 删除 离线题数据
     *
     * @param catalogId 分类id
     */
    override fun deleteOffline(catalogId: String, tabSortType: TabSortEnum) {
        //时间
        val timeRange = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)

        // Same deletion rules as deleteOnline, applied to the offline table and without a Collect
        // condition.
        val timeInterval = if (timeRange == null) {
            longArrayOf(0, System.currentTimeMillis())
        } else {
            longArrayOf(timeRange.startTime, timeRange.endTime)
        }

        var builder = DBUtil.getOffLineQuestionTable().queryBuilder()
        if (tabSortType == TAB_SORT_TEXTBOOK) {
            builder = builder.where(OffLineQuestionDao.Properties.CatalogId.eq(catalogId))
        } else { //知识点
            if (catalogId == "-1") { //全部

            } else {
                builder = builder.where(OffLineQuestionDao.Properties.CategoryIdList.like("%$catalogId%"))
            }
        }
        builder.where(OffLineQuestionDao.Properties.SubjectId.eq(subjectId),
                        OffLineQuestionDao.Properties.CreateTime.ge(timeInterval[0]),
                        OffLineQuestionDao.Properties.CreateTime.lt(timeInterval[1]))
                .orderDesc(OffLineQuestionDao.Properties.CreateTime).buildDelete().executeDeleteWithoutDetachingEntities()

    }

    /**
     * Not limited by subject or Collect. If an id appears in several rows, the last row read wins.
     */
    override fun queryQuestionsOfIdList(questionIdList: List<String>): Map<String, CollectQuestion> {
        val questionBeanList = DBUtil.getCollectQuestionTable().queryBuilder()
                .where(CollectQuestionDao.Properties.QuestionId.`in`(questionIdList)).list()
        val resultMap = HashMap<String, CollectQuestion>()
        for (questionBean in questionBeanList) {
            resultMap[questionBean.questionId] = questionBean
        }
        return resultMap
    }

    /**
     * The cache file name joins questionId, scene, isCloseAnswer and updateTime. Example: "q1", 2,
     * true, 1000 gives "q1-2-true-1000.jpg" and "q1-2-true-1000-big.jpg". A change in answer
     * visibility or update time therefore misses the cache. Returns the ids whose small image is
     * not cached.
     */
    private fun queryLocalCacheImageOfCollectQuestion(collectedQuestionBeanList: List<CollectedQuestionBean>): List<String> {
        val needRequestQuestionIds = ArrayList<String>()
        for (questionBean in collectedQuestionBeanList) {
            val collectQuestion = questionBean.collectQuestion ?: continue
            val questionPath = getLocalQuestionImagePath(collectQuestion.questionId + "-" + collectQuestion.scene + "-" + questionBean.isCloseAnswer + "-" + collectQuestion.updateTime + ".jpg")
            questionBean.questionBitmapPath = questionPath
            //查看是否需要记录这个id，失败了再记录要用到的
            questionBean.bigBitmapPath = getLocalQuestionImagePath(collectQuestion.questionId + "-" + collectQuestion.scene + "-" + questionBean.isCloseAnswer + "-" + collectQuestion.updateTime + "-big.jpg")
            if (questionPath == null || questionPath.isEmpty()) {
                needRequestQuestionIds.add(questionBean.questionId)
            }
        }
        return needRequestQuestionIds
    }

    /**
     * Sends only ids not shielded by code 3 to the server, which answers with the ids that have
     * micro-lectures. An empty answer leaves the flags at their defaults. A null answer reports an
     * error and ends the chain without delivering results.
     */
    private fun getMicroLectureQuestionIds(questionBeanList: List<CollectedQuestionBean>, staggerMode: Boolean) {
        val questionIds = ArrayList<String>()
        val needCheckIsExitMicroLectureIds = getNeedCheckMicroLectureIdSet(questionBeanList, questionIds)
        if (needCheckIsExitMicroLectureIds.isEmpty()) {
            afterSetMicroLectureStatus(staggerMode, questionBeanList, questionIds)
            return
        }
        NetworkApiFactoryImpl.getInstance().commonApi.getQuestionIdsOfMicroLecture(needCheckIsExitMicroLectureIds, object : AbstractOnApiListener<List<String?>?>() {
            override fun onSuccess(data: List<String?>?) {
                if (data == null) {
                    onError(null, "数据解析失败")
                    return
                }
                //接口成功才设置真实的值
                if (data.isNotEmpty()) {
                    for (questionBean in questionBeanList) {
                        questionBean.hasMicroLecture = data.contains(questionBean.questionId)
                    }
                }

                afterSetMicroLectureStatus(staggerMode, questionBeanList, questionIds)
            }

            override fun onError(bean: RequestFailBean) {
                this@AllQuestionModel.onError(bean, null)
            }
        })
    }

    /**
     * Fills questionIds, the caller's list, with every non-empty id in order. It returns the ids
     * still to check. A code-3 shield sets hasMicroLecture false and skips the id. LinkedHashSet
     * drops duplicates while keeping order.
     */
    private fun getNeedCheckMicroLectureIdSet(questionBeanList: List<CollectedQuestionBean>, questionIds: MutableList<String>): Set<String> {
        val needCheckIsExitMicroLectureIds: MutableSet<String> = LinkedHashSet()
        for (questionBean in questionBeanList) {
            val questionId = questionBean.questionId
            if (questionId == null || questionId.isEmpty()) {
                continue
            }
            questionIds.add(questionId)
            val tempShieldList = controlData?.get(questionId)
            //都设置是否有微课
            if (tempShieldList != null && tempShieldList.contains(3)) {
                questionBean.hasMicroLecture = false
                continue
            }
            needCheckIsExitMicroLectureIds.add(questionBean.questionId)
        }
        return needCheckIsExitMicroLectureIds
    }

    /**
     * Stagger mode only fetches content for questions without a cached image, and delivers at once
     * when all are cached. List mode fetches content for every id.
     */
    private fun afterSetMicroLectureStatus(staggerMode: Boolean, questionBeanList: List<CollectedQuestionBean>, questionIds: List<String>) {
        if (staggerMode) {
            val needRequestQuestionIds = queryLocalCacheImageOfCollectQuestion(questionBeanList)
            //全部本地都有，进入下一步，展示图片
            if (needRequestQuestionIds.isEmpty()) {
                onSuccess(questionBeanList)
            } else {
                getQuestionContentAndKnowledgeNodes(needRequestQuestionIds, questionBeanList)
            }
        } else {
            getQuestionContentAndKnowledgeNodes(questionIds, questionBeanList)
        }
    }

    /**
     * Success delivers the same bean list unchanged here; a failure is forwarded with its custom
     * message.
     */
    private fun getQuestionContentAndKnowledgeNodes(needRequestQuestionIds: List<String>, questionBeanList: List<CollectedQuestionBean>) {
        QuestionManager.getInstance().getQuestionContent(needRequestQuestionIds, object : QuestionManager.QuestionContentCallback {
            override fun onSuccess() {
                onSuccess(questionBeanList)
            }

            override fun onError(failBean: RequestFailBean?, customError: String?) {
                this@AllQuestionModel.onError(failBean, customError)
            }
        })
    }

    /**
     * 按照题目id查询题目bean
     *
     * @param questionId
     * @param collectQuestion
     */
    override fun queryQuestionById(questionId: String?, collectQuestion: CollectedQuestionBean) {
        // Fills the bean from the first local content row and adds the user-type name. An empty id
        // or no content row leaves the bean untouched.
        val id = questionId
        if (id == null || id.isEmpty()) {
            return
        }
        val idList = ArrayList<String>()
        idList.add(id)
        val questionContentList = QuestionContentHelper.queryQuestionContentByIds(idList)
        if (questionContentList.isEmpty()) {
            return
        }
        val result = questionContentList[0]
        QuestionUtils.toQuestionBean(result, collectQuestion)
        collectQuestion.questionUserTypeString = queryQuestionUserTypeName(collectQuestion.questionUserType)
    }

    /**
     * Splits the comma-separated ids and builds a fresh bean from each local content row. An empty
     * string gives an empty list.
     */
    override fun getQTSonQuestionList(sonQuestionIds: String): List<CollectedQuestionBean> {
        val childCollectedQuestionList = ArrayList<CollectedQuestionBean>()
        if (TextUtils.isEmpty(sonQuestionIds)) return childCollectedQuestionList
        val questionIds = sonQuestionIds.split(Regex(","))
        val childQuestionList = QuestionContentHelper.queryQuestionContentByIds(questionIds)
        for (questionContent in childQuestionList) {
            val collectedQuestion = CollectedQuestionBean()
            QuestionUtils.toQuestionBean(questionContent, collectedQuestion)
            childCollectedQuestionList.add(collectedQuestion)
        }
        return childCollectedQuestionList
    }

    /**
     * Null when the dictionary has no entry for the type.
     */
    private fun queryQuestionUserTypeName(questionUserType: Int): String? {
        return DictionaryHelper.queryUserType(questionUserType)?.name
    }


    /**
     * 下载该题目的听力文件
     *
     * @param listeningUrl
     */
    override fun downloadListeningFile(listeningUrl: String?, listener: ResourceDownloadManager.ResourceDownloadListener?) {
        // Each call uses a new ResourceDownloadManager.
        ResourceDownloadManager().downloadListenerFile(listeningUrl, listener)
    }

    /**
     * 获取题目图片，在缓存中的路径
     *
     * @param bitmapFileName
     * @return
     */
    override fun getLocalQuestionImagePath(bitmapFileName: String): String? {
        // Returns the full cache path only when the file exists; otherwise it returns null.
        var localBitmapPath: String? = FileUtils.getLocalImageCachePath() + File.separator + bitmapFileName
        val localFile = File(localBitmapPath)
        if (!localFile.exists()) {
            localBitmapPath = null
        }
        return localBitmapPath
    }

    /**
     * Returns the cache path only when FileUtils.saveBitmap reports success; otherwise it returns
     * null.
     */
    override fun saveBitmapAsFile(bitmapFileName: String, bitmap: Bitmap): String? {
        val localBitmapPath: String? = if (FileUtils.saveBitmap(bitmapFileName, bitmap)) {
            FileUtils.getLocalImageCachePath() + File.separator + bitmapFileName
        } else {
            null
        }
        return localBitmapPath
    }

    /**
     * 解析答案，
     *
     * @param questionAnswer
     * @return
     */
    override fun getSonQuestionAnswerMap(questionAnswer: AnswerDtoBean?): HashMap<String, AnswerDtoBean> {
        // studentAnswer holds a JSON array of AnswerDtoBean, keyed here by sub-question id. A
        // parse failure or empty array gives an empty map, and for a duplicate id the last entry
        // wins.
        val sonQuestionAnswerMap = HashMap<String, AnswerDtoBean>()
        if (questionAnswer == null) {
            return sonQuestionAnswerMap
        }
        var answerList: List<AnswerDtoBean>?
        try {
            val answerListTypeToken = object : TypeToken<List<AnswerDtoBean>>() {
            }
            answerList = Gson().fromJson<List<AnswerDtoBean>>(questionAnswer.studentAnswer, answerListTypeToken.type)
        } catch (e: Exception) {
            e.printStackTrace()
            answerList = ArrayList()
        }
        if (answerList.isNullOrEmpty()) {
            return sonQuestionAnswerMap
        }

        for (answerBean in answerList) {
            sonQuestionAnswerMap[answerBean.questionId] = answerBean
        }
        return sonQuestionAnswerMap
    }


    /**
     * 下载答案文件
     *
     * @param dataList
     */
    override fun downloadAnswerFiles(dataList: List<CollectedQuestionBean>, listener: ResourceDownloadManager.ResourceDownloadListener) {
        // The anonymous object forwards every listener call to the given listener through Kotlin
        // delegation.
        ResourceDownloadManager().downloadAnswerFiles(getNeedDownloadAnswerUrls(dataList),
                object : ResourceDownloadManager.ResourceDownloadListener by listener {})

    }

    /**
     * Skips questions that already have a cached question image. For the rest,
     * parseWithYunzuoyeMode picks which answer URLs are collected.
     */
    private fun getNeedDownloadAnswerUrls(dataList: List<CollectedQuestionBean>): List<String> {
        val needDownloadAnswerUrls = ArrayList<String>()
        //先取出所有未下载链接，本地没有，才去下载
        for (questionBean in dataList) {
            if (!questionBean.questionBitmapPath.isNullOrEmpty()) {
                continue
            }
            val question: CollectQuestion = questionBean.collectQuestion ?: continue
            needDownloadAnswerUrls.addAll(if (!CollectedQuestionUtils.parseWithYunzuoyeMode(question.answerDto)) getAnswerUrlListForTizhou(question) else getAnswerUrlListForYunZuoYe(question))
        }
        return needDownloadAnswerUrls
    }

    /**
     * 获取题舟题库模式答案图片路径
     *
     * @param collectQuestion
     * @return
     */
    private fun getAnswerUrlListForTizhou(collectQuestion: CollectQuestion): List<String> {
        // Delegates URL extraction from answerDto to QuestionUtils.
        return QuestionUtils.getAnswerUrlFromAnswerDto(collectQuestion.answerDto)
    }

    /**
     * 获取云作业模式答案图片路径
     *
     * @param collectQuestion
     * @return
     */
    private fun getAnswerUrlListForYunZuoYe(collectQuestion: CollectQuestion): List<String> {
        // Adds the annotation, children and corrected URLs when non-empty. proofsUrl may be a
        // plain URL or a Base64 gzip string that unGzip turns into one. Anything else is dropped.
        val answerUrlList = ArrayList<String>()
        val answerDto = collectQuestion.answerDto ?: return answerUrlList
        if (!TextUtils.isEmpty(answerDto.annotationUrl)) {
            answerUrlList.add(answerDto.annotationUrl)
        }
        if (!TextUtils.isEmpty(answerDto.childrenUrl)) {
            answerUrlList.add(answerDto.childrenUrl)
        }
        if (!TextUtils.isEmpty(answerDto.correctedUrl)) {
            answerUrlList.add(answerDto.correctedUrl)
        }
        if (!TextUtils.isEmpty(answerDto.proofsUrl)) {
            val proofsUrl = answerDto.proofsUrl
            if (FileUtils.checkIsUrl(proofsUrl)) {
                answerUrlList.add(proofsUrl)
            } else if (CompressUtil.isBase64(proofsUrl)) {
                val unzipUrl = CompressUtil.unGzip(proofsUrl)
                if (FileUtils.checkIsUrl(unzipUrl)) {
                    answerUrlList.add(unzipUrl)
                }
            }
        }
        return answerUrlList
    }

    /**
     * 从远程更新错题,增量
     */
    override fun updateCollectQuestions(listener: AbstractOnApiListener<List<CollectQuestion>>, time: Long) {
        // A time of 0 or more fetches changes since that time; -1 or below uses the helper's
        // overload without a time.
        if (time > -1) {
            CollectionQuestionHelper.getCollectQuestionByUpdateTime(listener, time)
        } else {
            CollectionQuestionHelper.getCollectQuestionByUpdateTime(listener)
        }
    }

    /**
     * Always passes 0L as the update time.
     */
    override fun updateOfflineQuestions(listener: AbstractOnApiListener<List<OffLineQuestion>>) {
        HomeApiImpl.getHomeApi().getOffLineQuestionByUpdateTime(listener, 0L)
    }

    /**
     * Sends both id lists with category "-1", meaning all, and the value 2.
     */
    override fun deleteCollectQuestions(onlineQuestionIds: List<String>, offlineQuestionIds: List<String>, listener: AbstractOnApiListener<String>) {
        val categoryIdList = ArrayList<String>()
        categoryIdList.add("-1") //全部
        val deleteCollectQuestionsReqBean = DeleteCollectQuestionsReqBean(subjectId, categoryIdList, 2, onlineQuestionIds, offlineQuestionIds)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.deleteCollectQuestionsBlend(deleteCollectQuestionsReqBean, listener)
    }

    //删除指定的错题

    override fun deleteOfflineQuestions(selectedQuestions: List<String>, listener: AbstractOnApiListener<String>) {
        // Sends the selected ids with this subjectId and the value 1.
        val deleteCollectQuestionsReqBean = DeleteCollectQuestionsReqBean(subjectId, selectedQuestions, 1)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.deleteCollectQuestions(deleteCollectQuestionsReqBean, listener)
    }

    /**
     * Passes the rows to insertOrUpdateList, so they are written back rather than removed. Queries
     * in this model only read rows with Collect = 1.
     */
    override fun deleteDbCollectQuestions(selectedQuestions: List<CollectQuestion>) {
        CollectionQuestionHelper.insertOrUpdateList(selectedQuestions)
    }

    /**
     * Removes the given rows from the offline table.
     */
    override fun deleteDbOfflineQuestions(dataList: List<OffLineQuestion>) {
        OffLineQuestionHelper.deleteOffQuestionList(dataList)
    }

    /**
     * Thin delegation to CollectedQuestionUtils; getChildTypeLayoutQuestion below likewise
     * delegates to DetailQuestionUtils.
     */
    override fun buildQtQuestionListOfTiled(collectQuestion: CollectQuestion): List<QTQuestion> {
        return CollectedQuestionUtils.buildQtQuestionListOfTiled(collectQuestion)
    }

    override fun getChildTypeLayoutQuestion(questionIds: List<String>, sceneType: Int): Map<String, QuestionBean> {
        return DetailQuestionUtils.getChildTypeLayoutQuestion(questionIds, sceneType)
    }

    /**
     * Combines the cached tag choices with both id lists. The catalog type list holds only "1",
     * and the model's subjectId is sent alongside the tag's subjectId.
     */
    override fun updateCategoryType(onlineQuestionIdList: List<String>, offlineQuestionIdList: List<String>,
                                    cacheTagBean: CacheTagBean, abstractOnApiListener: AbstractOnApiListener<String>?) {
        val catalogTypeList = ArrayList<String>()
        catalogTypeList.add(1.toString())
        val categoryUpdateRequest = AllCategoryUpdateRequest(cacheTagBean.sortId,
                cacheTagBean.mastery, cacheTagBean.subjectId, cacheTagBean.wrongReasonList, catalogTypeList,
                onlineQuestionIdList, offlineQuestionIdList, subjectId, 1)
        NetworkApiFactoryImpl.getInstance().collectTypeApi.updateCategoryTypeAll(categoryUpdateRequest, abstractOnApiListener)
    }

    /**
     * 刷新界面数据
     */
    override fun refreshData() {
        // Only the question cache is dropped. Control data stays, so the next query skips the
        // control request and fetches the list again.
        allQuestionList = null
    }

    /**
     * The empty fallback list is new on each call and is not stored.
     */
    override fun getAllQuestionDto(): ArrayList<AllQuestionDto> {
        return allQuestionList ?: ArrayList()
    }

    /**
     * Returns the live map, not a copy; changes are seen by this model.
     */
    override fun getControlData(): MutableMap<String, List<Int>>? {
        return controlData
    }

    /**
     * 离线错题本地查询
     */
    private fun getOffLineQuestionByLocal(selectionsBean: OffLineSelectionsBean?, pageIndex: Int, pageSize: Int): List<OffLineQuestion> {
        // Filters the offline table the same way queryCollectQuestions filters the online one,
        // minus the Collect, scene, type and tag conditions. Sort filters apply only when a
        // sortBean is set. The pageSize parameter shadows the field. Example: page 2 with size 10
        // reads offset 10.
        if (selectionsBean == null) return ArrayList()
        val timeRange = JsonUtil.parseObject(MmkvUtils.getSemesterTime(), TimeRange::class.java)

        var timeInterval = selectionsBean.timeInterval
        if (timeInterval == null || timeInterval.size < 2) {
            timeInterval = if (timeRange == null) {
                longArrayOf(0, System.currentTimeMillis())
            } else {
                longArrayOf(timeRange.startTime, timeRange.endTime)
            }
        } else {
            if (timeRange != null) {
                //和当前学期取交集
                timeInterval = longArrayOf(
                        if (timeRange.startTime > timeInterval[0]) timeRange.startTime else timeInterval[0],
                        if (timeRange.endTime < timeInterval[1]) timeRange.endTime else timeInterval[1])
            }
        }

        var builder = DBUtil.getOffLineQuestionTable().queryBuilder()
        if (selectionsBean.sortBean != null) {
            val sortId = selectionsBean.sortBean?.id
            val sortIdList = selectionsBean.sortBean?.ids
            when {
                //id为-1时，就不用添加条件了 是全部
                sortIdList != null && sortIdList.isNotEmpty() -> {
                    builder = builder.where(OffLineQuestionDao.Properties.CatalogId.`in`(sortIdList))
                }
                sortId == "-1" -> { //全部

                }
                sortId.isNullOrEmpty() -> {
                    builder = builder.where(OffLineQuestionDao.Properties.CategoryIdList.like("%${sortId ?: ""}%"))
                }
                selectionsBean.sortBean?.tabSortType == TAB_SORT_TEXTBOOK -> { //教材目录
                    builder = builder.where(OffLineQuestionDao.Properties.CatalogId.eq(sortId))
                }
                else -> { //知识点
                    builder = builder.where(OffLineQuestionDao.Properties.CategoryIdList.like("%$sortId%"))
                }
            }

        }

        builder = builder.where(OffLineQuestionDao.Properties.SubjectId.eq(selectionsBean.subjectId),
                OffLineQuestionDao.Properties.CreateTime.ge(timeInterval!![0]),
                OffLineQuestionDao.Properties.CreateTime.lt(timeInterval[1]))

        if (selectionsBean.masteryIdList.isNotEmpty()) {
            builder = builder.where(OffLineQuestionDao.Properties.MasteryId.`in`(selectionsBean.masteryIdList))
        }

        //错误原因筛选
        val wrongReason = selectionsBean.wrongReasonList.map {
            OffLineQuestionDao.Properties.WrongLabelList.like("%$it%")
        }
        if (wrongReason.size == 1) {
            builder = builder.where(wrongReason[0])
        } else if (wrongReason.size == 2) {
            builder = builder.whereOr(wrongReason[0], wrongReason[1])
        } else if (wrongReason.size > 2) {
            builder = builder.whereOr(wrongReason[0], wrongReason[1], *wrongReason.subList(2, wrongReason.size).toTypedArray())
        }

        val start = (pageIndex - 1) * pageSize
        return builder.limit(pageSize).offset(start).orderDesc(OffLineQuestionDao.Properties.RealCreateTime)
                .orderDesc(OffLineQuestionDao.Properties.CreateTime).build().list()
    }

    /**
     * Results and errors reach it on the main thread through onSuccess and onError.
     */
    interface DataCallback {
        fun onError(failBean: RequestFailBean?, customError: String?)
        fun onSuccess(questionList: List<CollectedQuestionBean>)
    }

}
