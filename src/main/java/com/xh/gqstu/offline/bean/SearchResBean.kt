/*
 * Search result wrapping the list of matching question contents.
 */
package com.xh.gqstu.offline.bean

import com.xh.common.databaseapi.table.QuestionContent

data class SearchResBean(val questionInfoResponseList: List<QuestionContent>)
