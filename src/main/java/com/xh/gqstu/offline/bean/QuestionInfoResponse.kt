/*
 * Holds the fields of one question as an immutable value with no behavior of its own; being a data
 * class, it gets equals, hashCode, toString, copy and componentN over every constructor property.
 */
package com.xh.gqstu.offline.bean

/**
 * Every property is non-null and has no default, so building one needs a value for each;
 * properties typed Any or List<Any> take any non-null object, so readers must check the runtime
 * type before use.
 */
data class QuestionInfoResponse(
    val answerFiles: List<Any>,
    val audioFileList:Any,
    val checkType: Int,
    val costTime: Int,
    val createUserId: Int,
    val description: String,
    val difficulty: Int,
    val drawingUrl: String,
    val errorRate: Int,
    val explainContent: String,
    val explainContentType: Int,
    val layoutType: Int,
    val lectures: Any,
    val listeningName: String,
    val listeningUrl: String,
    val lockInputType: Int,
    val modifyTime: Long,
    val modifyUserId: Int,
    val newQuestionId: String,
    val nodes: List<Node>,
    val oldQuestionId: Int,
    val parentQuestionId: String,
    val publishStatus: Int,
    val questionId: String,
    val questionIndex: Int,
    val questionSystemType: Int,
    val questionUserType: Int,
    val schoolId: Int,
    val sonQuestionIds: String,
    val source: Int,
    val sourceBookId: String,
    val sourceBookName:Any,
    val sourceCatalogId: String,
    val stemContent: String,
    val stemContentType: Int,
    val subjectId: Int,
    val systemCatalogId:Any,
    val tagCodes:Any,
    val totalScores: Int,
    val verifyStatus: Int
)
