package com.xh.gqstu.historywrongquestions.view.impl

import android.webkit.WebView
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.gqstu.R

/** 便签: the note a teacher left on a question, the page or picture at KEY_NOTE_URL. */
class QuestionNoteActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_question_note

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = "便签"
        findViewById<WebView>(R.id.wv_question_note).loadUrl(intent.getStringExtra("KEY_NOTE_URL") ?: "")
    }
}
