package com.braderio.rebate.util

/** 缓存大小（100 MB） */
const val CACHE_SIZE = 100L * 1024 * 1024

/** 网络缓存目录名 */
const val NETWORK_CACHE_DIR = "network_cache"

/** 数据库名 */
const val DATABASE_NAME = "rebate-db"

/** 连接超时 */
const val CONNECT_TIMEOUT = 10L

/** 读取超时 */
const val READ_TIMEOUT = 10L
