package com.xh.common.networkapi

import com.xh.common.manager.UserManager
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.networkapi.request.TextbookCatalogReq
import com.xh.common.networkapi.response.WorkCatalogResponse
import com.xh.common.networkapi.response.WorkFilterResponse

/**
 * Workbook ("专有教材") and textbook-catalog requests. With no student signed in nothing is sent or
 * called. Catalog replies are trees of CatalogNode.
 */
object ClassPracticeApiImpl : BaseBrushApiImpl() {

    const val URL_WORK_CONFIG = "/api/v1/train/users/%s/work/config"
    const val URL_WORK_CATALOG = "/api/v1/train/users/%s/work/catalog"
    const val URL_TEXTBOOK_CATALOG = "/api/v1/textbook/users/%s/catalog/list"
    const val URL_TEXTBOOK_CATALOG_ADD = "/api/v1/textbook/users/%s/catalog/question/add"
    const val URL_TEXTBOOK_CATALOG_CANCEL = "/api/v1/textbook/users/%s/catalog/question/cancel"

    private fun userUrl(template: String): String? =
        UserManager.getInstance().takeIf { it.isNotEmpty }?.let { template.format(it.userId) }

    private fun catalogParams(subjectId: Int, grade: Int, textBookId: Int) = hashMapOf(
        "subjectId" to subjectId.toString(), "grade" to grade.toString(), "textBookId" to textBookId.toString()
    )

    fun getWorkConfig(listener: AbstractOnApiListener<WorkFilterResponse>) {
        userUrl(URL_WORK_CONFIG)?.let { getRequest("SA101018", it, null, listener) }
    }

    /** grade is the school term's id. */
    fun getCatalogList(subjectId: Int, grade: Int, textBookId: Int, listener: AbstractOnApiListener<WorkCatalogResponse>) {
        userUrl(URL_WORK_CATALOG)?.let { getRequest("SA101018", it, catalogParams(subjectId, grade, textBookId), listener) }
    }

    /** The listener's type (TextbookCatalogResponse or TextbookCatalogListResp) decides how the reply is read. */
    fun <T> getTextbookCatalogList(subjectId: Int, gradeId: Int, textbookId: Int, listener: AbstractOnApiListener<T>) {
        userUrl(URL_TEXTBOOK_CATALOG)?.let { getRequest("SA101018", it, catalogParams(subjectId, gradeId, textbookId), listener) }
    }

    /** Links the questions to the catalog; isBlend = online and offline questions together. */
    fun addTextbookCatalogWithQuestion(req: TextbookCatalogReq, listener: AbstractOnApiListener<String>, isBlend: Boolean?) {
        userUrl(URL_TEXTBOOK_CATALOG_ADD)?.let { postRequest("SA101018", blend(it, isBlend), req, listener) }
    }

    fun cancelTextbookCatalogWithQuestion(req: TextbookCatalogReq, listener: AbstractOnApiListener<String>, isBlend: Boolean?) {
        userUrl(URL_TEXTBOOK_CATALOG_CANCEL)?.let { postRequest("SA101018", blend(it, isBlend), req, listener) }
    }

    private fun blend(url: String, isBlend: Boolean?) = "$url?blend=${isBlend == true}"
}
