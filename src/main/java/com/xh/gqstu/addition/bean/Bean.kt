/*
 * One drawing layer: file path, blackboard and back-side flags, level, type and an optional draft
 * id.
 */
package com.xh.gqstu.addition.bean

class Bean(
    var path: String,             //路径
    var isBlack: Boolean = false,   //是否是黑板模式
    var isBack: Boolean,                  //是否是背面
    var level: Int,                       //图层
    var type: Int = 0,
    var draftId: String? = null
)
