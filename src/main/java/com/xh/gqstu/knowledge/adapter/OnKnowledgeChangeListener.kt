/*
 * Reports a chosen knowledge node with its tagCode path, or an unmatched id.
 */
package com.xh.gqstu.knowledge.adapter

import com.xh.common.bean.KnowledgeBean

interface OnKnowledgeChangeListener {
    fun onKnowledgeChange(bean: KnowledgeBean, tagCodes: MutableList<String>?, isClick: Boolean)

    fun onWithoutKnowledge()
}
