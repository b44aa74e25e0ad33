/*
 * Builds the app's one Room database on first use and shares it through a lazily created,
 * lock-guarded single instance.
 */
package com.braderio.rebate.database

import android.arch.persistence.room.Room
import com.braderio.rebate.business.main.App

/**
 * 数据库管理工具类
 */
class DbHelper {
    val appDataBase: AppDatabase
    /**
     * App.appContext must already be set before the first getInstance call, or the !! throws.
     */
    constructor(){
        //初始化数据库
        val context = App.appContext!!
        // A version bump without a migration drops and recreates the tables, so stored rows are
        // lost.
        appDataBase = Room.databaseBuilder<AppDatabase>(
                context.applicationContext,
                AppDatabase::class.java, "rebate-db")
                .fallbackToDestructiveMigration()
                .build()
    }

    companion object {
        @Volatile private var INSTANCE: DbHelper? = null

        fun getInstance(): DbHelper {
            if (INSTANCE == null) {
                synchronized(DbHelper::class) {
                    if (INSTANCE == null) {
                        INSTANCE = DbHelper()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
