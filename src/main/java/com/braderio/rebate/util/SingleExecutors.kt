/*
 * Holds one shared AppExecutors instance, created when the companion loads and returned by
 * executors().
 */
package com.braderio.rebate.util

import com.braderio.util.AppExecutors

class SingleExecutors private constructor() : AppExecutors() {

    companion object {
        private val executor: SingleExecutors = SingleExecutors()
        fun executors(): AppExecutors {
            return executor
        }
    }
}
