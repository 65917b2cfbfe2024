/*
 * Drives the collected-questions screen: it loads one page of collected questions through the
 * model and turns them into either a tiled list or a staggered grid of thumbnails, then hands the
 * result to the view. On each refresh, tiled mode binds question content and builds question lists
 * on an IO thread. Staggered mode first downloads answer files, then renders each question that
 * has no thumbnail yet in an off-screen item view and saves it as a JPEG. Only after every such
 * view reports back does it post the list to the main thread. It also handles listening playback,
 * uncollecting, deleting, re-tagging and the start parameters for redoing questions.
 */
package com.xh.gqstu.collectedquestions.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshListPresenter
import com.xh.android.utils.ToastUtils
import com.xh.common.consts.TabSortEnum
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.helper.RxBusinessHelper
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.HomeApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.utils.QuestionUtils
import com.xh.gqstu.collectedquestions.model.ICollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import com.xh.gqstu.collectedquestions.model.impl.CollectedWrongQuestionModel
import com.xh.gqstu.collectedquestions.utils.CollectedQuestionUtils
import com.xh.gqstu.collectedquestions.view.ICollectedWrongQuestionsView
import com.xh.gqstu.collectedquestions.view.QuestionViewItemOfStagger
import com.xh.gqstu.collectedquestions.view.QuestionViewThumbGenerator
import com.xh.gqstu.collectedquestions.view.impl.CollectedWrongQuestionActivity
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

class CollectedWrongQuestionPresenter(bundle:Bundle?):
        BaseRefreshListPresenter<ICollectedWrongQuestionsView>() {

    /**
     * Null when no bundle is passed; a bundle without the key yields 0, which cancelOperation
     * rejects the same way as null.
     */
    val subjectId: Int? = bundle?.getInt("KEY_SUBJECT_ID")

    private val mModel: ICollectedWrongQuestionModel = CollectedWrongQuestionModel(subjectId)

    private val offlineModel:OffLineModel = OffLineModel(subjectId)

    private val tag = "CollectedWrongQuestionLogTag"

    /**
     * 新增联查条件
     */
    var selectionsBean: SelectionsBean? = null
        private set

    /**
     * 当前请求的题目序号
     */
    @Volatile
    private var curQuestionIndex = 1


    private var mPlayerUrl: String? = null


    /**
     * 需要分页加载添加
     */
    private var pageIndex:Int? = null

    /**
     * 是否是瀑布流模式，有两种显示模式瀑布流和平铺
     */
    internal var isStaggerMode = true


    /**
     * 生成图片的任务, 保存文件使用
     */
    private var generateImageTask: Disposable? = null


    /**
     * 当前页面生成图片的数量
     */
    @Volatile
    private var generateBitmapTaskCount = 0

    /**
     * 试题布局完成的数量
     */
    private val finishedTaskCount = AtomicInteger(0)

    /**
     * 加载试题完成回调
     */
    private var functionCallOnFinish: (()->Unit)? = null

    /**
     * Bound to the main looper, so the page-finished callback always runs on the UI thread, even
     * when thumbnail callbacks arrive on other threads.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 是否需要重新加载
     */
    private var reload = false

    /**
     * 页面 试题生成图片回调
     */
    private val loadFinishListener = object :QuestionViewItemOfStagger.OnLoadFinishListener{
        override fun onLoadFinish(staggerQuestionView: QuestionViewItemOfStagger,
                                  questionBean: CollectedQuestionBean, success: Boolean) {
            LogUtils.d(tag, "题目加载完成, questionId: ${questionBean.questionId}, success: $success")
            onQuestionViewLoadFinish(staggerQuestionView, questionBean, success)
        }
    }

    /**
     * Synchronized together with the atomic counter so that exactly one callback sees the count
     * reach its target. Failed loads are counted as well, so one broken question does not block
     * the page. For example, with generateBitmapTaskCount = 3, the third callback resets the
     * counter to 0 and posts the refresh.
     */
    @Synchronized
    private fun onQuestionViewLoadFinish(staggerQuestionView: QuestionViewItemOfStagger,
                                         questionBean: CollectedQuestionBean, success: Boolean) {
        val contentView = staggerQuestionView.contentView
        generateQuestionBitmap(contentView, questionBean, success)
        //释放资源
        staggerQuestionView.releaseAllResource()
        //本页题目全部加载完成后，在主线程调用完成回调
        if (finishedTaskCount.incrementAndGet() >= generateBitmapTaskCount) {
            finishedTaskCount.set(0)
            handler.post {
                functionCallOnFinish?.invoke()
            }
        }
    }

    /**
     * Read by updateCollectQuestions to force a refresh even when the server reports no changed
     * rows.
     */
    fun setReload(isReload: Boolean) {
        reload = isReload
    }

    /**
     * Reads the persisted display mode before any refresh, because onRefresh branches on
     * isStaggerMode.
     */
    fun init() {
        val subjectName = mModel.getSubjectName()
        mView?.setMainTitle(subjectName)//设置标题
        isStaggerMode = mModel.getDisplayMode()
        mView?.setDisplayMode(isStaggerMode)
        mView?.initFilter(subjectId?:0)
    }


    /**
     * The field is copied into a local so the null check and the call use the same value. With no
     * filter, the count follows the tab sort; with a filter, the count follows the filter alone.
     */
    fun getNumber(catalogId: String,tabSortType: TabSortEnum): Int {
        //没有筛选条件时按tab排序条件查询数量
        val selectionsBean = this.selectionsBean
        return if (selectionsBean==null) mModel.queryNumber(catalogId,tabSortType)
        else mModel.queryNumber(catalogId,selectionsBean)
    }


    /**
     * Changes the mode in memory and in the view only. saveDisplayMode persists it and starts a
     * new refresh.
     */
    fun switchDisplayMode() {
        isStaggerMode = !isStaggerMode
        mView?.setDisplayMode(isStaggerMode)
    }


    fun saveDisplayMode() {
        mModel.saveDisplayMode(isStaggerMode)
        mView?.refreshBegin()
    }



    /**
     * When selectionsBean is null, the sort bean is dropped with it.
     */
    fun updateSelectionBean(selectionsBean: SelectionsBean?, sortBean: SortBean?) {
        this.selectionsBean = selectionsBean
        this.selectionsBean?.sortBean = sortBean
    }


    /**
     * 下载网络数据
     */
    override fun onRefresh(pageIndex:Int) {
        // pageIndex is stored here because the staggered path reads it later, after the
        // asynchronous download, to reset numbering and to pass the page to the view.
        super.onRefresh(pageIndex)
        this.pageIndex = pageIndex
        selectionsBean?.subjectId = subjectId
        mModel.queryQuestions(isStaggerMode,pageIndex,selectionsBean, object : CollectedWrongQuestionModel.DataCallback {
                override fun onSuccess(questionList: List<CollectedQuestionBean>) {
                    if (1 == pageIndex) {
                        //更新试题数量和标题
                        (mView as CollectedWrongQuestionActivity.ISortManager).updateTitle()
                        // With a tag filter, the count shown is the size of the first page
                        // returned, not a total from the database.
                        if (!selectionsBean?.sortBean?.tagCode.isNullOrEmpty()) {
                            mView?.updateQuestionCount(questionList.size)
                        }
                    }

                    //瀑布流模式需先下载答案文件
                    if (isStaggerMode) {
                        downloadAnswerFiles(questionList);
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
     * Numbers continue across pages: page 1 resets the counter to 1. So, for example, if page 1
     * has 20 items, page 2 starts at 21.
     */
    internal fun buildCollectedQuestionBeanListForTile(questionList: List<CollectedQuestionBean>, pageIndex:Int) {
        //切换到IO线程
        RxBusinessHelper.runIo {
            //从数据库中绑定题目内容并构建平铺模式的试题列表
            if (pageIndex == 1) {
                //重置题号
                curQuestionIndex = 1
            }
            for (collectedQuestionBean in questionList) {
                bindQuestionContent(collectedQuestionBean)
                //题号
                collectedQuestionBean.index = curQuestionIndex++

                val qtQuestionList = if (collectedQuestionBean.scene == 1
                        && collectedQuestionBean.layoutType == 2) {
                    //扩展方式
                    getQtQuestionListOfChildLayout(collectedQuestionBean)
                } else if (collectedQuestionBean.scene == 3&&collectedQuestionBean.layoutType==2) {
                    //每日一练中的扩展方式
                    getQtQuestionListOfChildLayout(collectedQuestionBean)
                } else {
                    // A bean without a row skips the assignment below but has already used a
                    // number, so later numbers still advance.
                    mModel.buildQtQuestionListOfTiled(collectedQuestionBean.collectQuestion ?: continue)
                }

                //条目上记录试题列表
                collectedQuestionBean.qtQuestionList = qtQuestionList
            }
            RxBusinessHelper.runMain {
                //到主线程中
                mView?.refreshComplete(questionList)
            }
        }
    }

    /**
     * 扩展方式下获取子题布局的试题列表
     */
    private fun getQtQuestionListOfChildLayout(collectedQuestionBean: CollectedQuestionBean): List<QTQuestion> {
        // Returns an empty list when there is no answer data or no entry for this question in the
        // returned map. The map is keyed by question id.
        val answerDto = collectedQuestionBean.collectQuestion?.answerDto ?: return ArrayList()
        val questionBean =
                mModel.getChildTypeLayoutQuestion(answerDto.questionIds, 6)[collectedQuestionBean.questionId]
                        ?: return ArrayList()
        return mutableListOf(QuestionUtils.getQtQuestion(questionBean, ArrayList<Any>()))
    }


    /**
     * 绑定题目内容
     */
    private fun bindQuestionContent(collectQuestion: CollectedQuestionBean) {
        val questionId = collectQuestion.questionId
        //查询收藏试题内容
        mModel.queryQuestionById(questionId,collectQuestion)
    }


    /**
     * 下载答案文件
     * 瀑布流模式需要答案文件 进行分层级添加
     */
    internal fun downloadAnswerFiles(dataList: List<CollectedQuestionBean>) {
        //下载完成或已经存在下载好的答案文件-->生成data到试题模型
        mModel.downloadAnswerFiles(dataList, object : ResourceDownloadManager.ResourceDownloadListener {
                // The success callback starts the staggered build for the whole page, not just the
                // file named by path.
                override fun onSuccess(path: String?) {
                    buildCollectedQuestionBeanListForStagger(dataList)
                }

                override fun onError(e: Throwable?) {
                    mView?.onError(null, e?.message ?: "答案文件下载失败")
                }

                override fun showProgress(vararg args: String) {
                }

                override fun hideProgress() {
                }
            })
    }


    /**
     * 获取题目 文件下载成功后会调用此方法
     */
    private fun buildCollectedQuestionBeanListForStagger(questionList: List<CollectedQuestionBean>) {
        //切换到IO线程
        RxBusinessHelper.runIo {
            //从数据库中绑定题目内容，为瀑布流准备需要生成缩略图的试题
            if (pageIndex!=null&&pageIndex == 1) {
                //重置题号
                curQuestionIndex = 1
            }

            // Collects only the beans that still need a thumbnail. Beans with a saved path, or
            // without a collected row, are left out of the rendering count.
            val generateBitmapQuestions = ArrayList<CollectedQuestionBean>()
            for (collectedQuestionBean in questionList) {
                // Each question is numbered before its content is bound, matching the order used
                // in tiled mode.
                collectedQuestionBean.index = curQuestionIndex++//序号题号

                bindQuestionContent(collectedQuestionBean)

                val questionBitmapPath = collectedQuestionBean.questionBitmapPath
                //缩略图文件已经存在，直接使用
                if (!questionBitmapPath.isNullOrEmpty()) {
                    continue
                }

                val collectQuestion = collectedQuestionBean.collectQuestion ?: continue
                val yunZuoYe = isYunZuoYe(collectQuestion.answerDto)
                //设置题目列表
                collectedQuestionBean.qtQuestionList = getQtQuestions(yunZuoYe, collectQuestion)
                generateBitmapQuestions.add(collectedQuestionBean)
            }

            // When every thumbnail already exists, nothing will call back, so the list is posted
            // straight away.
            if (generateBitmapQuestions.isEmpty()) {
                refreshStaggerData(questionList)
                return@runIo
            }

            // The count and the completion callback must be set before any view starts loading;
            // otherwise an early callback would compare against a stale count.
            generateBitmapTaskCount = generateBitmapQuestions.size
            functionCallOnFinish = {
                refreshStaggerData(questionList)
            }
            setQuestionsToStaggerView(generateBitmapQuestions)
        }
    }

    private fun isYunZuoYe(answerDtoBean: AnswerDtoBean?): Boolean {
        return CollectedQuestionUtils.parseWithYunzuoyeMode(answerDtoBean)
    }


    private fun getQtQuestions(isYunZuoYe: Boolean, parentCollectQuestion: CollectQuestion): List<QTQuestion> {
        return if (isYunZuoYe) {
            //云作业模式获取子问题列表
            DetailQuestionUtils.getQTQuestionList(parentCollectQuestion)
        } else {
            //非云作业模式获取子问题列表, 子集
            CollectedQuestionUtils.buildQtQuestionListOfTizhou(parentCollectQuestion, true)
        }
    }

    /**
     * 获取到题目数据，刷新界面
     */
    internal fun refreshStaggerData(questionList: List<CollectedQuestionBean>) {
        // pageIndex must already be set by onRefresh; the view uses it to decide whether to
        // replace or append.
        RxBusinessHelper.runMain {
            mView?.refreshStaggerDataList(pageIndex!!, questionList)
        }
    }

    /**
     *  @data 设置题目加载
     */
    private fun setQuestionsToStaggerView(generateBitmapQuestions: ArrayList<CollectedQuestionBean>) {
        // Each question gets its own item view from the view layer. The shared listener both saves
        // the thumbnail and counts completions.
        for (collectedQuestionBean in generateBitmapQuestions) {
            val staggerQuestionView = mView!!.getStaggerQuestionViewItem()
            staggerQuestionView.setLoadFinishListener(loadFinishListener)
            //给条目布局设置试题列表，加载完成后 回调 loadFinishListener
            staggerQuestionView.setQuestionList(collectedQuestionBean)
        }
    }

    /**
     * 显示问题绘制为bitmap文件存储到本地
     */
    private fun generateQuestionBitmap(view: View, questionBean: CollectedQuestionBean, success:Boolean) {
        // Failed loads save nothing, so questionBitmapPath stays empty and the next refresh tries
        // again.
        if (!success){
            return
        }
        //书写截图文件
        val collectQuestion = questionBean.collectQuestion!!
        // The name combines the question id, scene, answer-closed flag and update time, so a
        // changed question gets a new file. For example, question 42 in scene 1, not closed,
        // updated at 100 becomes "42-1-false-100.jpg".
        val child = "${questionBean.questionId}-${collectQuestion.scene}-${questionBean.isCloseAnswer}-${collectQuestion.updateTime}.jpg"
        val bitmap = QuestionViewThumbGenerator.generateQuestionBitmap(view)
        val questionBitmapPath = mModel.saveBitmapAsFile(child, bitmap)
        // The bitmap is recycled right after it is written, because only the saved path is kept on
        // the bean.
        bitmap.recycle()
        //设置图片地址
        questionBean.questionBitmapPath = questionBitmapPath
    }



    fun onListeningClick(listeningUrl: String?) {
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }
        // Same URL while playing: only a toast. Same URL while stopped: it is fetched and shown
        // again. A different URL stops any playback first.
        if (listeningUrl == mPlayerUrl) {
            if (mView?.isPlayerPlaying() == true) {
                mView?.showToast("正在播放听力")
                return
            }
            downloadListeningFile(listeningUrl)
        } else {
            if (mView?.isPlayerPlaying() == true) {
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl)
        }
    }

    private fun downloadListeningFile(listeningUrl: String?) {
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
                override fun onSuccess(path: String) {
                    // The current URL is remembered only after a successful download, so a failed
                    // attempt does not block a retry of the same URL.
                    mPlayerUrl = listeningUrl
                    mView?.showPlayer(path)
                }

                override fun onError(e: Throwable?) {
                    mView?.onError(null, e?.message)
                }

                override fun hideProgress() {
                    mView?.hideProgress()
                }

                override fun showProgress(vararg args: String) {
                    mView?.showProgress()
                }
            })
    }


    /**
     * 移出收藏夹/取消收藏
     */
    fun cancelOperation(position: Int, questionBean: CollectedQuestionBean?) {
        // Both null and 0 are rejected before any request is sent.
        if (subjectId==null || subjectId == 0){
            ToastUtils.showShort("科目id不能为0")
            return
        }
        mView?.showProgress()
        //取消收藏
        val request = QuestionCollectRequest()
        // The value 2 is the same collect state that deleteCollectQuestions writes to local rows
        // on success.
        request.collect = 2
        request.scene = questionBean?.scene
        request.questionId = questionBean?.questionId
        request.subjectId = subjectId
        request.studentId = UserManager.getInstance().longUserId
        HomeApiImpl.getHomeApi().updateCollectQuestionStatus(request, object : AbstractOnApiListener<Long>() {
            override fun onSuccess(data: Long) {
                mView?.hideProgress()
                // position refers to the view's current list, so the item is removed only after
                // the server confirms.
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
     * 更新收藏题目
     */
    fun updateCollectQuestions() {
        mModel.updateCollectQuestions(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(data: List<CollectQuestion>?) {
                LogUtils.d(tag, "收到更新收藏题回调")
                // Refreshes when the server sent changed rows or when a reload was requested. The
                // flag is cleared once the refresh is triggered.
                if (!data.isNullOrEmpty() || reload) {
                    //重新拉取服务端数据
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
     * 删除收藏夹题目
     */
    fun deleteCollectQuestions(selectedQuestions: List<CollectQuestion>) {
        val questionIds = selectedQuestions.map { it.questionId }
        mView?.showProgress()
        mModel.deleteCollectQuestions(questionIds, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                selectedQuestions.forEach {
                    it.collect = 2
                    // The server reply is parsed as the new update time and stamped on every
                    // deleted row before the local delete.
                    it.updateTime = data.toLong()
                }
                mModel.deleteDbCollectQuestions(selectedQuestions)
                mView?.onDeleteCollectQuestionsSuccess()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }


    /**
     * 答题
     */
    fun getAnswerQuestionStartParams(position: Int, list: List<CollectedQuestionBean>?) {
        // position indexes the full displayed list, while the answer screen gets only the redoable
        // subset. The tapped question is therefore found again by id.
        if (list.isNullOrEmpty()) {
            return
        }
        val reDoQuestionList = getReDoQuestionList(list)

        val questionId = list[position].questionId
        var newPos = 0
        // The labelled run lets a match leave before the reset to 0. For example, with [A
        // disabled, B, C] and a tap on C, the redo list is [B, C] and newPos is 1. A tap on A
        // finds nothing, so the answer screen starts at 0.
        run loop@ {
            reDoQuestionList.forEach {
                if (it.questionId == questionId) {
                    return@loop
                }
                newPos ++
            }
            //未找到时从第一题开始
            newPos = 0
        }
        mView?.startAnswerQuestionActivity(subjectId?:0, reDoQuestionList, newPos)
    }


    fun getReDoQuestionList(list: List<CollectedQuestionBean>): ArrayList<ReDoQuestionBean> {
        val reDoQuestionList = ArrayList<ReDoQuestionBean>()
        val loop = list.iterator()
        while (loop.hasNext()) {//条目
            val next = loop.next()
            // A question is kept only if detail checking is enabled and no reason to forbid
            // checking answers is set. questionIndex keeps the display number, not the position in
            // this list.
            if (!next.isCheckDetailEnable) {
                continue
            }
            if (next.forbidCheckAnswerReason.isNullOrEmpty()) {
                val reDoQuestionBean = ReDoQuestionBean()
                reDoQuestionBean.questionId = next.questionId
                reDoQuestionBean.questionIndex = next.index
                if (next.collectQuestion!=null){
                    reDoQuestionBean.scene = next.collectQuestion!!.scene
                }else{
                    Log.e("TAG","collectQuestion==null")
                    // Falls back to scene 1 when the collected row is missing.
                    reDoQuestionBean.scene = 1
                }


                reDoQuestionList.add(reDoQuestionBean)
            }
        }
        return reDoQuestionList
    }


    /**
     * 修改类型
     */
    fun updateCategoryType(selectedQuestions: List<CollectedQuestionBean>, it: CacheTagBean) {
        val questionIdList = selectedQuestions.map { it.questionId }
        mView?.showProgress()
        //更新类型
        mModel.updateCategoryType(questionIdList, it, object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String) {
                mView?.hideProgress()
                mView?.onUpdateCategoryTypeSuccess()
                // The list reads the local rows: take the new tags from the server.
                updateCollectQuestions()
            }

            override fun onError(bean: RequestFailBean?) {
                mView?.hideProgress()
                mView?.httpFailed(bean)
            }
        })
    }


    private fun getRightSonList(ids: String): List<ReDoQuestionBean> {
        val split = ids.split(",")
        var index = 0
        return split.map {
            val reDoQuestionBean = ReDoQuestionBean()
            reDoQuestionBean.questionId = it
            reDoQuestionBean.questionIndex = index++
            reDoQuestionBean.scene = 3
            return@map reDoQuestionBean
        }
    }

    fun onDestroy() {
        if (generateImageTask != null && !generateImageTask!!.isDisposed) {
            generateImageTask!!.dispose()
        }
    }

}
