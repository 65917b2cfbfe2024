package com.xh.gqstu.main.bean

/** Today's review-plan figures: due, already reviewed, newly added. */
data class ReviewStatisitcBean(
    var needReviewCount: Int? = null,
    var reviewedCount: Int? = null,
    var addCount: Int? = null
)
