package com.braderio.rebate.database.dao;

import android.arch.b.a.h;
import android.arch.b.b.ac;
import android.arch.b.b.j;
import android.arch.b.b.o;
import android.arch.b.b.w;
import android.arch.b.b.z;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.support.annotation.af;

import com.braderio.rebate.entity.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO implementation for the flow_table.
 */
public class FlowDaoImpl implements FlowDao {
  private final w __db;

  /**
   * Writes one Flow per row; a conflicting row is replaced rather than causing a failure.
   */
  private final j __insertionAdapterOfFlow;

  private final ac __preparedStmtOfDeleteAllFlow;

  public FlowDaoImpl(final w __db) {
    this.__db = __db;
    this.__insertionAdapterOfFlow = new j<Flow>(__db) {
      public String a() {
        // The three placeholders are filled by position: 1 flow_color, 2 flow_name, 3 insert_time.
        // Keep this column list and the binder in the same order.
        return "INSERT OR REPLACE INTO `flow_table`(`flow_color`,`flow_name`,`insert_time`) VALUES (?,?,?)";
      }

      public void a(h stmt, Flow value) {
        if (value.getColor() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getColor());
        }
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        // insert_time is a primitive and never null; it is the column loadFlow sorts on.
        stmt.a(3, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteAllFlow = new ac(__db) {
      public String a() {
        final String _query = "DELETE FROM flow_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<Flow> flows) {
    __db.h();
    try {
      __insertionAdapterOfFlow.a(flows);
      __db.j();
    } finally {
      __db.i();
    }
  }

  @Override
  public void insert(final Flow flow) {
    __db.h();
    try {
      __insertionAdapterOfFlow.a(flow);
      __db.j();
    } finally {
      __db.i();
    }
  }

  /**
   * There is no WHERE clause, so every row of flow_table is removed. The statement is handed back
   * in the finally, so it is returned even if execution throws.
   */
  @Override
  public void deleteAllFlow() {
    final h _stmt = __preparedStmtOfDeleteAllFlow.c();
    __db.h();
    try {
      _stmt.b();
      __db.j();
    } finally {
      __db.i();
      __preparedStmtOfDeleteAllFlow.a(_stmt);
    }
  }

  /**
   * Emits at most 10 rows, newest insert_time first. Older rows stay in the table but are not
   * emitted, and an empty table yields an empty list.
   */
  @Override
  public LiveData<List<Flow>> loadFlow() {
    final String _sql = "SELECT * FROM flow_table  ORDER BY insert_time DESC LIMIT 10";
    final z _statement = z.a(_sql, 0);
    return new ComputableLiveData() {
      private o.Observer _observer;

      @Override
      protected List<Flow> c() {
        // Registered once, on the first computation, and only for flow_table.
        if (_observer == null) {
          _observer = new o.Observer("flow_table") {
            @Override
            public void a(@af Set<String> tables) {
              // Table changed: recompute the live data
              b();
            }
          };
          __db.k().b(_observer);
        }
        final Cursor _cursor = __db.a(_statement);
        try {
          final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("flow_color");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("flow_name");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("insert_time");
          final List<Flow> _result = new ArrayList<Flow>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Flow _item;
            final String _tmpColor;
            _tmpColor = _cursor.getString(_cursorIndexOfColor);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            // Values are passed by position and must follow the Flow constructor order: color,
            // name, time.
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
        _statement.d();
      }
    }.a();
  }
}
