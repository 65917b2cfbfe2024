package com.xh.common.networkapi.request

/** EventBus payload of "EVENT_COLLECT_UPDATE": status 2 = collected, 3 = removed. */
class CollectEventMsg(val categoryId: String?, val questionId: String?, val status: Int)
