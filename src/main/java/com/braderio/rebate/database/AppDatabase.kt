/*
 * Declares the Room database that holds the Flow and Detail tables at schema version 5. It gives
 * one DAO per table, and the schema is not exported.
 */
package com.braderio.rebate.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import com.braderio.rebate.database.dao.DetailDao
import com.braderio.rebate.database.dao.FlowDao
import com.braderio.rebate.entity.Detail
import com.braderio.rebate.entity.Flow

/**
 * Data base class
 */
@Database(entities = [Flow::class, Detail::class], version = 5, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of both DAO getters.
     */
    abstract fun flowDao(): FlowDao
    abstract fun detailDao(): DetailDao
}
