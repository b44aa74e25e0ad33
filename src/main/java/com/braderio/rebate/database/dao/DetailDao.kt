/*
 * Room-generated access to good_table. Inserts replace any row with the same key, and deletes work
 * either by data_id or by the entity's key. Reads come back as LiveData that re-emits whenever the
 * table changes.
 */
package com.braderio.rebate.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.braderio.rebate.entity.Detail

/**
 * loadById's LiveData holds null when no row has that data_id. If several rows match, it holds
 * only the first one, which is the oldest by insert_time.
 */
@Dao
interface DetailDao {
    /**
     * 添加一个商品
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(detail: Detail)

    /**
     * 添加多个商品
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(detail: List<Detail>)


    /**
     * 查询那些是收藏的item
     */
    @Query(value = "SELECT * FROM good_table ORDER BY insert_time DESC")
    fun loadCollect(): LiveData<List<Detail>>

    /**
     * 根据Id查询该收藏的商品在不在
     */
    @Query(value = "SELECT * FROM good_table WHERE data_id = :data_id ORDER BY insert_time")
    fun loadById(data_id: String): LiveData<Detail>

    /**
     * 删除一个收藏item
     */
    @Query(value = "DELETE FROM good_table WHERE data_id = :data_id")
    fun delete(data_id: String)
    /**
     * 删除一个收藏item
     */
    @Delete
    fun delete(detail: Detail)


}
