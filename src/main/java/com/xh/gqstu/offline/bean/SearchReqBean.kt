/*
 * Request payload listing the image URLs to search with.
 */
package com.xh.gqstu.offline.bean

data class SearchReqBean(val imgUrls: List<String>)
