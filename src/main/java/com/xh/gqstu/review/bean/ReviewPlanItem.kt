package com.xh.gqstu.review.bean

/** A question in the review plan, as the review-list request returns it. */
class ReviewPlanItem {
    /** 0 online, 1 offline (photographed). */
    var type: Int = 0
    /** The picture URL of an offline question. */
    var condition: String? = null
    var questionId: String? = null
    var subjectId: Int = 0
    var addTime: Long = 0
    /** When the question is due for review. */
    var nextTime: Long = 0
    /** 0 while due; set when the review is done. */
    var reviewed: Int = 0
    var reviewTime: Long = 0

    /** The stem text of an online question, filled from the local question cache. */
    @Transient
    var stemText: String? = null
}
