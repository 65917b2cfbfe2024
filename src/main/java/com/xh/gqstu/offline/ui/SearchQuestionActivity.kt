/*
 * Shows the result of recognizing a photographed question. The image path comes from the intent
 * extra and goes to the view model, while a waiting dialog is shown. The recognized questions fill
 * a ViewPager2 whose pages are linked to numbered tabs. LiveData observers dismiss the dialog,
 * switch between the topic area and the empty view, and react to adding the question to the book.
 * Both retake buttons finish this screen, open the clipping camera and, when it completes, start a
 * new instance of this activity with the new image path.
 */
package com.xh.gqstu.offline.ui

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.xh.common.base.BaseVmActivity
import com.xh.common.util.ToastUtils
import com.xh.gqstu.R
import com.xh.gqstu.main.bean.RefreshSubject
import com.xh.gqstu.offline.adapter.SearchQuestionAdapter
import com.xh.gqstu.offline.dialogfragment.RecognizingDialog
import com.xh.gqstu.offline.util.PPListenerImpl
import com.xh.gqstu.offline.viewmodel.SearchQuestionViewModel
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.ext.onClick

import org.greenrobot.eventbus.EventBus

/**
 * desc:    搜题结果 页面
 */
class SearchQuestionActivity : BaseVmActivity<SearchQuestionViewModel>() {
    companion object {
        /**
         * Intent extra key for the local image path; it is read in initView and written by both
         * retake listeners.
         */
        val PATH = "PATH"
    }

    val ivExit: ImageView by lazy { findViewById(com.paints.R.id.iv_exit) }

    val tabLayout: TabLayout by lazy { findViewById(R.id.tab_layout) }

    val llTopic: LinearLayout by lazy { findViewById(R.id.ll_topic) }

    val tvSearchOnePage: TextView by lazy { findViewById(R.id.tv_search_one_page) }

    val btnAddBook: TextView by lazy { findViewById(R.id.btn_add_book) }

    val tvRetake: TextView by lazy { findViewById(R.id.tv_retake) }

    val flEmpty: FrameLayout by lazy { findViewById(R.id.fl_empty) }

    val viewPager2: ViewPager2 by lazy { findViewById(R.id.viewpager2) }

    //搜题等待弹窗
    val dialog: RecognizingDialog by lazy {
        RecognizingDialog()
    }
    val searchQuestionAdapter: SearchQuestionAdapter by lazy {
        SearchQuestionAdapter()
    }

    override fun initView() {
        super.initView()
        // A missing extra falls back to an empty string instead of null before recognition starts.
        val path = intent.getStringExtra(PATH) ?: ""
        mViewModel.recognizeQuestion(path)
        // The dialog stays up until either the tabSuccess or the recognizeError observer dismisses
        // it.
        dialog.show(supportFragmentManager)
        //配置viewpager
        viewPager2.run {
            adapter = searchQuestionAdapter
        }
    }

    override fun initListener() {
        super.initListener()
        ivExit.onClick { finish() }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tags are set by the mediator below, so a tab without a tag is ignored. With
                // currentPos 3, selecting the second tab passes 3 + 1 = 4 to setPosQues.
                if (tab?.tag != null) {
                    mViewModel.setPosQues(tab.tag as Int)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The mediator makes one tab per adapter page and labels it from 1, so position 0 shows
        // "1".
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            tab.tag = mViewModel.currentPos + position
            tab.customView = setCustomView((position + 1).toString())
        }.attach()

        //搜索一页
        tvSearchOnePage.onClick {
            // This screen is finished before the camera opens, so a new result appears as a fresh
            // activity instead of returning here.
            finish()
            PhotoPlus.openCameraOnlyClip(
                this@SearchQuestionActivity,
                listener = object : PPListenerImpl() {
                    override fun onComplete(imgLocalPath: String?, extra: Any?) {
                        super.onComplete(imgLocalPath, extra)
                        val intent1 =
                            Intent(this@SearchQuestionActivity, SearchQuestionActivity::class.java)
                        intent1.putExtra(SearchQuestionActivity.PATH, imgLocalPath)
                        startActivity(intent1)
                    }
                },
                source = "错题本拍照搜题左下重新拍"
            )
        }
        //添加错题本
        btnAddBook.onClick {
            mViewModel.collectionOperation()
        }
        //快速重拍
        tvRetake.onClick {
            finish()
            PhotoPlus.openCameraOnlyClip(
                this@SearchQuestionActivity,
                listener = object : PPListenerImpl() {
                    override fun onComplete(imgLocalPath: String?, extra: Any?) {
                        super.onComplete(imgLocalPath, extra)
                        val intent1 =
                            Intent(this@SearchQuestionActivity, SearchQuestionActivity::class.java)
                        intent1.putExtra(SearchQuestionActivity.PATH, imgLocalPath)
                        startActivity(intent1)
                    }
                },
                source = "错题本拍照搜题结果页重新拍"
            )
        }

        mViewModel.tabSuccess.observe(this) {
            dialog.dismiss()
            llTopic.visibility = View.VISIBLE
            // Only a value of exactly zero hides the topic area and shows the empty view; null or
            // any other count keeps the topic area visible.
            if (it != null && it == 0) {
                llTopic.visibility = View.GONE
                flEmpty.visibility = View.VISIBLE
            }
        }

        mViewModel.quesLiveData.observe(this) {
            // Adapter data is replaced with a mutable copy. Only a non-empty list jumps to the
            // first page and shows the success toast, but every update shows the topic area and
            // hides the empty view.
            searchQuestionAdapter.setNewInstance(it.toMutableList())
            if (it.size > 0) {
                viewPager2.currentItem = 0
                ToastUtils.showShort("搜题成功")
            }
            llTopic.visibility = View.VISIBLE
            flEmpty.visibility = View.GONE
        }
        mViewModel.recognizeError.observe(this) {
            dialog.dismiss()
            ToastUtils.showShort(it)
        }
        // On success the screen closes, RefreshSubject is posted so subscribers can reload, and
        // the returned message is shown.
        mViewModel.joinSuccess.observe(this) {
            finish()
            EventBus.getDefault().post(RefreshSubject())
            ToastUtils.showShort(it)
        }
    }

    /**
     * Inflates the tab layout with no parent and sets its label, giving each tab its own view.
     */
    private fun setCustomView(name: String): View {
        val customView = View.inflate(this, R.layout.tab_question, null)
        customView.findViewById<TextView>(R.id.tv_tab).text = name
        return customView
    }

    @LayoutRes
    override fun getLayoutResId(): Int {
        return R.layout.activity_search_question
    }
}
