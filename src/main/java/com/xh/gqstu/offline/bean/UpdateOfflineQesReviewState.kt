/*
 * Carries a question id and its last repeat-learning time for a review-state update.
 */
package com.xh.gqstu.offline.bean

data class UpdateOfflineQesReviewState(val questionId: String, val lastRepeatLearnTime: Long)
