/*
 * Immutable tag entry: its code, position index, display name and main type.
 */
package com.xh.gqstu.offline.bean

data class Node(val mainType: Int,
                val tagCode: String,
                val tagCodeIndex: Int,
                val tagName: String)
