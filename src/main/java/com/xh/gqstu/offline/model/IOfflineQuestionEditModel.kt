package com.xh.gqstu.offline.model

import com.xh.common.bean.OfflineQuestionSaveRequest
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.tagsclassifications.ui.dialog.CacheTagBean

/** Records photographed questions in the wrong-question book. */
interface IOfflineQuestionEditModel {
    /** One question from its original and its processed (enhanced) image. */
    fun recordOfflineQuestion(sourcePath: String, enhancedPath: String, it: CacheTagBean, listener: AbstractOnApiListener<String>)

    /** One question from one image. */
    fun recordOfflineQuestion(path: String, it: CacheTagBean, listener: AbstractOnApiListener<String>)

    fun recordOfflineQuestionBatch(list: List<OfflineQuestionSaveRequest>, listener: AbstractOnApiListener<String>)
}
