/*
 * Serializable record of text with image, thumbnail and handwriting URLs, all nullable.
 */
package com.xh.gqstu.addition.bean

import java.io.Serializable

data class AdditionBean(
    var content: String?,
    var imgUrl: String?,
    var thumbnailUrl: String?,
    var handwritingUrl: String?
) : Serializable
