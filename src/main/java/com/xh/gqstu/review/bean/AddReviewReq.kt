package com.xh.gqstu.review.bean

/** Body of adding one question to the review plan: type 0 online (no condition), 1 offline (condition = its picture URL). */
class AddReviewReq(var type: Int, var condition: String?, var questionId: String?, var subjectId: Int)
