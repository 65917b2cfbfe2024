package com.yzyquestion

object CollectVersionUtils {
    /** First collect-record version saved by the new question-type library (replies as QTResultEntity lists). */
    const val NEW_QT_VERSION = 2

    /** Whether a collect record of [version] is shown through a [com.yzyquestion.scene.SceneFactory]. */
    fun supportNewQT(version: Int?): Boolean = version != null && version >= NEW_QT_VERSION
}
