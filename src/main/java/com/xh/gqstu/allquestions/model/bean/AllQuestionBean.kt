/*
 * Serializable holder that pairs a collected-question bean with an offline question; both start
 * null.
 */
package com.xh.gqstu.allquestions.model.bean

import com.xh.common.databaseapi.table.OffLineQuestion
import com.xh.gqstu.collectedquestions.model.bean.CollectedQuestionBean
import java.io.Serializable

/**
 * Desc 数据实体类
 */
class AllQuestionBean : Serializable {

    var collectedQuestionBean: CollectedQuestionBean? = null
    var offlineQuestion: OffLineQuestion? = null


}
