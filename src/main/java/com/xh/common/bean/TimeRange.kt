package com.xh.common.bean

/** The semester window (epoch milliseconds) that clamps every time filter. */
class TimeRange {
    var startTime: Long = 0L
    var endTime: Long = 0L
}
