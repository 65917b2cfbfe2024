package com.xh.gqstu.historywrongquestions.view.impl

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.xh.android.base.BaseActivity
import com.xh.android.base.BaseView
import com.xh.android.base.DefaultPresenter
import com.xh.gqstu.R

/** 便签: the note picture a teacher left on a question (KEY_NOTE_URL). */
class QuestionNoteActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_question_note

    override fun initPresenter() = DefaultPresenter<BaseView>()

    override fun initView() {
        title = "便签"
        Glide.with(this).load(intent.getStringExtra("KEY_NOTE_URL")).into(findViewById<ImageView>(R.id.iv_question_note))
    }
}
