/*
 * Sends every log call to each registered listener, then to LogUtils, in that order. The warn and
 * error overloads that take a Throwable also pass "tag:msg" and the throwable to the optional
 * exceptionHandler. The listener set and the handler are shared mutable state on this singleton.
 * saveAppErrorLog adds the build display string, logs the result as a warning and uploads it
 * through LogManager. printList joins a collection with commas and logs it in size-bounded chunks.
 */
package com.xh.photoplus.log

import android.os.Build

import com.xh.logutils.LogManager
import com.xh.photoplus.error.ExceptionHandler
import com.xh.xhcore.common.http.strategy.LogUtils

object PPLog {

    /**
     * A HashSet, so a listener equal to one already added is not added twice, and listeners are
     * not called in insertion order.
     */
    val listeners = hashSetOf<LogListener>()

    /**
     * While null, throwable-bearing calls reach only the listeners and LogUtils.
     */
    var exceptionHandler: ExceptionHandler? = null

    interface LogListener {

        fun v(tag: String, msg: String)
        fun d(tag: String, msg: String)
        fun i(tag: String, msg: String)
        fun w(tag: String, msg: String)
        fun w(tag: String, msg: String, tr: Throwable)
        fun e(tag: String, msg: String)
        fun e(tag: String, msg: String, tr: Throwable)
    }

    @JvmStatic
    fun v(tag: String, msg: String) {
        listeners.forEach { it.v(tag, msg) }
        LogUtils.v(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        listeners.forEach { it.d(tag, msg) }
        LogUtils.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        listeners.forEach { it.i(tag, msg) }
        LogUtils.i(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        listeners.forEach { it.w(tag, msg) }
        LogUtils.w(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String, tr: Throwable) {
        listeners.forEach { it.w(tag, msg, tr) }
        LogUtils.w(tag, msg, tr)
        // The handler gets tag and message joined by a colon, e.g. "[PP]::Http" and "timeout" give
        // "[PP]::Http:timeout".
        exceptionHandler?.handleException(tag + ":" + msg, tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        listeners.forEach { it.e(tag, msg) }
        LogUtils.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable) {
        listeners.forEach { it.e(tag, msg, tr) }
        LogUtils.e(tag, msg, tr)
        exceptionHandler?.handleException(tag + ":" + msg, tr)
    }

    @JvmStatic
    fun saveAppErrorLog(errorMsg: String) {
        val builder = StringBuilder()

        builder.append("当前系统版本: " + Build.DISPLAY + "\n")
        builder.append(errorMsg)
        val errorLog = builder.toString()
        // Goes through the two-argument w, so exceptionHandler is not called here.
        w(PPTag.TAG_ERROR, errorLog)
        LogManager.getInstance().uploadLog(builder.toString())
    }

    @JvmStatic
    fun printList(tag: String, tip: String, list: Collection<Any>) {
        // An empty collection yields only this line, because the loop and the final flush then
        // have nothing to emit.
        if (list.isEmpty()) {
            d(tag, "$tip : $tip is empty")
        }
        val builder = StringBuilder()
        // Log in chunks so a single line does not grow past ~1024 characters
        list.forEach {
            builder.append(it)
            builder.append(",")
            // A chunk is flushed only after the element that pushes it past 1024, so it can be
            // longer. For example, with 4-character items ("abc,"), the flush happens after 257
            // items at length 1028.
            if (builder.length > 1024) {
                d(tag, "$tip : $builder")
                builder.clear()
            }
        }

        // Emits the remaining chunk, which still ends with a trailing comma.
        if (builder.isNotEmpty()) {
            d(tag, "$tip : $builder")
        }
    }
}
