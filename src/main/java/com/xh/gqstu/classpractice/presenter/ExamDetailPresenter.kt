/*
 * Drives a class-practice exam detail screen: it reads the exam id, source, name and subject from
 * the launching intent, fetches the exam detail through ExamDetailModel, and turns it into
 * ExamQuestionBean items with child questions grouped under their parent. The built list is cached
 * in tempBeanList, so switching to wrong-only mode or changing the picture state re-filters or
 * re-stamps it without refetching. Collecting and uncollecting go through the
 * history-wrong-question model and record the outcome in the shared map, which also seeds each
 * bean's collected flag on the next build. The same model downloads listening audio for the view's
 * player, and onResume rechecks collections only after onPause. initBundle must run first because
 * it creates mModel.
 */
package com.xh.gqstu.classpractice.presenter

import android.content.Intent
import android.text.TextUtils
import android.util.SparseArray
import com.xh.android.bean.RequestFailBean
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.databaseapi.helper.CollectionQuestionHelper
import com.xh.common.databaseapi.helper.DictionaryHelper
import com.xh.common.databaseapi.table.CollectQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.response.ExamQuestionBean
import com.xh.common.networkapi.response.ExamQuestionInfoEntity
import com.xh.common.networkapi.response.JudgeQuestion
import com.xh.gqstu.classpractice.contract.IExamDetail
import com.xh.gqstu.classpractice.model.ExamDetailModel
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.model.impl.HistoryWrongQuestionModel
import com.xh.gqstu.questiondetail.TopicHelper
import com.xh.gqstu.review.model.ReviewStateModel
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.storageclient.ExamBookManager
import com.xh.xhcore.common.util.JsonUtil

/**
 * description 课堂练习详情
 */
class ExamDetailPresenter : IExamDetail.IExamDetailPresenter<IExamDetail.IExamDetailView>() {
    /**
     * Exam title passed to showView; null is shown as an empty string.
     */
    private var name: String? = null

    /**
     * Defaults to 0 when the intent has no subject extra, and clickCollect refuses to act while it
     * is 0.
     */
    private var subjectId // 错题的科目ID
            = 0
    /**
     * Created only in initBundle, so collectQuestion, downloadListeningFile or onResume before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var mModel: IHistoryWrongQuestionModel
    /**
     * Copied into every bean built by getExamQuestionBean and into all cached beans by
     * changePicState; isOpenAll treats 1 as open.
     */
    private var pictureState // 图片解析性状
            = 1
    /**
     * Question id to collected flag. An id is read from the local collection table only the first
     * time it is seen, then overwritten by successful collect requests; it is never cleared, so a
     * reload keeps the in-memory value.
     */
    internal val map = mutableMapOf<String, Boolean>()
    /**
     * Survives reloads because loadQuestionList does not clear it; the indexOf check keeps a child
     * id from being added twice.
     */
    private val sons = mutableMapOf<String, ArrayList<String>>() //<父表ID,所有小题

    /**
     * Set by changeExam and reused by changePicState and isOpenAll so all three agree on which
     * beans are visible.
     */
    private var onlyError = false //是否查询错题

    /**
     * 进入方式
     */
    var dataSource: Int? = null

    /**
     * examId 课堂练习的ID
     */
    var examId: String? = null

    /**
     * 试题详情(不区分是否错题)
     */
    private val tempBeanList: ArrayList<ExamQuestionBean> = arrayListOf()

    /**
     * Updated only after a successful download, so it names the last file handed to the player.
     */
    private var mPlayerUrl: String? = null //当前播放器播放的url
    /**
     * Set by onPause and read by onResume, which stays silent until a pause has happened.
     */
    var isExit = false

    /**
     * Missing int extras fall back to 0. subjectId must be read before the model is built because
     * the model takes it.
     */
    override fun initBundle(intent: Intent) {
        examId = intent.getStringExtra("KEY_EXERCISE_ID")
        dataSource = intent.getIntExtra("KEY_SOURCE", 0)
        name = intent.getStringExtra("KEY_EXERCISE_NAME")
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        mModel = HistoryWrongQuestionModel(subjectId)
        mView?.updateView()
    }

    /**
     * 切换
     */
    fun changeExam(onlyError: Boolean) {
        this.onlyError = onlyError
        if (this.onlyError) {
            // Only top-level beans are filtered; for results 1, 0 and 2 only the second bean is
            // shown, with its children intact.
            mView?.refreshComplete(tempBeanList.filter { it.result == 0 })
        } else {
            mView?.refreshComplete(tempBeanList)
        }
    }

    /**
     * Every cached bean is updated, including those hidden by the filter, so switching back to the
     * full list keeps the same state.
     */
    fun changePicState(pictureState: Int) {
        this.pictureState = pictureState
        for (bean in tempBeanList) {
            //将解析状态设置和adapter同步
            bean.pictureState = pictureState
        }
        // 更新界面数据
        if (onlyError) {
            //先过滤再更新界面
            mView?.refreshComplete(tempBeanList.filter { it.result == 0 })
        } else {
            mView?.refreshComplete(tempBeanList)
        }
    }

    /**
     * 全部打开 / 全部关闭
     */
    fun isOpenAll(): Boolean {
        // An empty or fully filtered-out list returns true because neither loop runs.
        if (onlyError) {
            for (bean in tempBeanList.filter { it.result == 0 }) {
                if (bean.pictureState != 1) return false
            }
        } else {
            for (bean in tempBeanList) {
                if (bean.pictureState != 1) return false
            }
        }

        return true
    }

    private val model = ExamDetailModel()

    /*
     * 获取课堂练习详情
     */
    fun getExamDetail() {
        // With a null examId nothing is requested and the view gets no callback.
        examId?.let {
            model.getExamDetail(it, dataSource ?: 0, object :
                    AbstractOnApiListener<ExamQuestionInfoEntity>() {

                override fun onSuccess(data: ExamQuestionInfoEntity?) {
                    // A null body ends the refresh but leaves tempBeanList untouched, so the
                    // previous list stays.
                    if (data == null) {
                        mView?.refreshComplete()
                        return
                    }
                    // 展示试卷信息
                    mView?.showView(name ?: "", data.classRank,
                            data.wrongQuestionCount, data.weaknessNodeCount, data.score)
                    loadQuestionList(data)
                }

                override fun onError(requestFailBean: RequestFailBean?) {
                    mView?.httpFailed(requestFailBean)
                    // The view is told twice: once with the raw failure and once with its message
                    // wrapped as a Throwable to end the refresh.
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(requestFailBean)))
                }
            })
        }
    }

    /**
     * 加载题目列表
     */
    private fun loadQuestionList(data: ExamQuestionInfoEntity) {
        // Only the output list is reset; sons and map keep their contents across reloads.
        tempBeanList.clear()

        val questions: List<ExamQuestionInfoEntity.QuestionInfoDto> = data.questionInfoDtoList
        val resultQuestions: List<JudgeQuestion> = data.questionResultList
        val examAnswerMap = mutableMapOf<String, ExamQuestionInfoEntity.QuestionInfoDto>()
        val examQuestions = arrayListOf<ExamQuestionInfoEntity.QuestionInfoDto>()

        // First pass: every question fills the collected cache, then is split into child questions
        // keyed by id and top-level questions kept in order.
        questions.forEach {
            if (!map.containsKey(it.questionId)){
                val collectQuestion: CollectQuestion? = CollectionQuestionHelper.getCollectQuestion(it.questionId)
                map[it.questionId] = collectQuestion != null && 1 == collectQuestion.collect
            }
            // Children are recognised purely by the shape of parentQuestionId; see isSonQuestion.
            if (isSonQuestion(it.parentQuestionId)) {
                // 如果有父試题ID，则为小题
                examAnswerMap[it.questionId] = it //存储所有小题  以questionId为key

                // 添加小题标识    以父题目ID为key
                val oldSonQuestions: ArrayList<String> =
                        sons[it.parentQuestionId] ?: arrayListOf()

                // 如果小题集合里没有这个小题id 就把他添加进去
                if (oldSonQuestions.indexOf(it.questionId) == -1) {
                    //-1表示没有该对象
                    oldSonQuestions.add(it.questionId)
                    // Writing back is needed for a newly created list; for an existing one it
                    // stores the same object again.
                    var key = it.parentQuestionId
                    sons[key] = oldSonQuestions
                }
            } else {// 没有父题目就是主题
                examQuestions.add(it)
            }
        }
        //试题序号
        var index = 0

        // 没有小题的其他题
        for (examQuestion in examQuestions) {
            // Numbering counts top-level questions only, starting at 1, and each child gets its
            // parent's number as parentIndex.
            index++ //序号++

            val questionId = examQuestion.questionId // 题目ID

            // 题目结果  (加入结果)
            var bean = getExamQuestionBean(questionId, resultQuestions)

            bean.layoutType = examQuestion.layoutType
            bean.index = index //序号
            // 学生填写的答案
            bean.answerUrlList = examQuestion.answerUrlList
            // 答案
            bean.answersContent = examQuestion.answerList
            bean.hasMicroLecture = examQuestion.isExistLectrue

            // 给主题题目塞入小题列表 (加入小题结果)
            if (!sons[bean.questionId].isNullOrEmpty()) {
                // The lookup uses bean.questionId, which comes from the result list; if the result
                // list lacks this question the id is null and no children are attached.
                val sonIdQuestions = sons[bean.questionId]!!
                //小题排序
                val sonQuestions = sonIdQuestions.map { sonId ->
                    val question = getExamQuestionBean(sonId, resultQuestions)
                    // Child scores, correctness and answers come from the question info list; a
                    // child missing there gets 0, 0.0 and no answers.
                    val sonAnswer = examAnswerMap[sonId]
                    //题目序号
                    question.parentIndex = index
                    // 设置小题的答题卡信息
                    //最高分数
                    question.maxScore = sonAnswer?.maxScore ?: 0.0
                    //得分
                    question.score = sonAnswer?.score ?: 0.0
                    // 正确率
                    question.result = sonAnswer?.right ?: 0
                    // 是否收藏
                    question.isCollected = map[question.questionId]?:false
                    // 答案
                    question.answersContent = sonAnswer?.answerList
                    // 科目ID
                    question.subjectId = subjectId
                    // 是否有微课
                    question.hasMicroLecture = sonAnswer?.isExistLectrue ?: false
                    // Must follow the result and answersContent assignments because getQuestion
                    // reads both. Children are then sorted by their position in the paper, and a
                    // child absent from the result list has questionIndex 0 and sorts first.
                    question.question = getQuestion(question)
                    question
                }.sortedBy { question ->
                    question.questionIndex
                }
                // 如果是排版共用
                if (bean.layoutType == 2) {
                    // For shared layouts the helper returns the bean that is kept, so the subject,
                    // score, result and collected assignments below apply to that returned bean.
                    bean = TopicHelper.getChildLayoutQuestion(bean, sonQuestions)
                } else {
                    bean.sonQuestions = sonQuestions
                }
            }

            //以及答案
            //科目ID
            bean.subjectId = subjectId 
            //最高分
            bean.maxScore = examQuestion.maxScore 
            //分数
            bean.score = examQuestion.score 
            //正确率
            bean.result = examQuestion.right
            // 是否收藏
            bean.isCollected = map[examQuestion.questionId]?: false
            //试题
            bean.question = getQuestion(bean) 
            //保存试题和答案的集合
            tempBeanList.add(bean)  
        }

        // 更新界面数据
        changeExam(onlyError)
    }

    /**
     * 生成一个实体类
     */
    private fun getExamQuestionBean(
            questionId: String,
            questionResultList: List<JudgeQuestion>): ExamQuestionBean {
        // The first result with a matching id is used; with no match every field falls back to
        // null, 0 or an empty string.
        val question: JudgeQuestion? = questionResultList
                .firstOrNull { it.questionId == questionId }
        val bean = ExamQuestionBean()
        // Taken from the result rather than the argument, so it stays null when no result matches.
        bean.questionId = question?.questionId
        //扫描题 课堂练习题 场景
        bean.scene = 3
        //题目内容(解密)
        bean.stemContent = ExamBookManager.decrypt(question?.stemContent)
        //题目类型
        bean.stemContentType = question?.stemContentType ?: 0
        //试题解析
        bean.explainContent = question?.explainContent ?: ""
        //解析内容类型
        bean.explainContentType = question?.explainContentType ?: 0
        //系统题型分类
        bean.questionSystemType = question?.questionSystemType ?: 0
        //用户题型
        bean.questionUserType = question?.questionUserType ?: 0
        // 根据题型获取题型分类名称
        val type = DictionaryHelper.queryUserType(bean.questionUserType)
        // An unknown user type leaves the display name null.
        bean.questionUserTypeString = type?.name
        //解析状态
        bean.pictureState = pictureState
        //父试题
        bean.parentQuestionId = question?.parentQuestionId
        // 文件
        bean.answerFileList = question?.answerFiles
        // 听力文件
        bean.fileListeningUrl = question?.fileListeningUrl
        // 知识点
        bean.tagRelationBeans = question?.nodes
        // 试题在试卷中序号
        bean.questionIndex = question?.questionIndex ?: 0
        // Scene is fixed at 3 for every bean built here, and clickCollect passes it on in its
        // requests.
        return bean
    }

    //试题
    private fun getQuestion(data: ExamQuestionBean): QTQuestion {
        // Answers are always shown; the proofreading marks come from the bean's result.
        val question = QTQuestion()
        question.showAnswer = true //是否显示答案

        val qtQuestionEntity = QTQuestionEntity()
        qtQuestionEntity.questionContent = data //题目内容
        //答案内容
        data.answersContent
                ?.takeIf { it.isNotEmpty() }
                ?.run {
                    // Every answer gets the same mark: with two answers and result 0, keys 0 and 1
                    // are both marked 2, and result 1 marks both 1.
                    val resultEntitySparse = SparseArray<QTResultEntity>()
                    var index = 0
                    forEach {
                        val result = QTResultEntity()
                        result.stuReply = it
                        result.proofreadResult = if (1 == data.result)
                        //判断 1对，2错
                            1.toByte()
                        else
                            2.toByte()
                        //是否显示判卷符号
                        result.showProofreadRed = true
                        //集合角标
                        resultEntitySparse.put(index, result)
                        index++
                    }
                    // With null or empty answers resultDataSparse is left unset.
                    qtQuestionEntity.resultDataSparse = resultEntitySparse
                }

        //客观题、主观题
        if (data.questionSystemType == 1
                || data.questionSystemType == 2
                || data.questionSystemType == 4) {
            // System types 1, 2 and 4 use scene 5; any other type, including 0 from a missing
            // result, uses 6.
            question.sceneType = 5 //客观题
        } else {
            question.sceneType = 6 //主观题
        }
        question.qtQuestionEntity = qtQuestionEntity
        question.clientType = 0
        return question
    }

    //判断是否是小题
    fun isSonQuestion(parentQuestionId: String): Boolean {
        // The id must be non-empty, not "0" and longer than one character: "7" is treated as
        // top-level, "12" as a child.
        return (!TextUtils.isEmpty(parentQuestionId)
                && "0" != parentQuestionId
                && parentQuestionId.length > 1)
    }
    /*************************************************
     *                 试题收藏
     ************************************************/
    /**
     * 点击收藏
     */
    fun clickCollect(question: ExamQuestionBean, position: Int) {
        // The toast reads "subject id is 0" and no request is made.
        if (subjectId == 0) {
            ToastUtils.showShort("科目Id为0")
            return
        }
        // The bean's own isCollected flag picks the branch; it is set when the list is built.
        if (question.isCollected) {// 收藏状态
            cancelCollect(question, position)
        } else { //未收藏
            collect(question, position)
        }
    }

    /**
     * 更新收藏状态
     */
    fun collectQuestion(questionCollectRequest: QuestionCollectRequest, position: Int) {
        // Shared by cancelCollect and by the dialog path started in collect.
        mModel.updateCollectQuestionStatus(questionCollectRequest, object : AbstractOnApiListener<Long>() {
            override fun onSuccess(date: Long?) {
                // A collect value of 2 means uncollect; any other value counts as collected.
                val collect = questionCollectRequest.collect != 2
                // The cache is updated so a reload keeps the new state; a null questionId throws
                // here.
                map[questionCollectRequest.questionId!!] = collect
                // Only the view is told; the bean's isCollected is not changed here.
                mView?.onCollectSuccess(position, collect)
            }

            override fun onError(requestFailBean: RequestFailBean) {
                mView?.httpFailed(requestFailBean)
                mView?.refreshError(Throwable(Utils.getHttpFailedMsg(requestFailBean)))
            }
        })
    }

    /**
     * 现在是收藏状态 -> 管理取消收藏
     */
    private fun cancelCollect(question: ExamQuestionBean, adapterPosition: Int) {
        // Uncollecting sends at once with collect 2 and skips the dialog.
        val request = QuestionCollectRequest()
        request.scene = question.scene
        request.questionId = question.questionId
        request.subjectId = subjectId
        request.studentId = UserManager.getInstance().longUserId
        request.collect = 2
        collectQuestion(request, adapterPosition)
    }

    /**
     * 现在未收藏状态 -> 显示选择收藏错题集
     */
    private fun collect(question: ExamQuestionBean, adapterPosition: Int) {
        // Collecting does not send directly: it builds the request and hands it to the view's
        // collection dialog.
        val request = QuestionCollectRequest()
        val answer = AnswerDtoBean()
        // Objective answers are serialized from the sparse array in key order; with no sparse
        // array an empty list is serialized.
        if (question.questionSystemType == 1 ||
                question.questionSystemType == 2 ||
                question.questionSystemType == 4) {
            //客观题
            answer.studentAnswer = JsonUtil.toJsonString(question.question?.qtQuestionEntity?.resultDataSparse?.let {size ->
                val sas = arrayListOf<QTResultEntity>()
                (0 until size.size()).forEach { index ->
                    sas.add(size[index])
                }
                sas
            } ?: arrayListOf<QTResultEntity>())
        } else {
            //其他题型
            question.answerUrlList
                    ?.takeIf { it.isNotEmpty() }
                    ?.run {
                        // Other types build marks from answer URLs; with null or empty URLs
                        // studentAnswer is left unset.
                        val resultDataList = mutableListOf<QTResultEntity>()
                        forEach {
                            val result = QTResultEntity()
                            result.stuReply = it
                            result.proofreadResult = if (1 == question.result)
                            //判断 1对，2错
                                1.toByte()
                            else
                                2.toByte()
                            result.showProofreadRed= true
                            resultDataList.add(result)
                        }
                        answer.studentAnswer = JsonUtil.toJsonString(resultDataList)
                    }
        }
        //填空的小题 id
        answer.questionIdsString = question.sonQuestionIds
        answer.scene = question.scene
        // A null answersContentType throws here.
        answer.answerType = question.answersContentType!!

        // Only reached from clickCollect for uncollected beans, so status stays 1 on that path.
        var status = 1
        //已经收藏状态
        if (question.isCollected) {
            status = 2
        }

        request.collect = status                                    //收藏状态
        request.questionSystemType = question.questionSystemType    //系统题型
        request.questionUserType = question.questionUserType        //题型id
        request.scene = question.scene                              //场景
        request.questionId = question.questionId                    //题目id
        request.subjectId = subjectId                               //集合题的科目id
        request.studentId = UserManager.getInstance().longUserId    //学生Id
        request.answerDto = answer                                  //学生的作答

        request.entrance = 1                                        //入口

        val model = ReviewStateModel()
        //点击收藏需要判断是否在复习中状态
        model.checkReviewState(question.questionId!!) {
            request.repeatLearnJoin = if (it == true) {
                1 //复习中
            } else {
                0
            }
            mView?.showCollectListDialog(request, adapterPosition)//显示收藏错题集
        }
    }

    /*************************************************
     *                 听力播放
     ************************************************/
    /**
     * 听力
     */
    fun onListeningClick(listeningUrl: String?) {
        // The toast reads "listening path is empty".
        if (listeningUrl.isNullOrEmpty()) {
            mView?.showToast("听力路径为空")
            return
        }

        // Same URL while playing: a "playing" toast only. Same URL while stopped: download again
        // and play. A different URL stops any playback first.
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

    /**
     * 下载听力文件并播放
     */
    private fun downloadListeningFile(listeningUrl: String) {
        // Progress, success, error and hide callbacks are forwarded to the view; only success
        // touches presenter state.
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {

            override fun showProgress(vararg url: String?) {
                mView?.showProgress()
            }

            override fun onSuccess(localFileUri: String) {
                // Recorded before playback starts, so the next click compares against this URL.
                mPlayerUrl = listeningUrl
                // 播放听力
                mView?.showPlayer(localFileUri)
            }

            override fun onError(thr: Throwable?) {
                // Only the error message is passed; the first argument is always null here.
                mView?.onError(null, thr?.message)
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }
        })
    }

    /*******************************
     *       onResume onPause
     *******************************/

    fun onPause() {
        // Marks that the screen has left the foreground; onResume uses the flag.
        isExit = true
    }

    fun onResume() {
        // The first resume after opening does nothing because no pause has happened yet.
        if (!isExit) {
            return
        }
        mModel.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onSuccess(collectQuestions: List<CollectQuestion>?) {
                // The flag is cleared only when at least one collection is returned, so an empty
                // result or an error makes every later resume query again.
                if (!collectQuestions.isNullOrEmpty()) {
                    mView?.updateView()
                    isExit = false
                }
            }

            override fun onError(requestFailBean: RequestFailBean) {
                mView?.httpFailed(requestFailBean)
            }
        })
    }
}
