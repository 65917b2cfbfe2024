package com.xh.storageclient

object ExamBookManager {
    /**
     * Stem of an exam question as shown. Stems arrive from the backend as they are; this app's own
     * backend sends them as plain text, so the input is returned unchanged.
     */
    @JvmStatic
    fun decrypt(content: String?): String? = content
}
