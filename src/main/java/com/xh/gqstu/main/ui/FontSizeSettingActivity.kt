/*
 * Lets the student choose the question text size with a slider and a live preview. initData passes
 * the intent extras to the presenter. initUI receives the stored size type and sets the slider.
 * When the presenter holds no question it asks for the sample; otherwise it applies that size to
 * the given question. User moves of the slider go to onTextSizeChanged, showQuestion puts a
 * question into the preview view, and the save button calls saveQuestionViewTextSize.
 */
package com.xh.gqstu.main.ui

import android.widget.Button
import android.widget.SeekBar
import com.xh.android.base.BaseActivity
import com.xh.gqstu.R
import com.xh.gqstu.main.presenter.FontSizeSettingPresenter
import com.xh.questiontype.QTQuestionView
import com.xh.questiontype.bean.QTQuestion

/** Question text size: a slider over sizes 0..4 previews the question (extra KEY_QUESTION_ID, or a sample); save keeps it. */
class FontSizeSettingActivity : BaseActivity(), IFontSizeSettingView {

    /**
     * The cast holds only because initPresenter returns a FontSizeSettingPresenter.
     */
    private val fontPresenter get() = presenter as FontSizeSettingPresenter

    override fun getLayoutResId(): Int = R.layout.activity_font_size_setting

    override fun initPresenter(): FontSizeSettingPresenter = FontSizeSettingPresenter()

    override fun initView() {
        title = "字体设置"
    }

    override fun initListener() {
        findViewById<SeekBar>(R.id.sb_font_size).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress changes made in code, such as initUI setting the stored type, have
                // fromUser false and are not reported back as a new choice.
                if (fromUser) fontPresenter.onTextSizeChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        findViewById<Button>(R.id.btn_font_save).setOnClickListener { fontPresenter.saveQuestionViewTextSize() }
    }

    override fun initData() {
        fontPresenter.init(intent.extras)
    }

    override fun initUI(textSizeType: Int) {
        findViewById<SeekBar>(R.id.sb_font_size).progress = textSizeType
        // With no question from the extras, the sample is fetched; otherwise the stored size is
        // applied to the given question right away so the preview matches the slider.
        if (fontPresenter.qtQuestion == null) {
            fontPresenter.getQuestionExample()
        } else {
            fontPresenter.onTextSizeChanged(textSizeType)
        }
    }

    override fun showQuestion(q: QTQuestion?) {
        findViewById<QTQuestionView>(R.id.qt_font_question).setQuestion(q)
    }
}
