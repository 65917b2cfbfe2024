/*
 * Shows one question, by id, in a refreshable list screen. Refresh requests and item child clicks
 * go to LookQuestionPresenter, and a player and error reporting go back through ILookQuestionView.
 * initView reads the id from the launching intent and gives it to the presenter. Adapter child
 * clicks carry an action code: 2 opens a micro-lecture dialog if the subscription check passes,
 * and 3 passes a listening URL to the presenter. showPlayer, stopPlayer and isPlayerPlaying share
 * one AccessoryPlayer, which is created lazily, reused across calls and closed in onStop.
 */
package com.xh.gqstu.questionview.look

import androidx.recyclerview.widget.LinearLayoutManager
import com.chu.adapter.IListAdapter
import com.xh.android.bean.RequestFailBean
import com.xh.android.refresh.BaseRefreshRecyclerListActivity
import com.xh.android.utils.StatusBarCompat
import com.xh.android.utils.ToastUtils
import com.xh.android.utils.Utils
import com.xh.common.bean.QuestionBean
import com.xh.common.lecture.MicroLectureDialogFragment
import com.xh.common.utils.ResourceUtils
import com.xh.common.utils.SubscribeStatusUtil
import com.xh.common.widget.AccessoryPlayer
import com.xh.gqstu.R
import com.xh.gqstu.questionview.look.adapter.LookQuestionAdapter
import com.xh.gqstu.questionview.look.presenter.LookQuestionPresenter

class LookQuestionActivity : BaseRefreshRecyclerListActivity<ILookQuestionView, LookQuestionPresenter, QuestionBean>(), ILookQuestionView {

    /**
     * Set by createAdapter. initListener reaches it with ?., so the click listener is attached
     * only if createAdapter has already run.
     */
    var listAdapter: LookQuestionAdapter? = null

    override fun initPresenter(): LookQuestionPresenter {
        return LookQuestionPresenter()
    }

    override fun createAdapter(): IListAdapter<QuestionBean> {
        listAdapter = LookQuestionAdapter(context)
        return listAdapter!!
    }

    override fun initView() {
        super.initView()
        refreshController.registerAdapterLoadMore(LookQuestionAdapter::class.java, false)
        StatusBarCompat.compat(this, ResourceUtils.getColor(resources, R.color.color_white))
        title = "查看题目"
        refreshController.contentView.layoutManager = LinearLayoutManager(context)
        // The !! on the next line throws if the intent has no KEY_QUESTION_ID extra, so the screen
        // must be started with it.
        val questionId = intent.extras?.getString("KEY_QUESTION_ID")
        (presenter as LookQuestionPresenter).questionId = questionId!!
    }

    override fun initListener() {
        super.initListener()
        setOnRefreshPageListener {
            (presenter as LookQuestionPresenter).onRefresh(it)
        }

        // The third lambda argument is the action code. If the adapter or the item at that
        // position is null, the click is ignored.
        listAdapter?.setOnItemChildViewClickListener { view, position, postion2, any ->
            val item = listAdapter?.getItem(position) ?: return@setOnItemChildViewClickListener

            // 2: micro-lecture click, 3: listening file click
            when (postion2) {
                2 -> {
                    if(SubscribeStatusUtil.checkedStatusIsSubscribedWithShowToast()){
                        MicroLectureDialogFragment.newInstance(item.questionId)
                            .show(supportFragmentManager)
                    }
                }
                3 -> {
                    // Only the first entry of qtQuestionList is read. A null anywhere in the chain
                    // gives a null URL, which is still passed to the presenter.
                    val listeningUrl =
                        item.qtQuestionList?.get(0)?.qtQuestionEntity?.questionContent?.fileListeningUrl
                    (presenter as LookQuestionPresenter).onListeningClick(listeningUrl)
                }
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_look_question
    //--------------------------------------------播放器-------------------------------------
    private var mPlayer: AccessoryPlayer? = null

    override fun showPlayer(localPath: String) {
        // One player is kept and reused. reset clears the earlier file before initView, setParams
        // and show load the new localPath, and playOrPause is then called on it.
        if (mPlayer == null)
            mPlayer = AccessoryPlayer()
        mPlayer?.reset()?.initView(context)?.setParams(localPath)?.show()
        mPlayer?.playOrPause()
    }

    override fun isPlayerPlaying() = mPlayer != null && mPlayer!!.isPlaying

    override fun stopPlayer() {
        mPlayer?.stop()
    }

    /**
     * Playback is closed whenever the screen stops. mPlayer is kept, so a later showPlayer reuses
     * it after reset.
     */
    override fun onStop() {
        super.onStop()
        mPlayer?.closePlayer()
    }

    /**
     * A non-empty message is toasted and becomes the refresh error. Otherwise the error text comes
     * from failBean through Utils.getHttpFailedMsg, and httpFailed handles the bean with no toast
     * here.
     */
    override fun onError(failBean: RequestFailBean?, message: String?) {
        if (!message.isNullOrEmpty()) {
            ToastUtils.showShort(message)
            refreshError(Throwable(message))
        } else {
            refreshError(Throwable(Utils.getHttpFailedMsg(failBean)))
            httpFailed(failBean)
        }
    }

}
