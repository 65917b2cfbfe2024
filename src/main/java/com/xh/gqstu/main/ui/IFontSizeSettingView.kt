package com.xh.gqstu.main.ui

import com.xh.android.base.BaseView
import com.xh.questiontype.bean.QTQuestion

/** The font-size setting screen (an Activity: the presenter finishes it). */
interface IFontSizeSettingView : BaseView {
    fun initUI(textSizeType: Int)

    fun showQuestion(q: QTQuestion?)
}
