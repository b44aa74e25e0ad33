package com.braderio.rebate.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A search history label, a row of flow_table. A new label takes the current time.
 */
@Entity(tableName = "flow_table")
class Flow(
        @ColumnInfo(name = "flow_color") var color: String,
        @PrimaryKey @ColumnInfo(name = "flow_name") var name: String,
        @ColumnInfo(name = "insert_time") var time: Long = System.currentTimeMillis()
)
