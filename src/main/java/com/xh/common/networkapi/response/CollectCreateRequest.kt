package com.xh.common.networkapi.response

/** Body of category create (subjectId, categoryName) and rename (primaryId, categoryName). */
class CollectCreateRequest(
    var subjectId: Int? = null,
    var categoryName: String? = null,
    var primaryId: String? = null
)
