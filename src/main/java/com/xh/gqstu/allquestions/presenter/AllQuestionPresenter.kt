/*
 * Drives the all-questions screen for one subject, merging online collected questions with offline
 * questions and handing them to IAllQuestionsView. onRefresh asks AllQuestionModel for a page. In
 * stagger mode, answer files are downloaded, each question without a saved image is rendered in a
 * view item, and the load-finish callback saves it as a JPG; once every counted task reports, the
 * page is merged with offline rows and sent to the view. In tile mode, per-question QTQuestion
 * lists are built on an IO thread and merged the same way, with merged lists ordered by each
 * question's position in the model's AllQuestionDto list. init must run first, since it registers
 * the LiveData observers that reconcile local counts with the server.
 */
package com.xh.gqstu.allquestions.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.lifecycle.Observer

import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.ToastUtils
import com.xh.common.bean.KnowledgeBean
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.AllQuestionDto
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.allquestions.model.bean.AllQuestionBean
import com.xh.gqstu.allquestions.model.impl.AllQuestionModel
import com.xh.gqstu.allquestions.view.IAllQuestionsView
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.collectedquestions.view.QuestionViewThumbGenerator
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.main.view.condition.bean.SelectionsBean
import com.xh.gqstu.main.view.condition.bean.SortBean
import com.xh.gqstu.offline.model.OffLineModel
import com.xh.gqstu.questiondetail.utils.DetailQuestionUtils
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.questiontype.bean.QTQuestion
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.http.strategy.LogUtils

import io.reactivex.disposables.Disposable

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 所有题目
 */
class AllQuestionPresenter(extras: Bundle?) : BaseRefreshListPresenter<IAllQuestionsView>() {

    private val tag = "AllQuestionLogTag"
    /**
     * Null when no Bundle is passed; when a Bundle lacks the key, Bundle.getInt gives 0, which
     * cancelOperation rejects just like null.
     */
    val subjectId: Int?
    internal var pageIndex: Int? = null

    internal val mModel: AllQuestionModel
    private val offlineModel: OffLineModel

    /**==========结构题是一个主布局和多个子布局，二者必须同时生成到图片才能显示========**/

    /**瀑布流模式生成图片的任务量*/
    @Volatile
    private var generateBitmapTaskCount: Int = 0
    /**
     * Set by buildCollectedQuestionBeanListForStagger before any view item is created, and posted
     * to the main thread once finishedTaskCount reaches generateBitmapTaskCount.
     */
    private var functionCallOnFinish: (() -> Unit)? = null

    /**
     * URL of the last listening file that downloaded successfully; onListeningClick compares
     * against it to decide whether a new download is needed.
     */
    private var mPlayerUrl : String? = null

    /**
     * Running display number across pages: reset to 1 only for page 1 and incremented per
     * question, so a second page of 10 questions after a first page of 10 is numbered 11 to 20.
     * Volatile because it is written inside IO-thread blocks.
     */
    @Volatile
    private var curQuestionIndex = 1//给试题按批次设置序号

    /**
     * Starts as true and is replaced in init by the mode saved in the model.
     */
    private var isStaggerMode = true

    /**
     * Forces the updateCollectQuestions callback to refresh the view even when the server returns
     * no rows; set during count reconciliation and cleared after a refresh.
     */
    internal var reload = false

    /**题目加载完成的题目数量*/
    private val finishedTaskCount = AtomicInteger(0)
    /**
     * Bound to the main looper so the finish callback reaches the UI thread whichever thread
     * reports a load finish.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * One listener instance shared by every stagger view item this presenter creates, so all of
     * them feed the same counter.
     */
    private var loadFinishListener = object : QuestionViewItemOfStagger.OnLoadFinishListener {
        override fun onLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean) {
            LogUtils.d(tag, "题目加载完成, questionId: ${questionBean.questionId}, success: $success")
            onQuestionViewLoadFinish(staggerQuestionView, questionBean, success)
        }
    }

    /**
     * Filter conditions from updateSelectionBean; its sortBean.tagCode decides whether
     * refreshStaggerData merges offline rows.
     */
    internal var selectionsBean: SelectionsBean? = null

    /**
     * Both models are scoped to the same subjectId, which may be null.
     */
    init {
        subjectId = extras?.getInt("KEY_SUBJECT_ID")
        mModel = AllQuestionModel(subjectId)
        offlineModel = OffLineModel(subjectId)
    }

    val staggerMode
        get() = isStaggerMode

    /**
     * Ordering reference for sortQuestionList, read from the model on every access.
     */
    val allQuestionDto: ArrayList<AllQuestionDto>?
        get() = mModel.getAllQuestionDto()

    fun setReload(isReload: Boolean) {
        reload = isReload
    }

    /**
     * Synchronized because item views may report from different threads; this keeps bitmap saving
     * and counting serialized. The image is taken before releaseAllResource because it is drawn
     * from contentView. Failed loads still count, so a page completes even if some images fail.
     * With 3 tasks, the third call sees 3 >= 3, resets the counter to 0 and posts the finish
     * callback exactly once for that batch.
     */
    @Synchronized
    private fun onQuestionViewLoadFinish(staggerQuestionView: QuestionViewItemOfStagger, questionBean: CollectedQuestionBean, success: Boolean) {
        //生成题目图片并保存路径
        val contentView = staggerQuestionView.contentView
        generateQuestionBitmap(contentView, questionBean, success)
        staggerQuestionView.releaseAllResource()
        val finishCount = finishedTaskCount.incrementAndGet()
        if (finishCount >= generateBitmapTaskCount) {
            finishedTaskCount.set(0)
            handler.post { functionCallOnFinish?.invoke() }
        }
    }

    /**
     * Sets up title, display mode and filter before observers; if the view has no lifecycle owner
     * it returns without registering them, and no count reconciliation will happen.
     */
    fun init() {
        //初始化界面元素
        val subjectName = mModel.getSubjectName()
        mView?.setMainTitle(subjectName)
        //初始化瀑布流
        isStaggerMode = mModel.getDisplayMode()
        mView?.setDisplayMode(isStaggerMode)
        //初始化筛选条件
        mView?.initFilter(subjectId?:0)
        //初始化数据源
        val lifecycleOwner = mView?.getLifecycleOwner() ?: return
        // Null counts are ignored, so the title keeps its last value.
        mModel.questionCount.observe(lifecycleOwner, Observer<Int> {
            if (it != null) {
                mView?.updateTitle(it)
            }
        })

        // Reconciles local data with the server list: rows with offlineFlag 1 count as offline and
        // all others as online, and each total is compared with what the view reports. For
        // example, 10 online rows against 8 local ones triggers reload plus an incremental fetch,
        // while 10 against 12 triggers the delete action.
        mModel.questionList.observe(lifecycleOwner, Observer<ArrayList<AllQuestionDto>> {
            if (it == null || it.isNullOrEmpty()) {
                return@Observer
            }

            //本地与线上错题数量不一致需要刷新
            var onlineCount = 0
            var offlineCount = 0
            it.forEach {
                if (it.offlineFlag == 1) {
                    offlineCount++
                } else {
                    onlineCount++
                }
            }
            LogUtils.d(tag, "本地线上数据：${mView?.getOnlineQuestionCount()},onlineCount:$onlineCount")
            LogUtils.d(tag, "本地线下数据：${mView?.getOfflineQuestionCount()},onlineCount:$offlineCount")
            if (onlineCount != (mView?.getOnlineQuestionCount() ?: 0)) {
                //说明有数据异常，重新拉取服务端数据更新本地
                if (onlineCount > mView?.getOnlineQuestionCount() ?: 0) {
                    //服务端数据多，拉取增量
                    reload = true
                    // Passing 0L selects the time-based branch of updateCollectQuestions (time >=
                    // 0) rather than the default -1 path.
                    updateCollectQuestions(0L)
                } else {
                    //本地数据多，删除后重新拉取服务端所有数据
                    LogUtils.d(tag, "本地线上数据多，删除后重新拉取服务端数据,subjectId:$subjectId")

                    val sortBean = mView?.getSortBean()
                    if (sortBean != null) {
                        val tabSortType = sortBean.tabSortType ?: TabSortEnum.TAB_SORT_CUSTOM
                        // The delete-and-refetch runs in GlobalScope on Dispatchers.IO, off the
                        // main thread and not bound to the screen lifecycle; the sort type falls
                        // back to TAB_SORT_CUSTOM when the sort bean has none.
                        GlobalScope.launch(Dispatchers.IO) {
                            OnlineDeleteAction(this@AllQuestionPresenter, sortBean, tabSortType).execute()
                        }
                    }
                }
            }

            // Mirrors the online check; the increment path calls updateOfflineQuestions, whose
            // callback refreshes the view only when rows come back.
            if (offlineCount != (mView?.getOfflineQuestionCount() ?: 0)) {
                //说明有数据异常，重新拉取服务端数据更新本地
                if (offlineCount > mView?.getOfflineQuestionCount() ?: 0) {
                    //服务端数据多，拉取增量
                    reload = true
                    updateOfflineQuestions()
                } else {
                    //本地数据多，删除后重新拉取服务端所有数据
                    LogUtils.d(tag, "本地线下数据多，删除后重新拉取服务端数据,subjectId:$subjectId")

                    val sortBean = mView?.getSortBean()
                    if (sortBean != null) {
                        val tabSortType = sortBean.tabSortType ?: TabSortEnum.TAB_SORT_CUSTOM
                        GlobalScope.launch(Dispatchers.IO) {
                            OfflineDeleteAction(this@AllQuestionPresenter, sortBean, tabSortType).execute()
                        }
                    }
                }
            }
        })
    }

    fun getNumber(catalogId: String, tabSortType: TabSortEnum) =
        allQuestionDto?.size ?:0

    /**
     * 修改浏览模式
     */
    fun switchDisplayMode() {
        // Only flips the in-memory flag and the view; persisting and reloading happen in
        // saveDisplayMode.
        isStaggerMode = !isStaggerMode
        mView?.setDisplayMode(isStaggerMode)
    }

    /**
     * 保存浏览模式
     */
    fun saveDisplayMode() {
        // Persist first, then refreshBegin reloads the list in the new layout.
        mModel.saveDisplayMode(isStaggerMode)
        //更新列表(切换布局时加载)
        mView?.refreshBegin()
    }

    fun getQuestionCount()=mModel.getAllQuestionDto()?.size ?:0

    /**
     * Builds a new map on each access, empty when the model returns null; the lists inside are the
     * same objects the model returned.
     */
    val controlData: HashMap<String, List<Int>> get() {
        val rs = HashMap<String, List<Int>>()
        val data = mModel.getControlData()
        rs.putAll(data?: mutableMapOf())
        return rs
    }

    /**
     * 更新选中条件
     */
    fun updateSelectionBean(selectionsBean: SelectionsBean?, sortBean: SortBean?) {
        // The sort is attached to the selections so queries and refreshStaggerData see it; when
        // selectionsBean is null the sort is dropped.
        this.selectionsBean = selectionsBean
        selectionsBean?.sortBean = sortBean
    }

    /**
     * Page 1 first calls mModel.refreshData, then subjectId is copied into the filter before the
     * query. The callback picks the stagger or tile path by isStaggerMode at callback time, not at
     * request time.
     */
    override fun onRefresh(pageIndex: Int) {
        super.onRefresh(pageIndex)
        this.pageIndex = pageIndex
        if (pageIndex == 1) {
            mModel.refreshData()
        }

        selectionsBean?.subjectId = this.subjectId
        mView?.refreshData()
        mModel.queryQuestions(isStaggerMode, pageIndex, selectionsBean, mView?.getCurSortManagerSelector(), object : AllQuestionModel.DataCallback {
            override fun onSuccess(questionList: List<CollectedQuestionBean>) {
                if (isStaggerMode) {
                    downloadAnswerFiles(questionList)
                } else {
                    buildCollectedQuestionBeanListForTile(questionList, pageIndex)
                }
            }

            override fun onError(failBean: RequestFailBean?, customError: String?) {
                mView?.onError(failBean, customError)
            }
        })
    }

    /**
     * Runs on an IO thread: each question gets its content bound, a display index and a QTQuestion
     * list. Scenes 1 and 3 with layoutType 2 take the single child-layout list, and others use the
     * tiled list from the model. The offline page with the same pageIndex is then merged after the
     * online ones, sorted and posted to the main thread.
     */
    private fun buildCollectedQuestionBeanListForTile(
        questionList: List<CollectedQuestionBean>,
        pageIndex: Int
    ) {

        RxBusinessHelper.runIo {
            if (pageIndex == 1) {
                //刷新时，重置curQuestionIndex
                curQuestionIndex = 1
            }

            questionList.forEach {
                bindQuestionContent(it)
                it.index = curQuestionIndex++
                //生成平铺下的QTQuestionList，为结构题生成子布局用
                val qtQuestionList: List<QTQuestion> = when {
                    it.scene == 1 && it.layoutType == 2 ->
                        //错题：
                        getQtQuestionListOfChildLayout(it)
                    it.scene == 3 && it.layoutType == 2 ->
                        //稿本：
                        getQtQuestionListOfChildLayout(it)
                    else ->
                        mModel.buildQtQuestionListOfTiled(it.collectQuestion ?: return@forEach)
                }
                it.qtQuestionList = qtQuestionList
            }

            // 获取分页的线下题目数据
            val conditionBean = OffLineSelectionsBean()
            conditionBean.subjectId = this.subjectId
            mModel.getDataByPageNum(conditionBean, pageIndex, object : AllQuestionModel.OfflineDataCallBack {
                override fun successData(offlineQuestionList: List<OffLineQuestion>?) {
                    // 合并线上与线下题目，按原有顺序排序后刷新列表
                    val allQuestionList = ArrayList<AllQuestionBean>()
                    questionList.forEach {
                        val element = AllQuestionBean()
                        element.collectedQuestionBean = it
                        allQuestionList.add(element)
                    }
                    offlineQuestionList?.forEach {
                        val element = AllQuestionBean()
                        element.offlineQuestion = it
                        allQuestionList.add(element)
                    }
                    sortQuestionList(allQuestionList)

                    RxBusinessHelper.runMain {
                        mView?.refreshComplete(allQuestionList)
                    }
                }
            })
        }
    }

    /**
     * Sorts in place by each item's position in allQuestionDto; Kotlin's sortWith is stable, and
     * items not found get -1 and move to the front. With DTO order [B, A, C] and merged [A, B, C],
     * the keys are 1, 0, 2, giving [B, A, C]. Each key lookup scans the whole DTO list.
     */
    fun sortQuestionList(list: MutableList<AllQuestionBean>?) {
        if (list == null || list.size <= 1) {
            return
        }
        list.sortWith(compareBy {
            getOldIndex(it)
        })
    }

    /**
     * Uses the online bean's id when present, else the offline one. The loop does not stop at a
     * match, so a duplicated id yields its last position; the result is -1 when there is no match
     * or no DTO list.
     */
    private fun getOldIndex(allQuestion: AllQuestionBean): Int {

        var index = -1
        allQuestionDto?.forEachIndexed { i, it ->

            val questionId = if (allQuestion.collectedQuestionBean != null) {
                allQuestion.collectedQuestionBean?.questionId
            } else {
                allQuestion.offlineQuestion?.questionId
            }
            if (it.questionId == questionId) {
                index = i
            }
        }
        return index
    }

    /**
     * Returns at most one QTQuestion, built from the child question found under this question's
     * id; it is empty when answerDto is missing or the lookup has no entry.
     */
    private fun getQtQuestionListOfChildLayout(collectedQuestionBean: CollectedQuestionBean): List<QTQuestion> {
        val answerDtoBean = collectedQuestionBean.collectQuestion?.answerDto
            ?: return ArrayList()
        val questionIds= answerDtoBean.questionIds
        val childQuestion = mModel.getChildTypeLayoutQuestion(questionIds,6)[collectedQuestionBean.questionId]
            ?: return ArrayList()
        return mutableListOf(QuestionUtils.getQtQuestion(childQuestion, ArrayList()))
    }

    private fun bindQuestionContent(collectQuestion: CollectedQuestionBean) {
        val questionId = collectQuestion.questionId
        mModel.queryQuestionById(questionId, collectQuestion)
    }

    /**
     * Downloads answer files for the whole page; only success continues to the stagger build, and
     * on error the view gets the exception message or a fixed fallback text.
     */
    private fun downloadAnswerFiles(dataList: List<CollectedQuestionBean>) {
        mModel.downloadAnswerFiles(dataList, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun showProgress(vararg args: String?) {}

            override fun onSuccess(path: String?) {
                buildCollectedQuestionBeanListForStagger(dataList)
            }

            override fun onError(reason: Throwable?) {
                if (mView != null) {
                    mView?.onError(null, reason?.message ?: "答案文件下载失败")
                }
            }

            override fun hideProgress() {}

        })
    }

    /**
     * Runs on an IO thread and reads the pageIndex field, not a parameter, to reset numbering.
     * Questions that already have an image path or no collectQuestion are kept in the page but not
     * rendered; for example, a page of 5 with 2 cached images creates 3 tasks.
     */
    private fun buildCollectedQuestionBeanListForStagger(questionList: List<CollectedQuestionBean>) {

        RxBusinessHelper.runIo {
           //刷新时，重置curQuestionIndex
            if (pageIndex == 1) {
                curQuestionIndex = 1
            }
            val generateBitmapQuestions = ArrayList<CollectedQuestionBean>()
            questionList.forEach {
                it.index = curQuestionIndex++

                bindQuestionContent(it)

                val bitmapPath = it.questionBitmapPath
                // 如果之前已经生成了题目图片，则不需要重复生成
                if (!bitmapPath.isNullOrEmpty()) {
                    return@forEach
                }
                val collectQuestion = it.collectQuestion ?: return@forEach

                val answerDtoBean = collectQuestion.answerDto
                // Yunzuoye-mode answers use DetailQuestionUtils' list; others use the tizhou list.
                val yunzuoyeMode = isYunZuoYe(answerDtoBean)
                val qtQuestions: List<QTQuestion> =
                    getQtQuestions(yunzuoyeMode, collectQuestion)
                it.qtQuestionList = qtQuestions

                //加入生成图片任务队列
                generateBitmapQuestions.add(it)

            }

            // The task count and finish callback are set before items reach the view, so the first
            // load-finish already sees the right target. With no tasks, the page is refreshed at
            // once, because no callback would ever fire.
            if (generateBitmapQuestions.isEmpty()) {
                refreshStaggerData(questionList)
            } else {
                generateBitmapTaskCount = generateBitmapQuestions.size
                functionCallOnFinish = { refreshStaggerData(questionList) }
                //设置界面上需要生成图片的题目，瀑布流的
                setQuestionsToStaggerView(generateBitmapQuestions)
            }
        }
    }

    private fun isYunZuoYe(answerDtoBean: AnswerDtoBean?): Boolean {
        return CollectedQuestionUtils.parseWithYunzuoyeMode(answerDtoBean)
    }

    private fun getQtQuestions(yunzuoyeMode: Boolean, parentCollectQuestion: CollectQuestion): List<QTQuestion> {
        return if (yunzuoyeMode) {
            DetailQuestionUtils.getQTQuestionList(parentCollectQuestion)
        } else {
            CollectedQuestionUtils.buildQtQuestionListOfTizhou(parentCollectQuestion,true)
        }
    }

    /**
     * Without a selected tagCode, the offline page is fetched, merged and sorted. With a tag, only
     * online questions are shown, in the order given. A null pageIndex is treated as page 1 in
     * both branches.
     */
    internal fun refreshStaggerData(questionList: List<CollectedQuestionBean>?) {
        val tabSortType = selectionsBean?.sortBean?.tagCode

        if (tabSortType?.isNotEmpty() != true) {
            // 获取分页的线下题目数据
            val conditionBean = OffLineSelectionsBean()
            conditionBean.subjectId = this.subjectId
            this.mModel.getDataByPageNum(conditionBean, pageIndex?:1, object : AllQuestionModel.OfflineDataCallBack {
                override fun successData(offlineQuestionList: List<OffLineQuestion>?) {
                    // 合并线上与线下题目，按原有顺序排序后刷新列表
                    val allQuestionList = ArrayList<AllQuestionBean>()
                    questionList?.forEach {
                        val element = AllQuestionBean()
                        element.collectedQuestionBean = it
                        allQuestionList.add(element)
                    }
                    offlineQuestionList?.forEach {
                        val element = AllQuestionBean()
                        element.offlineQuestion = it
                        allQuestionList.add(element)
                    }
                    sortQuestionList(allQuestionList)

                    RxBusinessHelper.runMain {
                        mView?.refreshStaggerDataList(pageIndex?:1, allQuestionList)
                    }
                }
            })
        } else {
            val allQuestionList = ArrayList<AllQuestionBean>()
            if (!questionList.isNullOrEmpty()) {
                questionList.forEach {
                    val element = AllQuestionBean()
                    element.collectedQuestionBean = it
                    allQuestionList.add(element)
                }
            }

            RxBusinessHelper.runMain {
                mView?.refreshStaggerDataList(pageIndex?:1, allQuestionList)
            }
        }


    }

    /**
     * Each question gets its own item from the view, wired to the shared listener before its data
     * is set; setting the data starts the load that later reports back.
     */
    private fun setQuestionsToStaggerView(generateBitmapQuestions: ArrayList<CollectedQuestionBean>) {
        generateBitmapQuestions.forEach {
            val staggerQuestionViewItem = mView!!.getStaggerQuestionViewItem()
            staggerQuestionViewItem.setLoadFinishListener(loadFinishListener)
            staggerQuestionViewItem.setQuestionList(it)
        }
    }

    /**
     * Failed loads produce no image. The file name joins questionId, scene, isCloseAnswer and
     * updateTime, for example q1-3-true-42.jpg, so changing any of these yields a new file. The
     * bitmap is recycled after saving, and the stored path lets later stagger builds skip this
     * question.
     */
    private fun generateQuestionBitmap(view: View, questionBean: CollectedQuestionBean, success: Boolean) {
        if (!success) {
            return
        }
        val parentCollectQuestion = questionBean.collectQuestion!!
        val createTime = parentCollectQuestion.updateTime
        val scene = parentCollectQuestion.scene
        val isCloseAnswer = questionBean.isCloseAnswer
        val uniqueKey = "${questionBean.questionId}-$scene-$isCloseAnswer-$createTime.jpg"
        val bitmap = QuestionViewThumbGenerator.generateQuestionBitmap(view)
        val bitmapPath = mModel.saveBitmapAsFile(uniqueKey, bitmap)
        bitmap.recycle()
        questionBean.questionBitmapPath = bitmapPath
    }

    /**
     * Clicking the entry already loaded while it plays only shows a toast; if it is loaded but not
     * playing, it downloads again. Clicking another entry stops playback first, then downloads.
     */
    fun onListeningClick(listeningUrl: String?) {
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }

        // 在播放状态下，点击其他条目，需要重新获取新的听力资源，而点击正在播放的条目则不需要
        if (listeningUrl == mPlayerUrl) {
            val playerState = mView?.isPlayerPlaying() == true
            if (playerState) {
                mView?.showToast("正在播放听力")
                return
            } else {
                downloadListeningFile(listeningUrl)
            }
        } else {
            val playerState = mView?.isPlayerPlaying() == true
            if (playerState) {
                //播放器正在播放时，先停止播放
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl)
        }
    }

    private fun downloadListeningFile(listeningUrl: String) {
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun showProgress(vararg args: String?) {
                mView?.showProgress()
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            // The URL is recorded only after a successful download, so a failed download keeps the
            // previous URL.
            override fun onSuccess(path: String) {
                mPlayerUrl  = listeningUrl
                mView?.showPlayer(path)
            }

            override fun onError(reason: Throwable?) {
                mView?.onError(null, reason?.message)
            }
        })
    }

    /**
     * Rejects a null or 0 subject before any request; on success it removes the item at position
     * from the view only, leaving the local database untouched here.
     */
    fun cancelOperation(position: Int, questionBean: CollectedQuestionBean?) {
        if (subjectId == null || subjectId == 0) {
            ToastUtils.showShort("科目id不能为0")
            return
        }
        mView?.showProgress()
        val questionCollectRequest = QuestionCollectRequest()
            .apply {
                scene = questionBean?.scene
                questionId = questionBean?.questionId
                subjectId = this@AllQuestionPresenter.subjectId
                studentId = UserManager.getInstance().longUserId
                collect = 2
            }

        HomeApiImpl.getHomeApi().updateCollectQuestionStatus(questionCollectRequest, object : AbstractOnApiListener<Long>() {
            override fun onSuccess(data: Long?) {
                mView?.hideProgress()
                mView?.deleteQuestionView(position)
                ToastUtils.showToast("取消收藏成功")
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })

    }

    /**
     * A time of 0 or more is passed to the model's timed update, while the default -1 uses its
     * other overload. The view refreshes when rows arrive or when reload forces it.
     */
    fun updateCollectQuestions(time: Long = -1L) {
        val onApiListener = object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                LogUtils.d(tag, "收到更新收藏题回调")
                //服务端返回数据之后刷新界面
                if (!data.isNullOrEmpty() || reload) {
                    mView?.refreshData()
                    reload = false
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.onError(bean, null)
            }
        }

        if (time >= 0) {
            mModel.updateCollectQuestions(onApiListener, time)
        } else {
            //更新本地数据
            mModel.updateCollectQuestions(onApiListener)
        }


    }

    /**
     * Unlike the online update, this refreshes only when rows come back; reload is cleared only in
     * that case.
     */
    fun updateOfflineQuestions() {
        mModel.updateOfflineQuestions(object : AbstractOnApiListener<List<OffLineQuestion>>() {
            override fun onSuccess(data: List<OffLineQuestion>?) {
                LogUtils.d(tag, "收到更新线下错题回调")
                //服务端返回数据之后刷新界面
                if (!data.isNullOrEmpty()) {
                    mView?.refreshData()
                    reload = false
                }
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.onError(bean, null)
            }
        })
    }

    /**
     * Deletes on the server first. On success, each online row is marked collect 2 with the
     * server's response parsed as its updateTime, and then DeleteCollectQuestionsAction removes
     * local rows on an IO coroutine, receiving that coroutine's scope.
     */
    fun deleteCollectQuestions(onlineQuestions: List<CollectQuestion>, offlineQuestions: List<OffLineQuestion>) {
        val onlineQuestionIds = onlineQuestions.mapTo(ArrayList(onlineQuestions.size)) {
            it.questionId
        }

        val offlineQuestionIds = offlineQuestions.mapTo(ArrayList(offlineQuestions.size)) {
            it.questionId
        }

        mView?.showProgress()
        mModel.deleteCollectQuestions(onlineQuestionIds, offlineQuestionIds, object : AbstractOnApiListener<String>() {
            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }

            override fun onSuccess(data: String) {
                mView?.hideProgress()
                onlineQuestions.forEach {
                    //更新单题时间
                    it.collect = 2
                    it.updateTime = data.toLong()
                }
                //删除本地数据
                GlobalScope.launch(Dispatchers.IO) {
                    DeleteCollectQuestionsAction(this@AllQuestionPresenter, onlineQuestions, offlineQuestions).execute(this)
                }
            }

        })

    }

    /**
     * Server deletion first; only on success are the database rows removed and the view told.
     */
    fun deleteOfflineQuestions(selectedQuestions: List<OffLineQuestion>) {
        val offlineQuestionIds = selectedQuestions.mapTo(ArrayList(selectedQuestions.size)) {
            it.questionId
        }

        mView?.showProgress()
        mModel.deleteOfflineQuestions(offlineQuestionIds, object : AbstractOnApiListener<String>() {
            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }

            override fun onSuccess(data: String) {
                mView?.hideProgress()
                mModel.deleteDbOfflineQuestions(selectedQuestions)
                mView?.onDeleteCollectQuestionsSuccess()
            }

        })
    }

    /**
     * Does nothing for a null or empty list. The start position is the matching id in the filtered
     * redo list; when the start question was filtered out, indexOfFirst gives -1, which
     * coerceAtLeast turns into 0.
     */
    fun getAnswerQuestionStartParams(startQuestionId: String, list: List<CollectedQuestionBean>?) {
        if (list == null || list.isEmpty()) {
            return
        }

        val reDoQuestionList: ArrayList<ReDoQuestionBean> = getReDoQuestionList(list)

        var index = reDoQuestionList.indexOfFirst { it.questionId == startQuestionId}
            .coerceAtLeast(0)

        mView?.startAnswerQuestionActivity(subjectId?:0, reDoQuestionList, index)
    }

    /**
     * Returns null for null or empty input, otherwise only the online beans, in order; the result
     * may be empty.
     */
    fun getOnlineAllQuestionList(questionList: List<AllQuestionBean?>?): List<CollectedQuestionBean>? {
        if (questionList == null || questionList.isEmpty()) {
            return null
        }

        val onlineQuestionList = ArrayList<CollectedQuestionBean>()
        questionList.forEach {
            if (it?.collectedQuestionBean != null) {
                onlineQuestionList.add(it.collectedQuestionBean!!)
            }
        }

        return onlineQuestionList
    }

    /**
     * Each access queries the model for every non-offline id in the DTO list; it returns an empty
     * list when there are no ids or the query yields null.
     */
    val onlineAllQuestionBeans: List<CollectedQuestionBean> get() {
        val allQuestionDto: List<AllQuestionDto>? = mModel.getAllQuestionDto()
        val ids = ArrayList<String>()
        if (allQuestionDto != null && allQuestionDto.isNotEmpty()) {
            allQuestionDto.forEach {
                if (it.offlineFlag != 1) {
                    ids.add(it.questionId)
                }
            }
        }

        if (ids.isNotEmpty()) {
            val questions = mModel.queryCollectQuestionsByIds(ids)
            if (questions != null) {
                return mModel.initQuestionBeanList(questions, false)
            }
        }

        return ArrayList()
    }

    /**
     * Each redo entry keeps the bean's id and display index; scene falls back to 1 when
     * collectQuestion is missing.
     */
    fun getReDoQuestionList(list: List<CollectedQuestionBean>): ArrayList<ReDoQuestionBean> {
        val reDoQuestionList = ArrayList<ReDoQuestionBean>()

        list.forEach { bean ->
            // 不可查看详情或禁止查看答案的题目不加入
            if (!bean.isCheckDetailEnable || !bean.forbidCheckAnswerReason.isNullOrEmpty()) {
                return@forEach
            }

            ReDoQuestionBean().let {

                it.questionId = bean.questionId

                it.questionIndex = bean.index

                if (bean.collectQuestion != null) {
                    it.scene = bean.collectQuestion!!.scene
                } else {
                    Log.e("TAG", "collectQuestion==null")
                    it.scene = 1
                }

                reDoQuestionList.add(it)
            }
        }
        return reDoQuestionList

    }

    /**
     * A selected item can contribute to both id lists; a null id is added as an empty string. On
     * success the view is told before the server reload starts.
     */
    fun updateCategoryType(selectedQuestions: List<AllQuestionBean>, it: CacheTagBean) {
        val onlineQuestionIds = ArrayList<String>()
        val offlineQuestionIds = ArrayList<String>()
        if (selectedQuestions.isNotEmpty()) {
            selectedQuestions.forEach {
                if (it.collectedQuestionBean != null) {
                    onlineQuestionIds.add(it.collectedQuestionBean?.questionId ?: "")
                }
                if (it.offlineQuestion != null) {
                    offlineQuestionIds.add(it.offlineQuestion?.questionId ?: "")
                }
            }
        }
        mView?.showProgress()
        mModel.updateCategoryType(onlineQuestionIds, offlineQuestionIds, it, object : AbstractOnApiListener<String>() {
            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }

            override fun onSuccess(data: String) {
                mView?.hideProgress()
                mView?.onUpdateCategoryTypeSuccess()
                // The list reads the local rows: take the new tags from the server.
                updateCollectQuestions()
            }

        })
    }

    /**
     * Splits the comma-separated ids and numbers them from 0 in order, all with scene 3.
     */
    private fun getRightSonList(ids: String): List<ReDoQuestionBean> {
        val idList = ids.split(",")
        val reDoQuestionList = ArrayList<ReDoQuestionBean>()
        var index = 0
        idList.forEach { id ->
            ReDoQuestionBean().let {

                it.questionId = id

                it.questionIndex = index

                it.scene = 3

                reDoQuestionList.add(it)
            }
            index++
        }

        return reDoQuestionList
    }

    /**
     * Disposes the image task only when one exists and is still active, so repeated calls are
     * harmless.
     */
    fun onDestroy() {
        val generateImageTask = this.generateImageTask
        if (generateImageTask != null && !generateImageTask.isDisposed) {
            generateImageTask.dispose()
        }
    }

    private var generateImageTask: Disposable? = null
    fun selectKnowledge(knowledgeBean: KnowledgeBean) {
    }
}
