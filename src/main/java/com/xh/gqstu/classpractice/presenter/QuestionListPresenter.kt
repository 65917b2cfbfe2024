/*
 * Loads one exam's questions, nests sub-questions under their parents, and hands the view either
 * every top-level question or only the wrong ones. It also handles collecting and uncollecting
 * questions, downloading listening audio and building the list for redoing questions. initBundle
 * must run first, because it reads the intent extras and creates mModel. getExamDetail then
 * fetches data through ExamDetailModel, and loadQuestionList rebuilds tempBeanList before
 * changeExam filters it for the view. The collected flags live in map, keyed by question id; load
 * results and collect callbacks both read and write it.
 */
package com.xh.gqstu.classpractice.presenter

import android.content.Intent
import android.text.TextUtils
import com.tencent.matrix.trace.core.AppMethodBeat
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
import com.xh.gqstu.classpractice.contract.IQuestionList
import com.xh.gqstu.classpractice.model.ExamDetailModel
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.model.impl.HistoryWrongQuestionModel
import com.xh.gqstu.questiondetail.TopicHelper
import com.xh.gqstu.redoquestion.bean.ReDoQuestionBean
import com.xh.gqstu.review.model.ReviewStateModel
import com.xh.questiontype.bean.QTQuestion
import com.xh.questiontype.bean.QTQuestionEntity
import com.xh.questiontype.bean.QTResultEntity
import com.xh.storageclient.ExamBookManager
import com.xh.xhcore.common.util.JsonUtil

/**
 * The view is reached only through the nullable mView, so every callback becomes a no-op once no
 * view is attached.
 */
class QuestionListPresenter : IQuestionList.IQuestionListPresenter<IQuestionList.IQuestionListView>() {


    /**
     * true:错题
     * false:全部
     */
    var onlyError: Boolean = true
    /**
     * Holds the listening URL of the last successful download. onListeningClick compares against
     * it to decide whether a tap restarts or continues audio.
     */
    private var mPlayerUrl: String? = null

    /**
     * Created in initBundle. collectQuestion, downloadListeningFile or onResume called before that
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var mModel: IHistoryWrongQuestionModel

    /**
     * Missing int extras default to 0 and missing strings become null. A subjectId of 0 later
     * makes clickCollect refuse to act.
     */
    override fun initBundle(intent: Intent) {
        examId = intent.getStringExtra("KEY_EXERCISE_ID")
        dataSource = intent.getIntExtra("KEY_SOURCE", 0)
        name = intent.getStringExtra("KEY_EXERCISE_NAME")
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        // Must follow the subjectId read, because the model is built with that value.
        mModel = HistoryWrongQuestionModel(subjectId)
        mView?.updateView()

    }

    /**
     * 切换显示模式
     *
     * @param onlyError
     */
    fun changeExam(onlyError: Boolean) {
        // Stored so that later reloads (loadQuestionList ends with changeExam(onlyError)) and
        // isOpenAll use the same mode.
        this.onlyError = onlyError
        if (onlyError) {
            // A result of 0 counts as wrong. For beans with results 1, 0, 0, two are shown. filter
            // returns a new list, so tempBeanList keeps every bean.
            mView?.refreshComplete(tempBeanList.filter { ExamQuestionBean -> ExamQuestionBean.result == 0 })
        } else {
            mView?.refreshComplete(tempBeanList)
        }

    }

    /**
     * 判断是否全部展开
     */
    fun isOpenAll(): Boolean {
        // Returns true only when every visible bean has pictureState 1. An empty visible list
        // yields true, because the loop never runs.
        var isAll = true
        val temp = if (onlyError) {
            tempBeanList.filter { ExamQuestionBean -> ExamQuestionBean.result == 0 }
        } else {
            tempBeanList
        }
        for (bean in temp) {
            if (bean.pictureState != 1) {
                isAll = false
                break
            }
        }
        return isAll
    }

    private var name: String? = null
    var isExit = false
    var subjectId: Int = 0
    var dataSource: Int? = null
    /**
     * The full set of top-level beans from the last load, in parent order. It is cleared at the
     * start of each load.
     */
    private val tempBeanList = ArrayList<ExamQuestionBean>()
    /**
     * The collected flag per question id, kept in insertion order. It is seeded from the local
     * collection table on first sight and updated after each successful collect request. Ids
     * already present are not looked up again on reload.
     */
    val map :MutableMap<String,Boolean> = LinkedHashMap()
    var examId: String? = null

    //按照父题型Id区分子题目
    private val sons = LinkedHashMap<String, ArrayList<String>>()

    /**
     * Does nothing while examId is null. A failure is reported twice, as httpFailed and as
     * refreshError carrying the formatted message.
     */
    fun getExamDetail() {
        examId?.let {
            model.getExamDetail(it, dataSource ?: 0, object : AbstractOnApiListener<ExamQuestionInfoEntity>() {
                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                }

                override fun onSuccess(data: ExamQuestionInfoEntity?) {
                    // A null payload only ends the refresh state, so tempBeanList and the view
                    // keep their previous contents.
                    if (data == null) {
                        mView?.refreshComplete()
                        return
                    }
                    mView?.showView(name ?: "")
                    loadQuestionList(data)
                }
            })
        }
    }

    /**
     * 加载列表数据
     */
    private fun loadQuestionList(data: ExamQuestionInfoEntity) {
        // Works in two passes. The first splits the DTOs into parents and children. The second
        // builds one bean per parent, attaches its sorted children, and then applies the current
        // filter.
        tempBeanList.clear()
        val questionInfoDtoList = data.questionInfoDtoList// 题干数据
        val questionResultList = data.questionResultList// 各自答案数据

        val fathers = ArrayList<ExamQuestionInfoEntity.QuestionInfoDto>()
        val sonMap = HashMap<String, ExamQuestionInfoEntity.QuestionInfoDto>()
        // 初步分离父子题
        questionInfoDtoList.forEach { dto ->
            if (!map.containsKey(dto.questionId)) {
                // The local lookup runs once per new id. A row counts as collected only when its
                // collect field equals 1.
                val collectQuestion = CollectionQuestionHelper.getCollectQuestion(dto.questionId)
                map[dto.questionId!!] = collectQuestion != null && 1 == collectQuestion.collect
            }
            // A child is remembered by id in sonMap, and its id is appended once to its parent's
            // list in sons. indexOf guards against duplicates when the same child appears twice.
            if (isSonQuestion(dto.parentQuestionId)) {
                sonMap[dto.questionId] = dto
                var ids = sons[dto.parentQuestionId]// 父题下的所有小题Id
                if (ids == null) {
                    ids = ArrayList()
                }
                if (-1 == ids.indexOf(dto.questionId)) {
                    ids.add(dto.questionId)
                    sons[dto.parentQuestionId] = ids// 父题型Id区分
                }
            } else {
                fathers.add(dto)
            }
        }
        // Gives parents a 1-based number. With three parents they get index 1, 2 and 3, and each
        // child's parentIndex copies its parent's number.
        var i = 0
        fathers.forEach { dto ->
            i++
            var bean = getExamQuestionBean(dto.questionId, questionResultList!!)
            bean.layoutType = dto.layoutType
            bean.index = i
            bean.hasMicroLecture = dto.isExistLectrue
            // 存在子，加入数据
            if (sons[bean.questionId] != null && !sons[bean.questionId]!!.isEmpty() == true) {
                // A child's answer and stem data come from questionResultList. Its score, max
                // score, right flag, answer list and lecture flag come from its own DTO, with 0 or
                // false when the DTO is missing.
                val tempList = sons[bean.questionId]!!.map map@{ qid ->
                    val sonBean = getExamQuestionBean(qid, questionResultList)// 获取各自的答案
                    val sonDto = sonMap[qid]// 获取各自的题干
                    sonBean.parentIndex = i
                    sonBean.maxScore = sonDto?.maxScore ?: 0.0
                    sonBean.score = sonDto?.score ?: 0.0
                    sonBean.result = sonDto?.right ?: 0
                    sonBean.isCollected = map[sonBean.questionId] ?: false
                    sonBean.answersContent = sonDto?.answerList
                    sonBean.subjectId = subjectId
                    sonBean.hasMicroLecture = sonDto?.isExistLectrue ?: false
                    sonBean.question = getQuestion(sonBean)
                    return@map sonBean
                }.sortedBy {
                    // Children appear in questionIndex order, whatever order the DTOs arrived in.
                    it.questionIndex
                }
                // For layoutType 2, the bean is replaced by the one TopicHelper returns for the
                // children. Otherwise the children are attached as sonQuestions.
                if (bean.layoutType == 2) {
                    bean = TopicHelper.getChildLayoutQuestion(bean, tempList)
                } else {
                    bean.sonQuestions = tempList
                }
            }
            // Set after the possible replacement, so these parent values land on whichever bean is
            // finally added.
            bean.subjectId = subjectId
            bean.maxScore = dto.maxScore
            bean.score = dto.score
            bean.result = dto.right
            bean.isCollected = map[dto.questionId] ?: false
            // Built last so that the wrapped QTQuestion sees the fully filled bean.
            bean.question = getQuestion(bean)
            tempBeanList.add(bean)
        }

        // Pushes the new list to the view through the current filter.
        changeExam(onlyError)
    }

    /**
     * 获取每个题目的答案
     */
    private fun getExamQuestionBean(
        questionId: String,
        questionResultList: List<JudgeQuestion>
    ): ExamQuestionBean {
        // When no result matches the id, the bean keeps null or default fields, its questionId
        // included. The scene is fixed at 3.
        val question = questionResultList.firstOrNull {
            it.questionId == questionId
        }
        val bean = ExamQuestionBean()
        bean.questionId = question?.questionId
        bean.scene = 3
        // The stem text is stored in the form that ExamBookManager.decrypt returns.
        bean.stemContent = ExamBookManager.decrypt(question?.stemContent)
        bean.stemContentType = question?.stemContentType ?: 0
        bean.explainContent = question?.explainContent ?: ""
        bean.explainContentType = question?.explainContentType ?: 0
        bean.questionSystemType = question?.questionSystemType ?: 0
        bean.questionUserType = question?.questionUserType ?: 0
        // Maps the user-type code to a display name. The name stays null when the dictionary has
        // no entry.
        val queryUserType = DictionaryHelper.queryUserType(bean.questionUserType)
        bean.questionUserTypeString = queryUserType?.name
        bean.parentQuestionId = question?.parentQuestionId
        bean.answerFileList = question?.answerFiles
        bean.fileListeningUrl = question?.fileListeningUrl
        bean.tagRelationBeans = question?.nodes
        bean.questionIndex = question?.questionIndex ?: 0
        return bean
    }

    /**
     * 把得到的数据转换成特定的类型
     */
    private fun getQuestion(data: ExamQuestionBean): QTQuestion {
        // Wraps the bean for the question-type renderer with the answer hidden, scene type 6 and
        // client type 0.
        val question = QTQuestion()
        question.setShowAnswer(false)
        val quesEntity = QTQuestionEntity()
        quesEntity.setQuestionContent(data)
        question.setSceneType(6)
        question.setQTQuestionEntity(quesEntity)
        question.setClientType(0)
        return question
    }

    /**
     * 返回是否是子题
     * 必须非空、不为"0"并且string的长度需要大于1
     *
     * @param parentQuestionId
     * @return
     */
    fun isSonQuestion(parentQuestionId: String): Boolean {
        // For example, "" gives false, "0" gives false, "7" gives false because of the length
        // check, and "12" gives true.
        return !TextUtils.isEmpty(parentQuestionId) && "0" != parentQuestionId && parentQuestionId.length > 1
    }


    /**
     * 点击收藏或取消
     */
    fun clickCollect(question: ExamQuestionBean, position: Int) {
        // Stops here with a toast, because both request paths send subjectId.
        if (subjectId == 0) {
            ToastUtils.showShort("科目Id为0")
            return
        }
        // Uncollecting sends the request at once. Collecting first gathers the answer data and
        // goes through a dialog.
        if (question.isCollected) {
            cancelCollect(question, position)
        } else {
            collect(question, position)
        }
    }

    /**
     * 收藏
     */
    fun collectQuestion(questionCollectRequest: QuestionCollectRequest, position: Int) {
        // Success records the new flag in map: collect values other than 2 mean collected. The
        // bean's own isCollected is left to the view through onCollectSuccess.
        mModel.updateCollectQuestionStatus(questionCollectRequest, object : AbstractOnApiListener<Long>() {
            override fun onSuccess(data: Long) {
                val collect = questionCollectRequest.collect != 2
                map[questionCollectRequest.questionId!!] = collect
                mView?.onCollectSuccess(position, collect)
            }

            override fun onError(bean: RequestFailBean) {
                mView?.httpFailed(bean)
                mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
            }
        })

    }

    /**
     * 取消收藏
     */
    private fun cancelCollect(question: ExamQuestionBean, position: Int) {
        // Sends a minimal request with collect set to 2 and no answer data.
        val questionCollectRequest = QuestionCollectRequest()
        questionCollectRequest.scene = question.scene
        questionCollectRequest.questionId = question.questionId
        questionCollectRequest.subjectId = subjectId
        questionCollectRequest.studentId = UserManager.getInstance().longUserId
        questionCollectRequest.collect = 2
        collectQuestion(questionCollectRequest, position)
    }

    /**
     * 收藏
     */
    private fun collect(question: ExamQuestionBean, position: Int) {
        // Builds the request but does not send it. The request is handed to showCollectListDialog
        // once the review-state check answers.
        val questionCollectRequest = QuestionCollectRequest()
        val answerDtoBean = AnswerDtoBean()
        if (question.questionSystemType == 1 || question.questionSystemType == 2 || question.questionSystemType == 4) {
            val qtQuestion = question.question
            val qtQuestionEntity_2 = qtQuestion?.qtQuestionEntity
            val resultSpraseList = qtQuestionEntity_2?.resultDataSparse
            // 用来保存作答结果（可能有多个答案）
            val resultData: MutableList<Any?> = ArrayList()
            // For system types 1, 2 and 4, the stored replies are copied in order and serialised
            // to JSON as the student answer.
            val size = resultSpraseList?.size() ?: 0
            for (index in 0 until size) {
                val curReply = resultSpraseList!!.get(index)
                resultData.add(curReply)
            }
            answerDtoBean.studentAnswer = JsonUtil.toJsonString(resultData)
        } else {
            // 按答题图片生成作答结果
            if (question.answerUrlList != null && !question.answerUrlList.isEmpty()) {
                // Each answer image URL becomes one result entity. Its proofread result is 1 when
                // question.result is 1 and 2 otherwise; for example, result 0 gives 2. If there
                // are no URLs, studentAnswer stays unset.
                val resultList = ArrayList<QTResultEntity>()
                for (url in question.answerUrlList) {
                    val result = QTResultEntity()
                    result.stuReply = url
                    result.setProofreadResult((if (1 == question.result) 1 else 2).toByte())
                    result.setShowProofreadRed(true)
                    resultList.add(result)
                }
                answerDtoBean.studentAnswer = JsonUtil.toJsonString(resultList)
            }
        }
        answerDtoBean.questionIdsString = question.sonQuestionIds
        answerDtoBean.scene = question.scene
        answerDtoBean.setAnswerType(question.answersContentType!!)
        // collect is reached only from clickCollect when the question is not collected, so this
        // yields 1.
        questionCollectRequest.collect = if (!question.isCollected) 1 else 2
        questionCollectRequest.questionSystemType = question.questionSystemType
        questionCollectRequest.questionUserType = question.questionUserType
        questionCollectRequest.scene = question.scene
        questionCollectRequest.questionId = question.questionId
        questionCollectRequest.subjectId = subjectId
        questionCollectRequest.studentId = UserManager.getInstance().longUserId
        questionCollectRequest.answerDto = answerDtoBean
        questionCollectRequest.entrance = 1
        val reviewStateModel = ReviewStateModel()
        // repeatLearnJoin is 1 only when the check returns true. False or null gives 0.
        reviewStateModel.checkReviewState(question.questionId) { result ->
            var repeat = 0
            if (result == true) {
                repeat = 1
            }
            questionCollectRequest.repeatLearnJoin = repeat
            mView?.showCollectListDialog(questionCollectRequest, position)
        }
    }

    /**
     * 听力点击
     */
    fun onListeningClick(listeningUrl: String?) {
        //判空处理
        if (TextUtils.isEmpty(listeningUrl)) {
            // A null or empty URL stops with a toast, which makes the later !! calls reachable
            // only with text.
            mView?.showToast("听力路径为空")
            return
        }
        // For the same URL, a playing player is left alone with a toast, and an idle one triggers
        // a fresh download. For a different URL, playback stops first.
        if (listeningUrl == mPlayerUrl) {
            //正在播放则提示
            if (mView?.isPlayerPlaying() == true) {
                mView?.showToast("正在播放听力")
                return
            }
            //下载听力文件
            downloadListeningFile(listeningUrl!!)
        } else {
            //不同，先停止播放，再下载听力文件
            if (mView?.isPlayerPlaying() == true) {
                mView?.stopPlayer()
            }
            downloadListeningFile(listeningUrl!!)
        }
    }


    /**
     * 下载听力文件
     */
    private fun downloadListeningFile(listeningUrl: String) {
        // mPlayerUrl changes only on success, so after a failed download the previous URL still
        // counts as current.
        mModel.downloadListeningFile(listeningUrl, object : ResourceDownloadManager.ResourceDownloadListener {
            override fun onError(e: Throwable?) {
                mView?.onError(null, e?.message)
            }

            override fun hideProgress() {
                mView?.hideProgress()
            }

            // The progress messages are ignored; only the progress indicator is toggled.
            override fun showProgress(vararg progressMsg: String) {
                mView?.showProgress()
            }

            override fun onSuccess(result: String) {
                mPlayerUrl = listeningUrl
                //显示播放器
                mView?.showPlayer(result)
            }

        })
    }

    /**
     * Marks that the screen was left, so the next onResume checks the collected questions.
     */
    fun onPause() {
        isExit = true
    }

    fun onResume() {
        if (!isExit) {
            return
        }
        // The view refreshes, and the flag resets, only when the query returns a non-empty list.
        // An empty or failed result keeps isExit true, so the next resume queries again.
        mModel.getCollectQuestionByUpdateTime(object : AbstractOnApiListener<List<CollectQuestion>>() {
            override fun onError(bean: RequestFailBean) {
                mView?.httpFailed(bean)
            }

            override fun onSuccess(data: List<CollectQuestion>?) {
                if (data != null && data.isNotEmpty()) {
                    mView?.updateView()
                    isExit = false
                }
            }
        })
    }

    /**
     * 跳转到对应的作答界面
     */
    fun getAnswerQuestionStartParams(position: Int, list: List<ExamQuestionBean>?) {
        // A null or empty list starts nothing.
        if (list.isNullOrEmpty()) {
            return
        }
        // 获取重新做题列表
        val reDoQuestionList = getReDoQuestionList(list)
        // 按题目Id比较得出对应的下标，找不到时为0
        val questionId = list[position].questionId
        // Finds the first redo entry with the tapped question's id. With unique ids, position 3
        // maps to 3; no match falls back to 0.
        val index = reDoQuestionList.indexOfFirst { bean -> bean.questionId == questionId }.coerceAtLeast(0)

        mView?.startAnswerQuestionActivity(subjectId, reDoQuestionList, index)
    }

    /**
     * 转换得到重作题目列表
     *
     * @param list
     * @return
     */
    fun getReDoQuestionList(list: List<ExamQuestionBean>): ArrayList<ReDoQuestionBean> {
        // Produces one entry per bean in list order. Each entry keeps the bean's index and uses
        // scene 3 when the bean's scene is null.
        val reDoQuestionList = ArrayList<ReDoQuestionBean>()
        for (bean in list) {
            val questionBean = ReDoQuestionBean()
            questionBean.questionId = bean.questionId
            questionBean.questionIndex = bean.index
            questionBean.scene = bean.scene ?: 3
            reDoQuestionList.add(questionBean)
        }
        return reDoQuestionList
    }

    /**
     * 将逗号分隔的小题Id转换为重作题目列表
     *
     * @param sonIds
     * @return
     */
    private fun getRightSonList(sonIds: String): List<ReDoQuestionBean> {
        // Splits on commas and numbers the entries from 0, so "a,b" gives a at 0 and b at 1. An
        // empty string still yields one entry with an empty id.
        val sonQuestionIds = sonIds.split(",")

        val sonList = ArrayList<ReDoQuestionBean>()
        var sonIndex = 0
        for (sonQuestionId in sonQuestionIds) {
            val questionBean = ReDoQuestionBean()
            questionBean.questionId = sonQuestionId
            questionBean.questionIndex = sonIndex++
            questionBean.scene = 3
            sonList.add(questionBean)
        }
        return sonList
    }

    /**
     * Used by getExamDetail and saveOrCancel. Being a property initializer, it exists before any
     * method runs.
     */
    private val model = ExamDetailModel()


    /**
     * 收藏、移除收藏
     */
    fun saveOrCancel(type: Int, questionId: String, position: Int) {
        // Does nothing while examId is null. On success the view receives type minus 1, so type 2
        // is reported as 1.
        examId?.let {
            model.saveOrCancel(type, it, questionId, object : AbstractOnApiListener<String>() {
                override fun onSuccess(data: String?) {
                    mView?.actionSuccess(position, type - 1)
                }

                override fun onError(bean: RequestFailBean?) {
                    mView?.httpFailed(bean)
                    mView?.refreshError(Throwable(Utils.getHttpFailedMsg(bean)))
                }
            })
        }
    }
}
