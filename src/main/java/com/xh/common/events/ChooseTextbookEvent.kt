package com.xh.common.events

/**
 * Posted on EventBus when the textbook/catalog link of questions changed; [isCancel] is true when
 * a link was cancelled (or an addition saved), false when a catalog was linked.
 */
class ChooseTextbookEvent(val isCancel: Boolean)
