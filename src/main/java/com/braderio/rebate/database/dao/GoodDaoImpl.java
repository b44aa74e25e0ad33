/*
 * Persists and reads Detail records in good_table through the Room library. The constructor builds
 * three reusable pieces on the shared database handle: an insert-or-replace adapter that binds all
 * 32 columns, an adapter that deletes by data_id, and a shared DELETE statement used by the String
 * form of delete. Every write method runs inside its own transaction that commits only if the
 * write returns normally. loadCollect and loadById return live data that registers a table
 * observer on its first computation, re-runs its query whenever good_table is reported changed,
 * and turns each cursor row back into a Detail.
 */
package com.braderio.rebate.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.braderio.rebate.entity.Detail;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO implementation for the good_table.
 */
public class GoodDaoImpl implements DetailDao {
  private final RoomDatabase __db;

  /**
   * The column list in its SQL and the positions in bind must stay in step, because placeholder n
   * receives the value for the nth listed column. Adding or reordering a field means changing both
   * of them and the cursor reads in the two queries below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDetail;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDetail;

  /**
   * Used only by delete(String), so repeated deletes by id reuse one compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * All three statements are created here once and then shared by every call on this object, on
   * the same database handle.
   */
  public GoodDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDetail = new EntityInsertionAdapter<Detail>(__db) {
      public String createQuery() {
        // OR REPLACE means an insert that collides with an existing row on a unique constraint
        // overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `good_table`(`data_id`,`img`,`itemDescription`,`commissionRate`,`tgUrl`,`id`,`couponShareUrl`,`title`,`nick`,`discount_price`,`volume`,`coupon_amount`,`small_images`,`laiyuan_type`,`white_image`,`insert_time`,`type`,`isChecked`,`good_detail`,`reserve_price`,`coupon_price`,`shareImg`,`centCommission`,`limitType`,`appointment`,`start_time`,`start_date`,`start_hour`,`isOpen`,`storeSignImg`,`quanStime`,`quanEtime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, Detail value) {
        // Each nullable object field is checked first and written as SQL NULL when absent. The
        // fields bound directly, which are commissionRate, id, volume, coupon_amount, insert_time,
        // type, limitType and appointment, are written as numbers without that check.
        if (value.getDataId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDataId());
        }
        if (value.getImg() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImg());
        }
        if (value.getItemDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItemDescription());
        }
        // commissionRate is written with bindDouble but read back with getFloat, so the value the
        // queries return carries only float precision.
        stmt.bindDouble(4, value.getCommissionRate());
        if (value.getTgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTgUrl());
        }
        stmt.bindLong(6, value.getId());
        if (value.getCouponShareUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCouponShareUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getNick() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNick());
        }
        // The null test runs before the value reaches bindDouble, which takes a primitive double;
        // unboxing a null price there would throw NullPointerException.
        if (value.getDiscountPrice() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getDiscountPrice());
        }
        stmt.bindLong(11, value.getVolume());
        stmt.bindLong(12, value.getCouponAmount());
        if (value.getSmallImages() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSmallImages());
        }
        // laiyuan_type follows the same pattern for an integer field, and the read side turns SQL
        // NULL back into a null Integer.
        if (value.getLaiyuanType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLaiyuanType());
        }
        if (value.getWhiteImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getWhiteImage());
        }
        // insert_time is the sort key for loadCollect, which puts the newest rows first, and it
        // also decides which row loadById picks.
        stmt.bindLong(16, value.getTime());
        stmt.bindLong(17, value.getType());
        final int _tmp;
        // Booleans are stored as 1 or 0, and the read side treats any non-zero value as true.
        _tmp = value.isChecked() ? 1 : 0;
        stmt.bindLong(18, _tmp);
        // getGoodDetil feeds the good_detail column, and getDate and getHour below feed start_date
        // and start_hour. Because the column names differ from the accessor names, a rename must
        // keep this mapping intact.
        if (value.getGoodDetil() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGoodDetil());
        }
        if (value.getReservePrice() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.getReservePrice());
        }
        if (value.getCouponPrice() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getCouponPrice());
        }
        if (value.getShareImg() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getShareImg());
        }
        if (value.getCentCommission() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCentCommission());
        }
        stmt.bindLong(24, value.getLimitType());
        stmt.bindLong(25, value.getAppointment());
        if (value.getStart_time() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getStart_time());
        }
        if (value.getDate() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDate());
        }
        if (value.getHour() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getHour());
        }
        final int _tmp_1;
        _tmp_1 = value.isOpen() ? 1 : 0;
        stmt.bindLong(29, _tmp_1);
        if (value.getStoreSignImg() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getStoreSignImg());
        }
        if (value.getQuanStime() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getQuanStime());
        }
        if (value.getQuanEtime() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getQuanEtime());
        }
      }
    };
    // Deletes by data_id alone. Only getDataId of the passed Detail is bound, so every other field
    // of the argument is ignored and all rows with that data_id are removed.
    this.__deletionAdapterOfDetail = new EntityDeletionOrUpdateAdapter<Detail>(__db) {
      public String createQuery() {
        return "DELETE FROM `good_table` WHERE `data_id` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, Detail value) {
        if (value.getDataId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDataId());
        }
      }
    };
    // Uses the same SQL as the entity deletion adapter but is bound from a plain String, so
    // callers need no Detail object.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM good_table WHERE data_id = ?";
        return _query;
      }
    };
  }

  /**
   * The whole list is written inside one try. __db.setTransactionSuccessful() is reached only after every row went
   * through, and __db.endTransaction() runs on every path, including when a row throws.
   */
  @Override
  public void insert(final List<Detail> details) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDetail.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-row form of the same sequence, with __db.setTransactionSuccessful() skipped if the write throws.
   */
  @Override
  public void insert(final Detail detail) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDetail.insert(detail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Detail detail) {
    __db.beginTransaction();
    try {
      // handle binds the data_id of the Detail and runs the delete. If it throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
      __deletionAdapterOfDetail.handle(detail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is taken before the try and handed back last in the finally, after __db.endTransaction(). It
   * is therefore returned whether or not execution throws, and it is never handed back twice.
   */
  @Override
  public void delete(final String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // A null id is bound as SQL NULL. Since data_id = NULL is never true in SQL, such a call
      // deletes no rows.
      if (id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Detail>> loadCollect() {
    // Returns every row, with no limit, ordered newest insert_time first.
    final String _sql = "SELECT * FROM good_table ORDER BY insert_time DESC";
    // The query has no placeholders, so it is acquired with zero arguments and reused by every
    // recomputation until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData() {
      // Held in a field because the tracker keeps only a weak reference. Without this field the
      // observer could be collected and changes to good_table would stop refreshing the list.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Detail> compute() {
        // Registration happens once, on the first compute, so recomputations triggered by
        // invalidate do not stack up extra observers.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("good_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Table changed: recompute the live data
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each computation opens a fresh cursor over the same query and closes it in the finally
        // block, even if building a Detail throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // All 32 column positions are looked up once per computation. getColumnIndexOrThrow
          // throws if the table lacks any of them, which surfaces a schema mismatch before any row
          // is read.
          final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("data_id");
          final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
          final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("itemDescription");
          final int _cursorIndexOfCommissionRate = _cursor.getColumnIndexOrThrow("commissionRate");
          final int _cursorIndexOfTgUrl = _cursor.getColumnIndexOrThrow("tgUrl");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCouponShareUrl = _cursor.getColumnIndexOrThrow("couponShareUrl");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
          final int _cursorIndexOfDiscountPrice = _cursor.getColumnIndexOrThrow("discount_price");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfCouponAmount = _cursor.getColumnIndexOrThrow("coupon_amount");
          final int _cursorIndexOfSmallImages = _cursor.getColumnIndexOrThrow("small_images");
          final int _cursorIndexOfLaiyuanType = _cursor.getColumnIndexOrThrow("laiyuan_type");
          final int _cursorIndexOfWhiteImage = _cursor.getColumnIndexOrThrow("white_image");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("insert_time");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfChecked = _cursor.getColumnIndexOrThrow("isChecked");
          final int _cursorIndexOfGoodDetil = _cursor.getColumnIndexOrThrow("good_detail");
          final int _cursorIndexOfReservePrice = _cursor.getColumnIndexOrThrow("reserve_price");
          final int _cursorIndexOfCouponPrice = _cursor.getColumnIndexOrThrow("coupon_price");
          final int _cursorIndexOfShareImg = _cursor.getColumnIndexOrThrow("shareImg");
          final int _cursorIndexOfCentCommission = _cursor.getColumnIndexOrThrow("centCommission");
          final int _cursorIndexOfLimitType = _cursor.getColumnIndexOrThrow("limitType");
          final int _cursorIndexOfAppointment = _cursor.getColumnIndexOrThrow("appointment");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("start_date");
          final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("start_hour");
          final int _cursorIndexOfIsOpen = _cursor.getColumnIndexOrThrow("isOpen");
          final int _cursorIndexOfStoreSignImg = _cursor.getColumnIndexOrThrow("storeSignImg");
          final int _cursorIndexOfQuanStime = _cursor.getColumnIndexOrThrow("quanStime");
          final int _cursorIndexOfQuanEtime = _cursor.getColumnIndexOrThrow("quanEtime");
          // The row count is used only as the initial capacity, so an empty table yields an empty
          // list.
          final List<Detail> _result = new ArrayList<Detail>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Detail _item;
            final String _tmpDataId;
            _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            final String _tmpItemDescription;
            _tmpItemDescription = _cursor.getString(_cursorIndexOfItemDescription);
            final float _tmpCommissionRate;
            // Read as float, although the insert adapter wrote this column with bindDouble.
            _tmpCommissionRate = _cursor.getFloat(_cursorIndexOfCommissionRate);
            final String _tmpTgUrl;
            _tmpTgUrl = _cursor.getString(_cursorIndexOfTgUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCouponShareUrl;
            _tmpCouponShareUrl = _cursor.getString(_cursorIndexOfCouponShareUrl);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpNick;
            _tmpNick = _cursor.getString(_cursorIndexOfNick);
            final Double _tmpDiscountPrice;
            // Nullable number columns are tested with isNull first, so SQL NULL becomes a null
            // Double or Integer. Primitive columns such as volume are read without that test.
            if (_cursor.isNull(_cursorIndexOfDiscountPrice)) {
              _tmpDiscountPrice = null;
            } else {
              _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
            }
            final int _tmpVolume;
            _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
            final int _tmpCouponAmount;
            _tmpCouponAmount = _cursor.getInt(_cursorIndexOfCouponAmount);
            final String _tmpSmallImages;
            _tmpSmallImages = _cursor.getString(_cursorIndexOfSmallImages);
            final Integer _tmpLaiyuanType;
            if (_cursor.isNull(_cursorIndexOfLaiyuanType)) {
              _tmpLaiyuanType = null;
            } else {
              _tmpLaiyuanType = _cursor.getInt(_cursorIndexOfLaiyuanType);
            }
            final String _tmpWhiteImage;
            _tmpWhiteImage = _cursor.getString(_cursorIndexOfWhiteImage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            // For example, a stored 1 gives true, 0 gives false, and any other non-zero value such
            // as 2 also gives true.
            _tmpChecked = _tmp != 0;
            final String _tmpGoodDetil;
            _tmpGoodDetil = _cursor.getString(_cursorIndexOfGoodDetil);
            final Double _tmpReservePrice;
            if (_cursor.isNull(_cursorIndexOfReservePrice)) {
              _tmpReservePrice = null;
            } else {
              _tmpReservePrice = _cursor.getDouble(_cursorIndexOfReservePrice);
            }
            final Double _tmpCouponPrice;
            if (_cursor.isNull(_cursorIndexOfCouponPrice)) {
              _tmpCouponPrice = null;
            } else {
              _tmpCouponPrice = _cursor.getDouble(_cursorIndexOfCouponPrice);
            }
            final String _tmpShareImg;
            _tmpShareImg = _cursor.getString(_cursorIndexOfShareImg);
            final String _tmpCentCommission;
            _tmpCentCommission = _cursor.getString(_cursorIndexOfCentCommission);
            final int _tmpLimitType;
            _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
            final int _tmpAppointment;
            _tmpAppointment = _cursor.getInt(_cursorIndexOfAppointment);
            final String _tmpStart_time;
            _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpHour;
            _tmpHour = _cursor.getString(_cursorIndexOfHour);
            final boolean _tmpIsOpen;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOpen);
            _tmpIsOpen = _tmp_1 != 0;
            final String _tmpStoreSignImg;
            _tmpStoreSignImg = _cursor.getString(_cursorIndexOfStoreSignImg);
            final String _tmpQuanStime;
            _tmpQuanStime = _cursor.getString(_cursorIndexOfQuanStime);
            final String _tmpQuanEtime;
            _tmpQuanEtime = _cursor.getString(_cursorIndexOfQuanEtime);
            // The constructor arguments follow the same 32-column order as the insert statement,
            // so a new column must go in the same position in both places.
            _item = new Detail(_tmpDataId,_tmpImg,_tmpItemDescription,_tmpCommissionRate,_tmpTgUrl,_tmpId,_tmpCouponShareUrl,_tmpTitle,_tmpNick,_tmpDiscountPrice,_tmpVolume,_tmpCouponAmount,_tmpSmallImages,_tmpLaiyuanType,_tmpWhiteImage,_tmpTime,_tmpType,_tmpChecked,_tmpGoodDetil,_tmpReservePrice,_tmpCouponPrice,_tmpShareImg,_tmpCentCommission,_tmpLimitType,_tmpAppointment,_tmpStart_time,_tmpDate,_tmpHour,_tmpIsOpen,_tmpStoreSignImg,_tmpQuanStime,_tmpQuanEtime);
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

  @Override
  public LiveData<Detail> loadById(final String item_id) {
    // Ascending order on insert_time means that when several rows share the data_id, moveToFirst
    // below picks the one inserted earliest.
    final String _sql = "SELECT * FROM good_table WHERE data_id = ? ORDER BY insert_time";
    // Acquired with one argument slot, for the single data_id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The single placeholder is at position 1. A null item_id binds SQL NULL, which matches no
    // row, so the live data then emits null.
    int _argIndex = 1;
    if (item_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, item_id);
    }
    return new ComputableLiveData() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Detail compute() {
        // Same one-time weak registration as in loadCollect, and the _observer field keeps the
        // observer reachable for as long as this live data exists.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("good_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Table changed: recompute the live data
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The argument was bound once when loadById was called, so every recomputation looks up
        // the same item_id.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("data_id");
          final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
          final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("itemDescription");
          final int _cursorIndexOfCommissionRate = _cursor.getColumnIndexOrThrow("commissionRate");
          final int _cursorIndexOfTgUrl = _cursor.getColumnIndexOrThrow("tgUrl");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCouponShareUrl = _cursor.getColumnIndexOrThrow("couponShareUrl");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
          final int _cursorIndexOfDiscountPrice = _cursor.getColumnIndexOrThrow("discount_price");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfCouponAmount = _cursor.getColumnIndexOrThrow("coupon_amount");
          final int _cursorIndexOfSmallImages = _cursor.getColumnIndexOrThrow("small_images");
          final int _cursorIndexOfLaiyuanType = _cursor.getColumnIndexOrThrow("laiyuan_type");
          final int _cursorIndexOfWhiteImage = _cursor.getColumnIndexOrThrow("white_image");
          final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("insert_time");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfChecked = _cursor.getColumnIndexOrThrow("isChecked");
          final int _cursorIndexOfGoodDetil = _cursor.getColumnIndexOrThrow("good_detail");
          final int _cursorIndexOfReservePrice = _cursor.getColumnIndexOrThrow("reserve_price");
          final int _cursorIndexOfCouponPrice = _cursor.getColumnIndexOrThrow("coupon_price");
          final int _cursorIndexOfShareImg = _cursor.getColumnIndexOrThrow("shareImg");
          final int _cursorIndexOfCentCommission = _cursor.getColumnIndexOrThrow("centCommission");
          final int _cursorIndexOfLimitType = _cursor.getColumnIndexOrThrow("limitType");
          final int _cursorIndexOfAppointment = _cursor.getColumnIndexOrThrow("appointment");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("start_date");
          final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("start_hour");
          final int _cursorIndexOfIsOpen = _cursor.getColumnIndexOrThrow("isOpen");
          final int _cursorIndexOfStoreSignImg = _cursor.getColumnIndexOrThrow("storeSignImg");
          final int _cursorIndexOfQuanStime = _cursor.getColumnIndexOrThrow("quanStime");
          final int _cursorIndexOfQuanEtime = _cursor.getColumnIndexOrThrow("quanEtime");
          final Detail _result;
          // Only the first row is read. An empty result produces null rather than an exception, so
          // observers of this live data must handle null.
          if(_cursor.moveToFirst()) {
            final String _tmpDataId;
            _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            final String _tmpItemDescription;
            _tmpItemDescription = _cursor.getString(_cursorIndexOfItemDescription);
            final float _tmpCommissionRate;
            _tmpCommissionRate = _cursor.getFloat(_cursorIndexOfCommissionRate);
            final String _tmpTgUrl;
            _tmpTgUrl = _cursor.getString(_cursorIndexOfTgUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCouponShareUrl;
            _tmpCouponShareUrl = _cursor.getString(_cursorIndexOfCouponShareUrl);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpNick;
            _tmpNick = _cursor.getString(_cursorIndexOfNick);
            final Double _tmpDiscountPrice;
            if (_cursor.isNull(_cursorIndexOfDiscountPrice)) {
              _tmpDiscountPrice = null;
            } else {
              _tmpDiscountPrice = _cursor.getDouble(_cursorIndexOfDiscountPrice);
            }
            final int _tmpVolume;
            _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
            final int _tmpCouponAmount;
            _tmpCouponAmount = _cursor.getInt(_cursorIndexOfCouponAmount);
            final String _tmpSmallImages;
            _tmpSmallImages = _cursor.getString(_cursorIndexOfSmallImages);
            final Integer _tmpLaiyuanType;
            if (_cursor.isNull(_cursorIndexOfLaiyuanType)) {
              _tmpLaiyuanType = null;
            } else {
              _tmpLaiyuanType = _cursor.getInt(_cursorIndexOfLaiyuanType);
            }
            final String _tmpWhiteImage;
            _tmpWhiteImage = _cursor.getString(_cursorIndexOfWhiteImage);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            // Uses the same 1-or-0 decoding as loadCollect, and isOpen below is decoded the same
            // way.
            _tmpChecked = _tmp != 0;
            final String _tmpGoodDetil;
            _tmpGoodDetil = _cursor.getString(_cursorIndexOfGoodDetil);
            final Double _tmpReservePrice;
            if (_cursor.isNull(_cursorIndexOfReservePrice)) {
              _tmpReservePrice = null;
            } else {
              _tmpReservePrice = _cursor.getDouble(_cursorIndexOfReservePrice);
            }
            final Double _tmpCouponPrice;
            if (_cursor.isNull(_cursorIndexOfCouponPrice)) {
              _tmpCouponPrice = null;
            } else {
              _tmpCouponPrice = _cursor.getDouble(_cursorIndexOfCouponPrice);
            }
            final String _tmpShareImg;
            _tmpShareImg = _cursor.getString(_cursorIndexOfShareImg);
            final String _tmpCentCommission;
            _tmpCentCommission = _cursor.getString(_cursorIndexOfCentCommission);
            final int _tmpLimitType;
            _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
            final int _tmpAppointment;
            _tmpAppointment = _cursor.getInt(_cursorIndexOfAppointment);
            final String _tmpStart_time;
            _tmpStart_time = _cursor.getString(_cursorIndexOfStartTime);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpHour;
            _tmpHour = _cursor.getString(_cursorIndexOfHour);
            final boolean _tmpIsOpen;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOpen);
            _tmpIsOpen = _tmp_1 != 0;
            final String _tmpStoreSignImg;
            _tmpStoreSignImg = _cursor.getString(_cursorIndexOfStoreSignImg);
            final String _tmpQuanStime;
            _tmpQuanStime = _cursor.getString(_cursorIndexOfQuanStime);
            final String _tmpQuanEtime;
            _tmpQuanEtime = _cursor.getString(_cursorIndexOfQuanEtime);
            _result = new Detail(_tmpDataId,_tmpImg,_tmpItemDescription,_tmpCommissionRate,_tmpTgUrl,_tmpId,_tmpCouponShareUrl,_tmpTitle,_tmpNick,_tmpDiscountPrice,_tmpVolume,_tmpCouponAmount,_tmpSmallImages,_tmpLaiyuanType,_tmpWhiteImage,_tmpTime,_tmpType,_tmpChecked,_tmpGoodDetil,_tmpReservePrice,_tmpCouponPrice,_tmpShareImg,_tmpCentCommission,_tmpLimitType,_tmpAppointment,_tmpStart_time,_tmpDate,_tmpHour,_tmpIsOpen,_tmpStoreSignImg,_tmpQuanStime,_tmpQuanEtime);
          } else {
            _result = null;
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
