/*
 * Hands blocks to one process-wide cached thread pool reached through getInstance, which reuses
 * idle threads and creates more as needed.
 */
package com.xh.common.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs background work on a shared worker pool. */
class Task private constructor() {
    private val pool: ExecutorService = Executors.newCachedThreadPool()

    fun executor(block: () -> Unit) {
        pool.execute(block)
    }

    companion object {
        private val instance = Task()

        @JvmStatic
        fun getInstance(): Task = instance
    }
}
