package com.xh.common.util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * In-memory hand-off of data too large for an Intent: the sender stores it under a generated key
 * and passes the key; the receiver reads it and removes it when done.
 */
class CacheHelper private constructor() {
    private val nextKey = AtomicLong(System.currentTimeMillis())
    private val memory = ConcurrentHashMap<Long, Any>()

    fun generateKey(): Long = nextKey.incrementAndGet()

    fun addDataToMemory(key: Long, data: Any) {
        memory[key] = data
    }

    fun getDataFromMemCache(key: Long): Any? = memory[key]

    fun removeDataFromMemory(key: Long) {
        memory.remove(key)
    }

    companion object {
        private val instance = CacheHelper()

        @JvmStatic
        fun getInstance(): CacheHelper = instance
    }
}
