package com.xh.gqstu.review.bean

/** One question of a batch added to the review plan; fields as in [AddReviewReq]. */
class JoinRepeatLearnRequest(var type: Int, var condition: String?, var questionId: String?, var subjectId: Int)
