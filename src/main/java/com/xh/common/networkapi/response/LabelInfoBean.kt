package com.xh.common.networkapi.response

/** A label group (mastery levels or wrong reasons) with its labels. */
class LabelInfoBean(
    var labelType: Int = 0,
    var required: Int = 0,
    var name: String = "",
    var labelList: MutableList<LabelBean> = mutableListOf()
)
