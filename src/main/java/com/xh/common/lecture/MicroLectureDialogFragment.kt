/*
 * A dialog that reads a question id from its arguments, asks the common API for that question's
 * micro-lectures in initData, and lists only the ones that have a URL. Each list entry is a
 * TextView built from common_lecture_item; tapping it plays that lecture, and the first one starts
 * by itself once the list is shown. One TextView serves as the status line for loading, empty and
 * error text, and it is hidden while a lecture plays. Playback stops when the view is destroyed.
 */
package com.xh.common.lecture

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import com.xh.android.base.BaseDialogFragment
import com.xh.android.bean.RequestFailBean
import com.xh.common.R
import com.xh.common.networkapi.NetworkApiFactoryImpl
import com.xh.common.networkapi.listener.AbstractOnApiListener

/**
 * The micro-lectures (short video or audio lessons) of one question: their titles in a list, the
 * tapped one (at first the first one) played in a VideoView.
 */
class MicroLectureDialogFragment : BaseDialogFragment() {

    companion object {
        private const val KEY_QUESTION_ID = "questionId"

        @JvmStatic
        fun newInstance(questionId: String?): MicroLectureDialogFragment = MicroLectureDialogFragment().apply {
            arguments = Bundle().apply { putString(KEY_QUESTION_ID, questionId) }
        }
    }

    /**
     * Only lectures with a URL, in list order; play uses the same index for this list and for the
     * list's child views.
     */
    private var lectures: List<MicroLectureBean> = emptyList()
    private lateinit var videoView: VideoView
    private lateinit var listView: LinearLayout
    private lateinit var messageView: TextView

    override fun getLayoutId(): Int = R.layout.common_lecture_dialog

    override fun onStart() {
        super.onStart()
        // Widens the window to full width once the dialog exists; the height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initView() {
        videoView = rootView.findViewById(R.id.common_lecture_video)
        listView = rootView.findViewById(R.id.common_lecture_list)
        messageView = rootView.findViewById(R.id.common_lecture_message)
        // Anchored to the video view so the play and seek controls appear over the video.
        videoView.setMediaController(MediaController(context).also { it.setAnchorView(videoView) })
        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog.
        videoView.setOnErrorListener { _, _, _ ->
            showMessage("微课播放失败")
            true
        }
        rootView.findViewById<View>(R.id.common_lecture_close).setOnClickListener { dismissDialog() }
    }

    override fun initData() {
        val questionId = arguments?.getString(KEY_QUESTION_ID)
        // A missing or empty id shows the empty text and sends no request.
        if (questionId.isNullOrEmpty()) {
            showMessage("暂无微课")
            return
        }
        showMessage("微课加载中…")
        NetworkApiFactoryImpl.getInstance().commonApi.getMicroLectures(questionId, object : AbstractOnApiListener<List<MicroLectureBean>>() {
            override fun onSuccess(data: List<MicroLectureBean>?) {
                // The reply can arrive after the view is gone, and it is ignored then.
                if (view == null) return
                // Lectures without a URL are dropped here, so every entry play receives has a URL
                // to parse.
                showLectures(data.orEmpty().filter { !it.url.isNullOrEmpty() })
            }

            override fun onError(bean: RequestFailBean?) {
                if (view == null) return
                // The server's tip text is preferred; a missing or empty tip falls back to a fixed
                // message.
                showMessage(bean?.tipInfo.takeUnless { it.isNullOrEmpty() } ?: "微课获取失败")
            }
        })
    }

    private fun showLectures(list: List<MicroLectureBean>) {
        lectures = list
        // Old items are cleared first, so a repeated call does not stack duplicates.
        listView.removeAllViews()
        if (list.isEmpty()) {
            showMessage("暂无微课")
            return
        }
        showMessage(null)
        list.forEachIndexed { index, lecture ->
            val item = LayoutInflater.from(context).inflate(R.layout.common_lecture_item, listView, false) as TextView
            // An untitled lecture gets a 1-based label: the item at index 2 shows the prefix
            // followed by 3.
            item.text = lecture.title.takeUnless { it.isNullOrEmpty() } ?: "微课${index + 1}"
            item.setOnClickListener { play(index) }
            listView.addView(item)
        }
        play(0)
    }

    private fun play(index: Int) {
        // Only the tapped item is marked selected, so its selected-state styling highlights it.
        for (i in 0 until listView.childCount) listView.getChildAt(i).isSelected = i == index
        showMessage(null)
        videoView.visibility = View.VISIBLE
        // Setting a new URI replaces whatever was playing before.
        videoView.setVideoURI(Uri.parse(lectures[index].url))
        videoView.start()
    }

    private fun showMessage(text: String?) {
        messageView.text = text
        // Null hides the status line, while any string, even an empty one, shows it.
        messageView.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        // Stops playback before the views are torn down, so audio does not go on after the dialog
        // closes.
        videoView.stopPlayback()
        super.onDestroyView()
    }
}
