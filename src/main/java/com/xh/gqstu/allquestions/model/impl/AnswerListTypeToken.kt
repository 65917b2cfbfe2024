package com.xh.gqstu.allquestions.model.impl

import com.google.gson.reflect.TypeToken
import com.xh.common.databaseapi.table.bean.AnswerDtoBean

/**
 * Desc TypeToken 解析数据结构
 */
class AnswerListTypeToken : TypeToken<List<AnswerDtoBean>>() {

}
