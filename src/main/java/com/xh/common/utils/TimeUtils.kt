package com.xh.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    /** Midnight (device time zone) of the day containing [timeMs]. */
    @JvmStatic
    fun getStartOfDay(timeMs: Long): Long = Calendar.getInstance().run {
        timeInMillis = timeMs
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }

    /** e.g. "2024-03-09" for separator "-". */
    @JvmStatic
    fun getYearMonthDayFromDate(date: Date, separator: String): String =
        SimpleDateFormat("yyyy${separator}MM${separator}dd", Locale.getDefault()).format(date)

    /** [start, end]: from midnight [days] - 1 days ago (today counts as one) up to now. */
    @JvmStatic
    fun getCurrentTimeIntervalOfPastDays(days: Int): LongArray {
        val now = System.currentTimeMillis()
        return longArrayOf(getStartOfDay(now) - (days - 1) * DAY_MS, now)
    }

    /** e.g. "03月09日 星期六". */
    @JvmStatic
    fun formatTimeToMonthDateAndWeekDay(timeMs: Long): String =
        SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(Date(timeMs))

    /** e.g. "2024-03-09". */
    @JvmStatic
    fun getYMDTime(timeMs: Long): String = getYearMonthDayFromDate(Date(timeMs), "-")
}
