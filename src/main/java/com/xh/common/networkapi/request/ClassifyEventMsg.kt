package com.xh.common.networkapi.request

/** EventBus payload of "EVENT_CLASSIFY_UPDATE": status 3 = category deleted. */
class ClassifyEventMsg(val categoryId: String?, val categoryName: String?, val status: Int)
