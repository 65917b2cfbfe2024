/*
 * Presents one offline wrong question and acts on it. loadData re-reads the current question
 * (questionBean) from the local table, shows it, fetches its notes file when needed and finds its
 * position in a cached question list (questionBeans). nextQuestion and loadNextData move through
 * that list, and each move replaces questionBean and calls loadData again. addReview,
 * updateCategoryType and the upload chain send the current question to the server: saveInfoToLocal
 * writes the row, uploadAnnotations uploads the notes file, and uploadStuModify submits the
 * change. showAddition opens a dialog for a question's supplementary content and keeps it so
 * dialogDismiss can close it.
 */
package com.xh.gqstu.offline.presenter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.presenter.BaseRefreshPresenter
import com.xh.android.utils.ToastUtils
import com.xh.common.databaseapi.helper.OffLineQuestionHelper
import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.common.databaseapi.table.bean.AnswerDtoBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.networkapi.DetailUpdateApiImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.UpdateModifyBean
import com.xh.common.networkapi.response.UploadUpdateBackBean
import com.xh.common.utils.TimeUtils
import com.xh.gqstu.R
import com.xh.gqstu.addition.bean.AdditionBean
import com.xh.gqstu.addition.ui.AdditionActivity
import com.xh.gqstu.main.view.condition.bean.OffLineSelectionsBean
import com.xh.gqstu.offline.bean.UpdateOfflineQesReviewState
import com.xh.gqstu.offline.contract.OfflineQuestionDetailView
import com.xh.gqstu.offline.model.OfflineQuestionDetailModel
import com.xh.gqstu.offline.ui.OffLineQuestionListFragment
import com.xh.gqstu.questiondetail.utils.DetailDbUtils
import com.xh.gqstu.review.AddReviewModel
import com.xh.gqstu.review.bean.AddReviewReq
import com.xh.gqstu.textbook.TextbookCatalogHelper
import com.xh.tagsclassifications.ui.dialog.CacheTagBean
import com.xh.xhcore.common.http.strategy.LogUtils
import org.greenrobot.eventbus.EventBus
import java.io.File

class OfflineQuestionDetailPresenter : BaseRefreshPresenter<OfflineQuestionDetailView>() {
  var model = OfflineQuestionDetailModel()
  /**
   * The question on screen. loadData and the navigation methods replace it, and every review, tag
   * and upload call reads its id, subject and answerDto.
   */
  var questionBean: OffLineQuestion? = null

  /**
   * Cached question list used for the index and for navigation; null means not loaded yet.
   * Whichever method fills it first decides its content: loadData and loadNextData use
   * selectionsBean, while nextQuestion uses the whole subject.
   */
  var questionBeans: List<OffLineQuestion>? = null

  /**
   * 缓存搜索得到的列表，选择同一列表中的上下一题
   */
  var selectionsBean: OffLineSelectionsBean? = null

  /**
   * Holds the most recent dialog from showAddition, so dialogDismiss closes only that one.
   */
  private var dialog: Dialog? = null
  /**
   * Handles the addReview result. On success it re-reads the row by questionId, sets the next
   * review time and takes updateTime from the returned string (0 when null). It then posts the new
   * time to list screens and writes the row.
   */
  val addListener = object : AbstractOnApiListener<String>() {
    override fun onSuccess(data: String?) {
      ToastUtils.showShort("已加入复习计划")
      mView?.setAddReviewed()
      val offLineQuestion = OffLineQuestionHelper.getOffLineQuestion(questionBean?.questionId)
      // 当天零点起 30 天后
      offLineQuestion.lastRepeatLearnTime = TimeUtils.getStartOfDay(System.currentTimeMillis()) + 2592000000L
      offLineQuestion.updateTime = data?.toLong() ?: 0L
      Log.d("OfflineQuestionDetailP", "加入复习计划 更新时间 updatetime:" + (data?.toLong() ?: 0L) + " lastrepeatlearntime:" + offLineQuestion.lastRepeatLearnTime)
      //更新外层状态
      EventBus.getDefault().post(UpdateOfflineQesReviewState(questionBean?.questionId.toString(), offLineQuestion.lastRepeatLearnTime))
      OffLineQuestionHelper.insertOrUpdate(offLineQuestion)
    }

    override fun onError(bean: RequestFailBean?) {
      ToastUtils.showShort("加入复习计划失败 code:" + bean?.errorCode + " msg:" + bean?.businessErrorMsg)
    }
  }

  /**
   * Shows the question with the given id; loadData then reads the same row again.
   */
  fun onRefresh(questionId: String) {
    questionBean = model.getOffLineQuestion(questionId)
    loadData()
  }

  /**
   * Shows the current question on the view. When there is no current question, only a toast is
   * shown and curQuestionIndex keeps its old value.
   */
  fun loadData() {
    // The table's copy: the cached list's rows predate changes saved since (the DAO keeps no identity scope).
    questionBean = questionBean?.let { model.getOffLineQuestion(it.questionId) } ?: questionBean
    val bean: OffLineQuestion? = questionBean
    if (bean != null) {
      checkAnnotationUrlDownload()
      val subjectName = TextbookCatalogHelper.getTextbookAndCatalogText(bean.subjectId, bean.grade, bean.textBookVersion, bean.catalogName)
      mView?.setShowCatalogueContent(subjectName)
      mView?.update(bean)

      // Filled only once, so later calls keep the same order even if selectionsBean changes, until
      // questionBeans is set back to null.
      if (questionBeans == null) {
        questionBeans = model.getOffLineQuestionByLocal(selectionsBean)
      }

      // No break here, so the last match wins; if none matches, curQuestionIndex keeps its
      // previous value (0 at first).
      questionBeans?.forEachIndexed { index, offLineQuestion ->
        if (offLineQuestion.questionId == questionBean?.questionId)
          curQuestionIndex = index
      }

      mView?.setQuestionIndex(curQuestionIndex)
    }

    if (bean == null) {
      ToastUtils.showLong("本地数据为空")
    }
  }

  /**
   * 检查并下载补充答案链接
   */
  fun checkAnnotationUrlDownload() {
    // A link is always downloaded. A local path is downloaded only when the file is missing, and
    // null content only when the uploaded file's link (annotationUrl, as a sync brings it) is known.
    // The checks use annotationContent, but the download uses annotationUrl.
    if (questionBean?.answerDto?.annotationContent?.startsWith("http") == true) {

    } else {
      // For example, null content with a link in annotationUrl gets past this check and is
      // downloaded.
      if (questionBean?.answerDto?.annotationContent == null && questionBean?.answerDto?.annotationUrl?.startsWith("http") != true) {
        return
      }
      // 非链接情况需要判断本地文件是否存在
      if (File(questionBean?.answerDto?.annotationContent ?: "").exists()) {
        return
      }
    }
    val answerDto = questionBean?.answerDto
    // A one-element list holding annotationUrl; only onSuccess changes any state.
    ResourceDownloadManager().downloadAnswerFiles(listOf(answerDto?.annotationUrl), object : ResourceDownloadManager.ResourceDownloadListener {
      override fun onSuccess(path: String?) {
        // The notes are read from annotationContent: it now names the downloaded file.
        answerDto?.annotationContent = path
        mView?.updateAnnotation()
      }

      override fun showProgress(vararg args: String?) {

      }

      override fun hideProgress() {

      }

      override fun onError(e: Throwable?) {

      }
    })
  }

  /**
   * Baseline for the one-argument checkTagModify; this class only reads it.
   */
  var curTagSet: ArrayList<Int>? = null
  /**
   * Position of questionBean in questionBeans, set by loadData and passed to the view.
   */
  var curQuestionIndex = 0;
  /**
   * Sends the current question id (an empty string when there is none) with the chosen tag.
   * Progress is hidden on both success and error.
   */
  fun updateCategoryType(it: CacheTagBean) {
    val subjectId = questionBean?.subjectId ?: 0
    mView?.showProgress()
    model.updateCategoryType(subjectId, mutableListOf(questionBean?.questionId
      ?: ""), it, object : AbstractOnApiListener<String>() {
      override fun onSuccess(data: String) {
        mView?.hideProgress()
        mView?.onUpdateCategoryTypeSuccess()
      }

      override fun onError(bean: RequestFailBean?) {
        mView?.hideProgress()
        mView?.httpFailed(bean)
      }
    })
  }

  /**
   * Uses the current question's offlineUrl, id and subjectId (0 when none); the result goes to
   * addListener.
   */
  fun addReview() {
    AddReviewModel.addReview(AddReviewReq(1, questionBean?.offlineUrl, questionBean?.questionId, questionBean?.subjectId ?: 0), addListener)
  }

  fun completeReview(ids: List<String>, reviewed: Int, callback: AbstractOnApiListener<String>){
    AddReviewModel.completeReview(ids, reviewed, callback)
  }

  val TAG: String = OfflineQuestionDetailPresenter::class.java.simpleName

  /**
   * 下一题
   */
  fun nextQuestion() {
    if (questionBeans == null) {
      //大题库
      questionBeans = model.getAllOffLineQuestions(questionBean?.subjectId ?: -1)
    }
    if (questionBeans == null || questionBeans!!.isEmpty()) {
      return
    }
    var index = 0
    // index is incremented before the compare, so it is the 1-based position of ques, and
    // questionBeans[index] is the entry after it. For example, with [A,B,C] and current B, index
    // is 2 and C becomes current; with current C, index is 3, which is not < 3, so a toast is
    // shown.
    for (ques in questionBeans!!) {
      index++
      if (TextUtils.equals(questionBean?.questionId, ques.questionId)) {
        if (index < questionBeans!!.size) {
          //更新进度
          mView?.onSaveData()
          questionBean = questionBeans!![index]
          loadData()
          return
        } else {
          ToastUtils.showLong("已经是最后一题了")
        }
      }
    }
  }

  /**
   * Steps forward or back from curQuestionBean. A candidate is shown only if examineStatus is 1,
   * or 0 while OffLineQuestionListFragment.canLookReview() is true. Otherwise the search recurses
   * from that candidate, so hidden entries are skipped. For example, with [A,B,C], going next from
   * A where B has status 2 lands on C.
   */
  fun loadNextData(next: Boolean, curQuestionBean: OffLineQuestion?) {
    if (questionBeans == null) {
      questionBeans = model.getOffLineQuestionByLocal(selectionsBean)
    }
    if (questionBeans == null || questionBeans!!.isEmpty()) {
      ToastUtils.showToast("没有更多题目了")
      return
    }
    var index = 0
    for (ques in questionBeans!!) {
      index++
      if (TextUtils.equals(curQuestionBean?.questionId, ques.questionId)) {
        if (next) {
          if (index < questionBeans!!.size) {
            val offLineQuestion = questionBeans!!.get(index)
            if (offLineQuestion.examineStatus == 1 || (offLineQuestion.examineStatus == 0 && OffLineQuestionListFragment.canLookReview())) {
              mView?.onSaveData()
              questionBean = offLineQuestion
              loadData()
            } else {
              loadNextData(true, offLineQuestion)
            }
            // Stops after the first match; any further skipping is done by the recursive call.
            break
          } else {
            ToastUtils.showLong("已经是最后一题了")
          }
        } else {
          // index > 1 means the match is not first; get(index - 2) is the entry before it. For
          // example, C in [A,B,C] has index 3, which gives B.
          if (index > 1) {
            val offLineQuestion = questionBeans!!.get(index - 2)
            if (offLineQuestion.examineStatus == 1 || (offLineQuestion.examineStatus == 0 && OffLineQuestionListFragment.canLookReview())) {
              mView?.onSaveData()
              questionBean = offLineQuestion
              loadData()
            } else {
              loadNextData(false, offLineQuestion)
            }
            break
          } else {
            ToastUtils.showLong("已经是第一题了")
          }
        }
      }
    }
  }

  /**
   * 按更新时间拉取线下错题后刷新详情
   */
  fun getOffLineQuestionByUpdateTime() {
    mView?.showProgress()
    model.getOffLineQuestionByUpdateTime(object : AbstractOnApiListener<List<OffLineQuestion>>() {
      override fun onSuccess(data: List<OffLineQuestion>?) {
        mView?.hideProgress()
        mView?.updateDetail()
      }

      override fun onError(bean: RequestFailBean?) {
        mView?.hideProgress()
        mView?.httpFailed(bean)
      }
    })
  }

  /**
   * 展示补充内容弹窗
   */
  fun showAddition(activity: Activity, answerNoteFile: String?, answerText: String?, answerUrl: String?, question: OffLineQuestion, type: Int? = 0) {
    dialog = Dialog(activity, R.style.FullScreen_transparent)
    dialog?.setContentView(R.layout.dialog_addition_show)
    dialog?.setCancelable(true)
    dialog?.findViewById<TextView>(com.paints.R.id.tv_edit).shakeClickNoMsg {
      val intent = Intent(activity, AdditionActivity::class.java)
      // answerUrl goes in the second field when there is no notes file and in the third when there
      // is one, so exactly one of them carries it.
      val additionBean = AdditionBean(
        answerText,
        if (TextUtils.isEmpty(answerNoteFile)) answerUrl else null,
        if (!TextUtils.isEmpty(answerNoteFile)) answerUrl else null,
        answerNoteFile
      )
      intent.putExtra(AdditionActivity.ADDITION_TITLE, if (type == AdditionActivity.TYPE_ANSWER) "补充答案" else "补充心得")
      intent.putExtra(AdditionActivity.ADDITION_BEAN, additionBean)
      intent.putExtra(AdditionActivity.ADDITION_UPDATE, true)
      intent.putExtra(AdditionActivity.ADDITION_TYPE, type)
      intent.putExtra(AdditionActivity.QUESTION_ID, question.questionId)
      intent.putExtra(AdditionActivity.SUBJECT_ID, question.subjectId)
      mView?.goAddition(intent)
    }
    dialog?.findViewById<TextView>(com.paints.R.id.tv_cancel).shakeClickNoMsg {
      dialog?.dismiss()
    }
    dialog?.run {
      //设置内容
      val contentView = dialog?.findViewById<TextView>(R.id.tv_content)
      if (!TextUtils.isEmpty(answerText)) {
        contentView?.visibility = View.VISIBLE
        contentView?.text = answerText
      } else {
        contentView?.visibility = View.GONE
      }
      //设置图片出现的位置
      val imgView = dialog?.findViewById<ImageView>(com.paints.R.id.iv_pic)
      // Glide's load is queued on the image view with post. list is the target returned by into()
      // when answerUrl is set, so the view is hidden only when there is no URL.
      imgView?.post {
        val list = if (answerUrl == null) null else {
          imgView?.visibility = View.VISIBLE
          Glide.with(activity).load(answerUrl).into(imgView)
        }
        if (list == null) {
          imgView?.visibility = View.GONE
        }
      }

      show()
    }
  }

  /**
   * 检查笔顺是否被修改
   */
  fun checkStrokeModify(originStroke: String?, newStuStroke: String?): Boolean {
    return !TextUtils.equals(newStuStroke, originStroke)
  }

  /**
   * 检查标签是否被修改
   */
  fun checkTagModify(newTagSet: ArrayList<Int>?): Boolean {
    return checkTagModify(curTagSet, newTagSet)
  }

  /**
   * 检查标签是否被修改
   */
  fun checkTagModify(originTagSet: ArrayList<Int>?, newTagSet: ArrayList<Int>?): Boolean {
    var tagChange = false
    if (newTagSet == null && originTagSet != null) {
      return true
    } else if (newTagSet != null && originTagSet == null) {
      return true
    }
    if (newTagSet?.size != originTagSet?.size) {
      return true
    } else {
      newTagSet?.forEach {
        if (originTagSet == null || !originTagSet.contains(it)) {
          tagChange = true
        }
      }
    }
    return tagChange
  }

  /**
   * 保存最新数据，上传
   * 若答案或标签有修改，则保存到本地并提交给服务器
   */
  fun saveInfoToLocal(newStuAnnotationPath: String?, tagSet: ArrayList<Int>?, annotationChange: Boolean, tagSetChange: Boolean) {
    val needUpload = annotationChange || tagSetChange
    if (annotationChange) {
      val answerDto = questionBean?.answerDto ?: AnswerDtoBean()
      newStuAnnotationPath?.let {
        answerDto.annotationContent = it
        questionBean?.answerDto = answerDto
      }
    }
    if (tagSetChange) {
      // Assigned even when tagSet is null, so a change to no tags clears the list.
      questionBean?.tagList = tagSet
    }
    if (needUpload) {
      DetailDbUtils.updateLocalOfflineCollection(questionBean)
      questionBean?.let {
        uploadAnnotations(object : AbstractOnApiListener<String>() {
          override fun onSuccess(data: String?) {
          }

          override fun onError(bean: RequestFailBean?) {
          }
        })
      }
    }
  }

  /**
   * 上传批注和标签的修改
   */
  fun uploadAnnotations(listener: AbstractOnApiListener<String>) {
    /* 上传前先检查是否有附件需要上传 */
    val needUploadFileList = mutableListOf<String>()
    /* 检验答案是否需要上传 */
    val annotationFilePath = questionBean?.answerDto?.annotationContent
    if (null != annotationFilePath && !TextUtils.isEmpty(annotationFilePath)) {
      needUploadFileList.add(annotationFilePath)
    }
    val modifyBeans = mutableListOf<UpdateModifyBean>()
    val answerDtoBean: AnswerDtoBean? = questionBean?.answerDto
    // Goes on unless questionId is an empty string.
    if (questionBean?.questionId?.isEmpty() != true) {
      val modifyBean = UpdateModifyBean(
        questionBean?.questionId!!,
        questionBean?.subjectId!!
      )
      LogUtils.d(TAG, "annotationContent--->${answerDtoBean?.annotationContent}")
      // Holds the local path for now; after the file upload, the returned map replaces it by that
      // path as the key.
      modifyBean.annotationUrl = answerDtoBean?.annotationContent
      modifyBean.tagList = questionBean?.tagList
      modifyBeans.add(modifyBean)
    } else {
      return
    }
    if (needUploadFileList.isEmpty()) {
      LogUtils.d(TAG, "没有需要上传的文件---->${modifyBeans.size}")
      uploadStuModify(modifyBeans, listener)
    } else {
      //上传批注文件
      DetailUpdateApiImpl().uploadAnnotationFiles(needUploadFileList,
        object : AbstractOnApiListener<Map<String, String>>() {
          override fun onError(bean: RequestFailBean?) {
            LogUtils.e(TAG, bean?.tipInfo ?: "")
            ToastUtils.showShort("更新线下错题失败")
          }

          override fun onSuccess(data: Map<String, String>?) {
            /* 替换为上传后的批注地址 */
            modifyBeans.forEach { updateModifyBean ->
              data?.get(updateModifyBean.annotationUrl)?.run {
                updateModifyBean.annotationUrl = this
              }
            }
            uploadStuModify(modifyBeans, listener)
          }
        })
    }
  }

  /**
   * 提交修改到服务器
   */
  fun uploadStuModify(
    modifyBeans: MutableList<UpdateModifyBean>,
    listener: AbstractOnApiListener<String>
  ) {
    //本地保存需要做的状态
    val localModifyMap = mutableMapOf<String, UpdateModifyBean>()
    modifyBeans.forEach {
      localModifyMap[it.questionId] = it
    }
    DetailUpdateApiImpl().updateStuModify(modifyBeans, object : AbstractOnApiListener<String>() {
      override fun onError(bean: RequestFailBean?) {
        LogUtils.d(TAG, "error--->${bean?.tipInfo}")
        ToastUtils.showShort("更新线下错题失败")
      }

      override fun onSuccess(data: String?) {
        if (data.isNullOrEmpty()) {
          LogUtils.d(TAG, "服务端更新数据失败，返回数据为空")
        } else {
          val uploadBackBean = Gson().fromJson<UploadUpdateBackBean>(data,
            object : TypeToken<UploadUpdateBackBean>() {}.type)
        }
        listener.onSuccess("")
      }
    })
  }

  /**
   * Closes the dialog kept by the last showAddition call, if any.
   */
  fun dialogDismiss(){
    dialog?.dismiss()
  }
}
