/*
 * Shows the wrong questions of one subject's cloud homeworks and handles the actions on each
 * question. initData loads the homeworks and groups them by month into the homework panel, with
 * every homework selected. loadQuestions then asks the model for the wrong questions of the
 * selected homeworks, and confirming the panel repeats that load. Child clicks in a question row
 * come back through QuestionAdapter to onQuestionAction, which opens lectures, plays listening
 * files, collects or removes questions, or opens the new question, the error report or the note.
 * initView creates the model from the subject id in the intent, and the model must exist before
 * initData or any click uses it.
 */
package com.xh.gqstu.historywrongquestions.view.impl

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chu.adapter.BaseListRecyclerViewAdapter
import com.chu.adapter.viewholder.BaseRecyclerViewHolder
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.android.bean.RequestFailBean
import com.xh.common.ext.shakeClickNoMsg
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.manager.ResourceDownloadManager
import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.QuestionCollectRequest
import com.xh.common.networkapi.request.WrongLabel
import com.xh.common.networkapi.response.CloudHomework
import com.xh.common.networkapi.response.WrongQuestionBean
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.common.wrong.WrongDialogFragment
import com.xh.gqstu.AppRouter
import com.xh.gqstu.R
import com.xh.gqstu.historywrongquestions.model.IHistoryWrongQuestionModel
import com.xh.gqstu.historywrongquestions.model.impl.HistoryWrongQuestionModel
import com.xh.gqstu.main.view.condition.adapter.HistoryCloudHomeworkAdapter
import com.xh.gqstu.questionview.question.HistoryQuestionView
import com.xh.tagsclassifications.ui.dialog.TagDialogFragment
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 历史错题: the wrong questions of the subject's cloud homeworks (all homeworks, or those picked
 * in the homework panel); a question can be collected, reported, its note and lecture viewed.
 */
class HistoryWrongQuestionActivity : BaseActivity() {
    private lateinit var model: IHistoryWrongQuestionModel
    private var subjectId = 0
    private val questionAdapter by lazy { QuestionAdapter(this) }
    private val homeworkAdapter by lazy { HistoryCloudHomeworkAdapter(this) }
    /**
     * Created on the first listening play, reused for later ones, and closed in onStop.
     */
    private var player: AccessoryPlayer? = null
    /**
     * One dialog instance serves every collect, and its submit callback is replaced each time.
     */
    private val tagDialog by lazy { TagDialogFragment() }

    override fun getLayoutResId() = R.layout.activity_history_wrong_question

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = getString(R.string.history_wrong_questions)
        // A missing extra gives subject 0.
        subjectId = intent.getIntExtra("KEY_SUBJECT_ID", 0)
        model = HistoryWrongQuestionModel(subjectId)
        findViewById<RecyclerView>(R.id.rv_history_questions).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = questionAdapter
        }
        findViewById<RecyclerView>(R.id.rv_history_homework).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = homeworkAdapter
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_history_filter).shakeClickNoMsg { showHomeworkPanel(true) }
        // Confirming hides the panel and reloads with the current selection.
        findViewById<View>(R.id.tv_history_homework_ok).shakeClickNoMsg {
            showHomeworkPanel(false)
            loadQuestions()
        }
        // A position with no item is ignored.
        questionAdapter.setOnItemChildViewClickListener { view, position, type, data ->
            val bean = questionAdapter.getItem(position) ?: return@setOnItemChildViewClickListener
            onQuestionAction(view, bean, type, data)
        }
    }

    override fun initData() {
        // Progress stays shown through both requests; loadQuestions hides it when it ends.
        showProgress()
        model.getCloudHomeworks(object : AbstractOnApiListener<List<CloudHomework>>() {
            override fun onSuccess(data: List<CloudHomework>?) {
                homeworkAdapter.setList(groupByMonth(data.orEmpty()))
                homeworkAdapter.notifyDataSetChanged()
                loadQuestions()
            }

            override fun onError(bean: RequestFailBean?) {
                hideProgress()
                httpFailed(bean)
            }
        })
    }

    /** Homeworks newest first, each month led by a title row; all are selected at first. */
    private fun groupByMonth(list: List<CloudHomework>): List<CloudHomework> {
        val format = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val rows = ArrayList<CloudHomework>()
        // Sorting newest first puts a month's homeworks next to each other, so comparing with the
        // last row is enough to start a new month. Two homeworks in one month and one in the month
        // before give title, homework, homework, title, homework.
        list.sortedByDescending { it.commitTime }.forEach { work ->
            work.monthTime = format.format(work.commitTime)
            // Every homework starts selected, so the first load covers all of them.
            work.isChecked = true
            if (rows.lastOrNull()?.monthTime != work.monthTime) {
                // The title row carries no homework id, and loadQuestions skips it through
                // isTitle.
                rows.add(CloudHomework().apply {
                    isTitle = true
                    isChecked = true
                    monthTime = work.monthTime
                    commitTime = work.commitTime
                })
            }
            rows.add(work)
        }
        return rows
    }

    private fun showHomeworkPanel(show: Boolean) {
        findViewById<View>(R.id.layout_history_homework).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun loadQuestions() {
        // Title rows and unchecked homeworks are left out, as are homeworks without an id.
        val ids = homeworkAdapter.list.filter { !it.isTitle && it.isChecked }.mapNotNull { it.homeworkId }
        findViewById<TextView>(R.id.tv_history_filter).text = "选择作业（已选${ids.size}份）"
        // With nothing selected, the list is cleared and the empty view shown without a request.
        if (ids.isEmpty()) {
            hideProgress()
            showQuestions(emptyList())
            return
        }
        showProgress()
        model.getWrongQuestions(ids, object : AbstractOnApiListener<List<WrongQuestionBean>>() {
            override fun onSuccess(data: List<WrongQuestionBean>?) {
                hideProgress()
                showQuestions(data.orEmpty())
            }

            override fun onError(bean: RequestFailBean?) {
                hideProgress()
                httpFailed(bean)
            }
        })
    }

    private fun showQuestions(list: List<WrongQuestionBean>) {
        questionAdapter.setList(list)
        questionAdapter.notifyDataSetChanged()
        findViewById<View>(R.id.tv_history_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onQuestionAction(view: View, bean: WrongQuestionBean, type: Int, data: Any?) {
        // A row without a question id ignores every action.
        val questionId = bean.questionId ?: return
        // type comes from the question view's child clicks. For 3, data is used when it is a
        // WrongQuestionBean, otherwise the row's own bean. For 5, a removal is sent at once, while
        // collecting goes through the tag dialog first.
        when (type) {
            // 微课
            2 -> if (SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()) {
                // Opens the lecture only when the subscription check passes.
                MicroLectureDialogFragment.newInstance(questionId).show(supportFragmentManager)
            }
            // 听力
            3 -> playListening((data as? WrongQuestionBean ?: bean).fileListeningUrl)
            // 收藏 / 取消收藏
            5 -> if (bean.isCollected) updateCollect(bean, collectRequest(bean, 2)) else showCollectDialog(bean)
            // 题目已更新：查看新题
            6 -> AppRouter.nextLookQuestion(this, bean.newQuestionId ?: questionId)
            // 报错
            7 -> WrongDialogFragment.newInstance(questionId).show(supportFragmentManager)
            // 便签
            8 -> bean.note?.let { AppRouter.nextQuestionNote(this, it, questionId) }
        }
    }

    /**
     * collect is 1 to collect and 2 to remove.
     */
    private fun collectRequest(bean: WrongQuestionBean, collect: Int) = QuestionCollectRequest().apply {
        this.collect = collect
        scene = bean.scene
        questionId = bean.questionId
        // The qualified name is needed because inside apply a bare subjectId would be the
        // request's own field.
        subjectId = this@HistoryWrongQuestionActivity.subjectId
        studentId = UserManager.getInstance().longUserId
        questionSystemType = bean.questionSystemType
        questionUserType = bean.questionUserType
        entrance = 1
    }

    /** Collecting asks for mastery, category and wrong reasons first, as in the exam screens. */
    private fun showCollectDialog(bean: WrongQuestionBean) {
        // When setSubjectId gives null the dialog is not shown, but the callback below is still
        // set.
        tagDialog.setSubjectId(subjectId)?.show(supportFragmentManager)
        tagDialog.setSubmitCallBack { tags ->
            tagDialog.dismiss()
            val request = collectRequest(bean, 1)
            request.masteryId = tags.mastery
            // The picked category becomes a one-element list.
            request.categoryIdList = mutableListOf(tags.sortId)
            // Each wrong reason is stamped with the current time; a null reason list stays null.
            request.wrongLabelDto = tags.wrongReasonList?.map { WrongLabel(it, System.currentTimeMillis()) }
            request.repeatLearnJoin = if (tags.isAddReview) 1 else 0
            updateCollect(bean, request)
        }
    }

    private fun updateCollect(bean: WrongQuestionBean, request: QuestionCollectRequest) {
        model.updateCollectQuestionStatus(request, object : AbstractOnApiListener<Long>() {
            override fun onSuccess(data: Long?) {
                // Any request other than collect 2 marks the question collected, so the state
                // follows the request that just succeeded.
                bean.isCollected = request.collect != 2
                showToast(if (bean.isCollected) "题目收藏成功" else "题目取消收藏成功")
                // Redraws only this row, found by its position in the adapter list.
                questionAdapter.notifyItemChanged(questionAdapter.list.indexOf(bean))
            }

            override fun onError(failBean: RequestFailBean?) {
                httpFailed(failBean)
            }
        })
    }

    private fun playListening(url: String?) {
        model.downloadListeningFile(url ?: "", object : ResourceDownloadManager.ResourceDownloadListener {
            override fun showProgress(vararg args: String?) = this@HistoryWrongQuestionActivity.showProgress()

            override fun hideProgress() = this@HistoryWrongQuestionActivity.hideProgress()

            override fun onSuccess(path: String) {
                // The player is made once and kept in the field for later plays.
                val p = player ?: AccessoryPlayer().also { player = it }
                // Each step runs on the previous step's result, so a null anywhere skips the rest
                // of the chain, though playOrPause still runs.
                p.reset()?.initView(this@HistoryWrongQuestionActivity)?.setParams(path)?.show()
                p.playOrPause()
            }

            override fun onError(e: Throwable?) {
                showToast(e?.message ?: "听力下载失败")
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Stops listening playback when the screen is no longer visible.
        player?.closePlayer()
    }

    private class QuestionAdapter(context: Context) : BaseListRecyclerViewAdapter<WrongQuestionBean>(context) {
        override fun getViewHolder(viewType: Int): BaseRecyclerViewHolder<WrongQuestionBean> =
            Holder(HistoryQuestionView(context).apply {
                // Rows take the full width and the height of their own content.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })

        // The base constructor calls initListener, before a constructor property would be set.
        class Holder(view: HistoryQuestionView) : BaseRecyclerViewHolder<WrongQuestionBean>(view) {
            private val view get() = itemView as HistoryQuestionView

            override fun layoutId() = 0

            override fun initListener() {
                // Passes the view's action on as the click type that onQuestionAction switches on.
                view.setOnChildViewClickListener { v, action, data -> onItemChildViewClick(v, action, data) }
            }

            override fun update(data: WrongQuestionBean) {
                view.update(data)
            }
        }
    }
}
