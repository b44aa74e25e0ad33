/*
 * Implements the app's Room database over two tables, flow_table and good_table. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops, validates and opens the schema at version
 * 5, and hands the result to the configured SQLite helper factory. onOpen stores the database and
 * starts invalidation tracking. flowDao and detailDao each build one DAO object lazily, and
 * clearAllTables empties both tables in a transaction before checkpointing and vacuuming the file.
 */
package com.braderio.rebate.database;

import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.braderio.rebate.database.dao.DetailDao;
import com.braderio.rebate.database.dao.FlowDao;
import com.braderio.rebate.database.dao.FlowDaoImpl;
import com.braderio.rebate.database.dao.GoodDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile lets the unlocked null check in flowDao see a DAO that another thread has fully
     * built.
     */
    private volatile FlowDao flowDao;

    /**
     * Holds the GoodDaoImpl returned by detailDao, which is built lazily in the same way as
     * flowDao.
     */
    private volatile DetailDao goodDao;

    @Override
    protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
        // The 5 is the schema version that RoomOpenHelper compares with the file's version when
        // choosing between creating, migrating and plainly opening. The two strings passed after
        // the delegate are checked against the row stored in room_master_table when the file
        // opens, so a changed schema needs new strings and a new version.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Column types, NOT NULL flags and primary keys here must match the expectations
                // built in validateMigration() exactly, or opening fails with IllegalStateException.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `flow_table` (`flow_color` TEXT NOT NULL, `flow_name` TEXT NOT NULL, `insert_time` INTEGER NOT NULL, PRIMARY KEY(`flow_name`))");
                // The PRIMARY KEY clauses make flow_name and data_id unique, so a second row with
                // the same key conflicts.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `good_table` (`data_id` TEXT NOT NULL, `img` TEXT, `itemDescription` TEXT, `commissionRate` REAL NOT NULL, `tgUrl` TEXT NOT NULL, `id` INTEGER NOT NULL, `couponShareUrl` TEXT, `title` TEXT, `nick` TEXT, `discount_price` REAL, `volume` INTEGER NOT NULL, `coupon_amount` INTEGER NOT NULL, `small_images` TEXT, `laiyuan_type` INTEGER, `white_image` TEXT, `insert_time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isChecked` INTEGER NOT NULL, `good_detail` TEXT, `reserve_price` REAL, `coupon_price` REAL, `shareImg` TEXT, `centCommission` TEXT, `limitType` INTEGER NOT NULL, `appointment` INTEGER NOT NULL, `start_time` TEXT, `start_date` TEXT, `start_hour` TEXT, `isOpen` INTEGER NOT NULL, `storeSignImg` TEXT, `quanStime` TEXT, `quanEtime` TEXT, PRIMARY KEY(`data_id`))");
                // The same hash string is written here and passed to RoomOpenHelper below; change both together
                // with the schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 keeps room_master_table at one row, because INSERT OR REPLACE
                // overwrites that row each time the tables are created.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e37ed5756ee5c589f9a5bbe1fa609cd9\")");
            }

            @Override
            public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // room_master_table is left in place here; when the schema is rebuilt,
                // createAllTables then rewrites its row through INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `flow_table`");
                _db.execSQL("DROP TABLE IF EXISTS `good_table`");
            }

            // RoomOpenHelper calls this only when the file is newly created, right after
            // createAllTables, and not on later opens.
            @Override
            protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Passes the database to each callback in mCallbacks in list order. The size is read once
                // before the loop.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // The database is stored in mDatabase before internalInitInvalidationTracker(_db) and the callbacks run, so they can
                // already see it.
                AppDatabase_Impl.this.mDatabase = _db;
                // This prepares the open database for the InvalidationTracker built in
                // createInvalidationTracker.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // RoomOpenHelper runs this after it applies migrations, to check the resulting tables
            // against the schema declared here.
            @Override
            protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsFlowTable = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
                // Column arguments are name, SQLite type, NOT NULL flag and primary-key position;
                // flow_name has position 1 as the only key column, and the other columns have 0.
                _columnsFlowTable.put("flow_color", new android.arch.persistence.room.util.TableInfo.Column("flow_color", "TEXT", true, 0));
                _columnsFlowTable.put("flow_name", new android.arch.persistence.room.util.TableInfo.Column("flow_name", "TEXT", true, 1));
                _columnsFlowTable.put("insert_time", new android.arch.persistence.room.util.TableInfo.Column("insert_time", "INTEGER", true, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysFlowTable = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesFlowTable = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
                final android.arch.persistence.room.util.TableInfo _infoFlowTable = new android.arch.persistence.room.util.TableInfo("flow_table", _columnsFlowTable, _foreignKeysFlowTable, _indicesFlowTable);
                // TableInfo.read builds the same description from the live file, and equals
                // compares the two; any difference, such as a column that lost NOT NULL, throws.
                final android.arch.persistence.room.util.TableInfo _existingFlowTable = android.arch.persistence.room.util.TableInfo.read(_db, "flow_table");
                if (! _infoFlowTable.equals(_existingFlowTable)) {
                    throw new IllegalStateException("Migration didn't properly handle flow_table(com.braderio.rebate.entity.Flow).\n"
                            + " Expected:\n" + _infoFlowTable + "\n"
                            + " Found:\n" + _existingFlowTable);
                }
                // The capacity of 32 matches the 32 columns put below.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsGoodTable = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(32);
                // data_id is TEXT NOT NULL with position 1, matching PRIMARY KEY(`data_id`) in
                // createAllTables.
                _columnsGoodTable.put("data_id", new android.arch.persistence.room.util.TableInfo.Column("data_id", "TEXT", true, 1));
                _columnsGoodTable.put("img", new android.arch.persistence.room.util.TableInfo.Column("img", "TEXT", false, 0));
                _columnsGoodTable.put("itemDescription", new android.arch.persistence.room.util.TableInfo.Column("itemDescription", "TEXT", false, 0));
                _columnsGoodTable.put("commissionRate", new android.arch.persistence.room.util.TableInfo.Column("commissionRate", "REAL", true, 0));
                _columnsGoodTable.put("tgUrl", new android.arch.persistence.room.util.TableInfo.Column("tgUrl", "TEXT", true, 0));
                _columnsGoodTable.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 0));
                _columnsGoodTable.put("couponShareUrl", new android.arch.persistence.room.util.TableInfo.Column("couponShareUrl", "TEXT", false, 0));
                _columnsGoodTable.put("title", new android.arch.persistence.room.util.TableInfo.Column("title", "TEXT", false, 0));
                _columnsGoodTable.put("nick", new android.arch.persistence.room.util.TableInfo.Column("nick", "TEXT", false, 0));
                _columnsGoodTable.put("discount_price", new android.arch.persistence.room.util.TableInfo.Column("discount_price", "REAL", false, 0));
                _columnsGoodTable.put("volume", new android.arch.persistence.room.util.TableInfo.Column("volume", "INTEGER", true, 0));
                _columnsGoodTable.put("coupon_amount", new android.arch.persistence.room.util.TableInfo.Column("coupon_amount", "INTEGER", true, 0));
                _columnsGoodTable.put("small_images", new android.arch.persistence.room.util.TableInfo.Column("small_images", "TEXT", false, 0));
                _columnsGoodTable.put("laiyuan_type", new android.arch.persistence.room.util.TableInfo.Column("laiyuan_type", "INTEGER", false, 0));
                _columnsGoodTable.put("white_image", new android.arch.persistence.room.util.TableInfo.Column("white_image", "TEXT", false, 0));
                _columnsGoodTable.put("insert_time", new android.arch.persistence.room.util.TableInfo.Column("insert_time", "INTEGER", true, 0));
                _columnsGoodTable.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "INTEGER", true, 0));
                _columnsGoodTable.put("isChecked", new android.arch.persistence.room.util.TableInfo.Column("isChecked", "INTEGER", true, 0));
                _columnsGoodTable.put("good_detail", new android.arch.persistence.room.util.TableInfo.Column("good_detail", "TEXT", false, 0));
                _columnsGoodTable.put("reserve_price", new android.arch.persistence.room.util.TableInfo.Column("reserve_price", "REAL", false, 0));
                _columnsGoodTable.put("coupon_price", new android.arch.persistence.room.util.TableInfo.Column("coupon_price", "REAL", false, 0));
                _columnsGoodTable.put("shareImg", new android.arch.persistence.room.util.TableInfo.Column("shareImg", "TEXT", false, 0));
                _columnsGoodTable.put("centCommission", new android.arch.persistence.room.util.TableInfo.Column("centCommission", "TEXT", false, 0));
                _columnsGoodTable.put("limitType", new android.arch.persistence.room.util.TableInfo.Column("limitType", "INTEGER", true, 0));
                _columnsGoodTable.put("appointment", new android.arch.persistence.room.util.TableInfo.Column("appointment", "INTEGER", true, 0));
                _columnsGoodTable.put("start_time", new android.arch.persistence.room.util.TableInfo.Column("start_time", "TEXT", false, 0));
                _columnsGoodTable.put("start_date", new android.arch.persistence.room.util.TableInfo.Column("start_date", "TEXT", false, 0));
                _columnsGoodTable.put("start_hour", new android.arch.persistence.room.util.TableInfo.Column("start_hour", "TEXT", false, 0));
                _columnsGoodTable.put("isOpen", new android.arch.persistence.room.util.TableInfo.Column("isOpen", "INTEGER", true, 0));
                _columnsGoodTable.put("storeSignImg", new android.arch.persistence.room.util.TableInfo.Column("storeSignImg", "TEXT", false, 0));
                _columnsGoodTable.put("quanStime", new android.arch.persistence.room.util.TableInfo.Column("quanStime", "TEXT", false, 0));
                _columnsGoodTable.put("quanEtime", new android.arch.persistence.room.util.TableInfo.Column("quanEtime", "TEXT", false, 0));
                // The empty sets state that the expected table has no foreign keys or indices.
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysGoodTable = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesGoodTable = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
                final android.arch.persistence.room.util.TableInfo _infoGoodTable = new android.arch.persistence.room.util.TableInfo("good_table", _columnsGoodTable, _foreignKeysGoodTable, _indicesGoodTable);
                final android.arch.persistence.room.util.TableInfo _existingGoodTable = android.arch.persistence.room.util.TableInfo.read(_db, "good_table");
                if (! _infoGoodTable.equals(_existingGoodTable)) {
                    throw new IllegalStateException("Migration didn't properly handle good_table(com.braderio.rebate.entity.Detail).\n"
                            + " Expected:\n" + _infoGoodTable + "\n"
                            + " Found:\n" + _existingGoodTable);
                }
            }
        }, "e37ed5756ee5c589f9a5bbe1fa609cd9", "4edb0ea7999ed58d6652fad1ab3e38a0");
        // A null name in the configuration gives an in-memory database; the callback passes
        // create, upgrade and open events to the delegate above.
        final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper opens the file lazily, so none of the delegate methods runs until the
        // database is first accessed.
        final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only writes to these two tables notify observers registered with the tracker.
        return new InvalidationTracker(this, "flow_table","good_table");
    }

    /**
     * Empties both tables between super.beginTransaction() and super.setTransactionSuccessful(). The finally block always calls
     * super.endTransaction() and runs a full WAL checkpoint, even when a delete fails. VACUUM runs only when
     * _db.inTransaction() is false.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        // getWritableDatabase opens the file if needed, which runs the delegate's open callbacks
        // on this thread.
        final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `flow_table`");
            _db.execSQL("DELETE FROM `good_table`");
            // Without this call, endTransaction rolls back both deletes, so a failure in either
            // delete leaves both tables as they were.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint copies the write-ahead log back into the main database file
            // before the file is compacted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so when the caller already holds an
            // outer transaction the file is not compacted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FlowDao flowDao() {
        // Double-checked locking: the unlocked read serves the common case, and the second check
        // under the lock stops two threads from each building a DAO, so at most one FlowDaoImpl
        // exists per database.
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

    @Override
    public DetailDao detailDao() {
        // Uses the same pattern as flowDao; the DetailDao handed out is a GoodDaoImpl kept in
        // goodDao.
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
