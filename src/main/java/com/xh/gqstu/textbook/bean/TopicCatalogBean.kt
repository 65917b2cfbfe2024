/*
 * Serializable record placing one question by subject, grade, textbook version and optional book
 * and catalog ids; stageId is 2 unless given.
 */
package com.xh.gqstu.textbook.bean

import java.io.Serializable

data class TopicCatalogBean(
    val questionId: String,
    val subjectId: Int,
    val grade: Int,
    val textBookVersion: Int,
    val bookId: String?,
    val catalogId: String?,
    val stageId: Int = 2,
) :Serializable{
    companion object {
        private const val serialVersionUID = -118L
    }
}
