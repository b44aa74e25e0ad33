/*
 * Stores and reads Flow records in the SQLite table flow_table through the Room library. One
 * database handle is shared by an insertion adapter, a reusable delete statement and the query
 * that loadFlow builds. Both insert methods and deleteAllFlow run their write inside a transaction
 * that commits only when the write returns normally. loadFlow returns live data that re-runs its
 * query for the ten newest rows whenever the table is reported changed.
 */
package com.braderio.rebate.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.braderio.rebate.entity.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO implementation for the flow_table.
 */
public class FlowDaoImpl implements FlowDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert. Its bind method fills the three
   * placeholders in the same order as the column list in its SQL, so the two must change together.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFlow;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFlow;

  public FlowDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFlow = new EntityInsertionAdapter<Flow>(__db) {
      public String createQuery() {
        // OR REPLACE means a new row that collides with an existing one on a unique constraint
        // overwrites that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `flow_table`(`flow_color`,`flow_name`,`insert_time`) VALUES (?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, Flow value) {
        // A null color or name is written as SQL NULL and never reaches bindString.
        if (value.getColor() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getColor());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getTime());
      }
    };
    // Holds the DELETE so repeated calls to deleteAllFlow reuse one compiled statement; each
    // caller must acquire it and release it afterwards.
    this.__preparedStmtOfDeleteAllFlow = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM flow_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<Flow> flows) {
    __db.beginTransaction();
    try {
      // Every element of the list goes through the same bound statement. If one throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
      // written.
      __insertionAdapterOfFlow.insert(flows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Flow flow) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFlow.insert(flow);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFlow() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFlow.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement goes back to its holder on both the
      // success path and the failure path.
      __preparedStmtOfDeleteAllFlow.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Flow>> loadFlow() {
    // Newest rows come first and at most ten are returned: with fifteen stored rows, the five
    // oldest by insert_time are left out.
    final String _sql = "SELECT * FROM flow_table  ORDER BY insert_time DESC LIMIT 10";
    // The query has no placeholders, so it is acquired with zero arguments and reused by every
    // recomputation until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData() {
      // Kept in a field because the invalidation tracker holds the observer only weakly; without
      // this reference it could be collected, and table changes would stop refreshing the data.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Flow> compute() {
        // The observer is registered on the first compute only, so later recomputations do not add
        // duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("flow_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Table changed: recompute the live data
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved once, before the loop, and a missing column throws here
          // rather than on each row.
          final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("flow_color");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("flow_name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("insert_time");
          // The row count only sets the initial capacity; an empty table yields an empty list, not
          // null.
          final List<Flow> _result = new ArrayList<Flow>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Flow _item;
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            _item = new Flow(_tmpColor,_tmpName,_tmpTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query once this live data is collected
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
