package com.braderio.rebate.database;

import android.arch.b.b.o;
import android.arch.b.b.w;
import android.arch.b.b.y;

import com.braderio.rebate.database.dao.DetailDao;
import com.braderio.rebate.database.dao.FlowDao;
import com.braderio.rebate.database.dao.FlowDaoImpl;
import com.braderio.rebate.database.dao.GoodDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Database holding flow_table and good_table. Each DAO is created lazily, once per instance.
 */
public class AppDatabase_Impl extends AppDatabase {
    private volatile FlowDao flowDao;

    private volatile DetailDao goodDao;

    @Override
    protected android.arch.b.a.d_2 b(android.arch.b.b.d_2 configuration) {
        y _openCallback = new y(configuration, new y.a_2(5) {
            @Override
            public void b(android.arch.b.a.c_2 _db) {
                // Column types, NOT NULL flags and primary keys here must match the expectations
                // built in e() exactly, or opening fails with IllegalStateException.
                _db.c("CREATE TABLE IF NOT EXISTS `flow_table` (`flow_color` TEXT NOT NULL, `flow_name` TEXT NOT NULL, `insert_time` INTEGER NOT NULL, PRIMARY KEY(`flow_name`))");
                _db.c("CREATE TABLE IF NOT EXISTS `good_table` (`data_id` TEXT NOT NULL, `img` TEXT, `itemDescription` TEXT, `commissionRate` REAL NOT NULL, `tgUrl` TEXT NOT NULL, `id` INTEGER NOT NULL, `couponShareUrl` TEXT, `title` TEXT, `nick` TEXT, `discount_price` REAL, `volume` INTEGER NOT NULL, `coupon_amount` INTEGER NOT NULL, `small_images` TEXT, `laiyuan_type` INTEGER, `white_image` TEXT, `insert_time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isChecked` INTEGER NOT NULL, `good_detail` TEXT, `reserve_price` REAL, `coupon_price` REAL, `shareImg` TEXT, `centCommission` TEXT, `limitType` INTEGER NOT NULL, `appointment` INTEGER NOT NULL, `start_time` TEXT, `start_date` TEXT, `start_hour` TEXT, `isOpen` INTEGER NOT NULL, `storeSignImg` TEXT, `quanStime` TEXT, `quanEtime` TEXT, PRIMARY KEY(`data_id`))");
                // The same hash string is written here and passed to y below; change both together
                // with the schema.
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e37ed5756ee5c589f9a5bbe1fa609cd9\")");
            }

            @Override
            public void a(android.arch.b.a.c_2 _db) {
                // Drops only the two user tables; room_master_table is kept.
                _db.c("DROP TABLE IF EXISTS `flow_table`");
                _db.c("DROP TABLE IF EXISTS `good_table`");
            }

            @Override
            protected void d(android.arch.b.a.c_2 _db) {
                // Passes the database to each callback in d in list order. The size is read once
                // before the loop.
                if (AppDatabase_Impl.this.d != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.d.size(); _i < _size; _i++) {
                        ((w.b_2) AppDatabase_Impl.this.d.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.b.a.c_2 _db) {
                // The database is stored in b before a(_db) and the callbacks run, so they can
                // already see it.
                AppDatabase_Impl.this.b = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.d != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.d.size(); _i < _size; _i++) {
                        ((w.b_2) AppDatabase_Impl.this.d.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.b.a.c_2 _db) {
                // Expected schema for each column: name, type, NOT NULL flag and primary-key
                // position (1 for the key column, 0 otherwise). Any difference from the table
                // actually in the file aborts with both descriptions in the message.
                final HashMap<String, android.arch.b.b.d.b_2.a_2> _columnsFlowTable = new HashMap<String, android.arch.b.b.d.b_2.a_2>(3);
                _columnsFlowTable.put("flow_color", new android.arch.b.b.d.b_2.a_2("flow_color", "TEXT", true, 0));
                _columnsFlowTable.put("flow_name", new android.arch.b.b.d.b_2.a_2("flow_name", "TEXT", true, 1));
                _columnsFlowTable.put("insert_time", new android.arch.b.b.d.b_2.a_2("insert_time", "INTEGER", true, 0));
                final HashSet<android.arch.b.b.d.b_2.b_3> _foreignKeysFlowTable = new HashSet<android.arch.b.b.d.b_2.b_3>(0);
                final HashSet<android.arch.b.b.d.b_2.d_2> _indicesFlowTable = new HashSet<android.arch.b.b.d.b_2.d_2>(0);
                final android.arch.b.b.d.b_2 _infoFlowTable = new android.arch.b.b.d.b_2("flow_table", _columnsFlowTable, _foreignKeysFlowTable, _indicesFlowTable);
                final android.arch.b.b.d.b_2 _existingFlowTable = android.arch.b.b.d.b_2.a(_db, "flow_table");
                if (! _infoFlowTable.equals(_existingFlowTable)) {
                    throw new IllegalStateException("Migration didn't properly handle flow_table(com.braderio.rebate.entity.Flow).\n"
                            + " Expected:\n" + _infoFlowTable + "\n"
                            + " Found:\n" + _existingFlowTable);
                }
                // 32 is the column count. Keep this map, the puts and the CREATE TABLE in step
                // when a field changes.
                final HashMap<String, android.arch.b.b.d.b_2.a_2> _columnsGoodTable = new HashMap<String, android.arch.b.b.d.b_2.a_2>(32);
                _columnsGoodTable.put("data_id", new android.arch.b.b.d.b_2.a_2("data_id", "TEXT", true, 1));
                _columnsGoodTable.put("img", new android.arch.b.b.d.b_2.a_2("img", "TEXT", false, 0));
                _columnsGoodTable.put("itemDescription", new android.arch.b.b.d.b_2.a_2("itemDescription", "TEXT", false, 0));
                _columnsGoodTable.put("commissionRate", new android.arch.b.b.d.b_2.a_2("commissionRate", "REAL", true, 0));
                _columnsGoodTable.put("tgUrl", new android.arch.b.b.d.b_2.a_2("tgUrl", "TEXT", true, 0));
                _columnsGoodTable.put("id", new android.arch.b.b.d.b_2.a_2("id", "INTEGER", true, 0));
                _columnsGoodTable.put("couponShareUrl", new android.arch.b.b.d.b_2.a_2("couponShareUrl", "TEXT", false, 0));
                _columnsGoodTable.put("title", new android.arch.b.b.d.b_2.a_2("title", "TEXT", false, 0));
                _columnsGoodTable.put("nick", new android.arch.b.b.d.b_2.a_2("nick", "TEXT", false, 0));
                _columnsGoodTable.put("discount_price", new android.arch.b.b.d.b_2.a_2("discount_price", "REAL", false, 0));
                _columnsGoodTable.put("volume", new android.arch.b.b.d.b_2.a_2("volume", "INTEGER", true, 0));
                _columnsGoodTable.put("coupon_amount", new android.arch.b.b.d.b_2.a_2("coupon_amount", "INTEGER", true, 0));
                _columnsGoodTable.put("small_images", new android.arch.b.b.d.b_2.a_2("small_images", "TEXT", false, 0));
                _columnsGoodTable.put("laiyuan_type", new android.arch.b.b.d.b_2.a_2("laiyuan_type", "INTEGER", false, 0));
                _columnsGoodTable.put("white_image", new android.arch.b.b.d.b_2.a_2("white_image", "TEXT", false, 0));
                _columnsGoodTable.put("insert_time", new android.arch.b.b.d.b_2.a_2("insert_time", "INTEGER", true, 0));
                _columnsGoodTable.put("type", new android.arch.b.b.d.b_2.a_2("type", "INTEGER", true, 0));
                _columnsGoodTable.put("isChecked", new android.arch.b.b.d.b_2.a_2("isChecked", "INTEGER", true, 0));
                _columnsGoodTable.put("good_detail", new android.arch.b.b.d.b_2.a_2("good_detail", "TEXT", false, 0));
                _columnsGoodTable.put("reserve_price", new android.arch.b.b.d.b_2.a_2("reserve_price", "REAL", false, 0));
                _columnsGoodTable.put("coupon_price", new android.arch.b.b.d.b_2.a_2("coupon_price", "REAL", false, 0));
                _columnsGoodTable.put("shareImg", new android.arch.b.b.d.b_2.a_2("shareImg", "TEXT", false, 0));
                _columnsGoodTable.put("centCommission", new android.arch.b.b.d.b_2.a_2("centCommission", "TEXT", false, 0));
                _columnsGoodTable.put("limitType", new android.arch.b.b.d.b_2.a_2("limitType", "INTEGER", true, 0));
                _columnsGoodTable.put("appointment", new android.arch.b.b.d.b_2.a_2("appointment", "INTEGER", true, 0));
                _columnsGoodTable.put("start_time", new android.arch.b.b.d.b_2.a_2("start_time", "TEXT", false, 0));
                _columnsGoodTable.put("start_date", new android.arch.b.b.d.b_2.a_2("start_date", "TEXT", false, 0));
                _columnsGoodTable.put("start_hour", new android.arch.b.b.d.b_2.a_2("start_hour", "TEXT", false, 0));
                _columnsGoodTable.put("isOpen", new android.arch.b.b.d.b_2.a_2("isOpen", "INTEGER", true, 0));
                _columnsGoodTable.put("storeSignImg", new android.arch.b.b.d.b_2.a_2("storeSignImg", "TEXT", false, 0));
                _columnsGoodTable.put("quanStime", new android.arch.b.b.d.b_2.a_2("quanStime", "TEXT", false, 0));
                _columnsGoodTable.put("quanEtime", new android.arch.b.b.d.b_2.a_2("quanEtime", "TEXT", false, 0));
                final HashSet<android.arch.b.b.d.b_2.b_3> _foreignKeysGoodTable = new HashSet<android.arch.b.b.d.b_2.b_3>(0);
                final HashSet<android.arch.b.b.d.b_2.d_2> _indicesGoodTable = new HashSet<android.arch.b.b.d.b_2.d_2>(0);
                final android.arch.b.b.d.b_2 _infoGoodTable = new android.arch.b.b.d.b_2("good_table", _columnsGoodTable, _foreignKeysGoodTable, _indicesGoodTable);
                final android.arch.b.b.d.b_2 _existingGoodTable = android.arch.b.b.d.b_2.a(_db, "good_table");
                if (! _infoGoodTable.equals(_existingGoodTable)) {
                    throw new IllegalStateException("Migration didn't properly handle good_table(com.braderio.rebate.entity.Detail).\n"
                            + " Expected:\n" + _infoGoodTable + "\n"
                            + " Found:\n" + _existingGoodTable);
                }
            }
        }, "e37ed5756ee5c589f9a5bbe1fa609cd9", "4edb0ea7999ed58d6652fad1ab3e38a0");
        final android.arch.b.a.d_2.b_2 _sqliteConfig = android.arch.b.a.d_2.b_2.a(configuration.b)
                .a(configuration.c)
                .a(_openCallback)
                .a();
        final android.arch.b.a.d_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected o c() {
        return new o(this, "flow_table","good_table");
    }

    /**
     * Empties both tables between super.h() and super.j(). The finally block always calls
     * super.i() and runs a full WAL checkpoint, even when a delete fails. VACUUM runs only when
     * _db.e() is false.
     */
    @Override
    public void d() {
        super.g();
        final android.arch.b.a.c_2 _db = super.b().b();
        try {
            super.h();
            _db.c("DELETE FROM `flow_table`");
            _db.c("DELETE FROM `good_table`");
            super.j();
        } finally {
            super.i();
            _db.b("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.e()) {
                _db.c("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation. The volatile field together with synchronized(this) yields a
     * single FlowDaoImpl, even under concurrent first calls.
     */
    @Override
    public FlowDao flowDao() {
        if (flowDao != null) {
            return flowDao;
        } else {
            synchronized(this) {
                if(flowDao == null) {
                    flowDao = new FlowDaoImpl(this);
                }
                return flowDao;
            }
        }
    }

    /**
     * Same pattern: goodDao holds the DetailDao, built as a GoodDaoImpl.
     */
    @Override
    public DetailDao detailDao() {
        if (goodDao != null) {
            return goodDao;
        } else {
            synchronized(this) {
                if(goodDao == null) {
                    goodDao = new GoodDaoImpl(this);
                }
                return goodDao;
            }
        }
    }
}
