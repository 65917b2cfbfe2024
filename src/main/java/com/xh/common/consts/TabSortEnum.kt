package com.xh.common.consts

/** How the wrong-question book is sorted: custom categories, textbook catalog or knowledge points. */
enum class TabSortEnum {
    TAB_SORT_CUSTOM,
    TAB_SORT_TEXTBOOK,
    TAB_KNOWLEDGE
}
