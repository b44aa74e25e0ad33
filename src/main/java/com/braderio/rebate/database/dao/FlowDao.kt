/*
 * Stores Flow rows in flow_table and lets callers either clear the whole table or observe its
 * newest entries.
 */
package com.braderio.rebate.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.braderio.rebate.entity.Flow

/**
 * loadFlow emits at most the 10 rows with the largest insert_time, newest first. Older rows stay
 * in the table until deleteAllFlow clears it.
 */
@Dao
interface FlowDao {
    /**
     * 添加一个flow
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(flow: Flow)

    /**
     * REPLACE: an existing key overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(flows: List<Flow>)

    /**
     * 删除所有flow
     */
    @Query("DELETE FROM flow_table")
    fun deleteAllFlow()

    /**
     * 查询flow
     * 最多查询10个
     */
    @Query("SELECT * FROM flow_table  ORDER BY insert_time DESC LIMIT 10")
    fun loadFlow(): LiveData<List<Flow>>

}
