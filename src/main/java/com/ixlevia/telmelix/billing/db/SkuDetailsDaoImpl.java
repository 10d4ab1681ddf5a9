/*
 * Stores and reads `sku_details` rows through Room. `insertAll` writes a batch in one transaction,
 * `getAllSkuDetails` reads every row at once, and `observeSkuDetails` returns a `LiveData` that
 * queries the chosen skus again each time the table changes. All three map the columns `sku`,
 * `price` and `price_micros` to and from the `SkuDetails` constructor in that order. The
 * `RoomDatabase` passed in is shared by every method and by the insertion adapter.
 */
package com.ixlevia.telmelix.billing.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SkuDetailsDaoImpl extends SkuDetailsCache {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SkuDetails> __insertionAdapterOfSkuDetails;

  public SkuDetailsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles its INSERT once and reuses it for each entity. OR REPLACE makes a row
    // that breaks a uniqueness constraint overwrite the stored one instead of failing the batch.
    this.__insertionAdapterOfSkuDetails = new EntityInsertionAdapter<SkuDetails>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `sku_details` (`sku`,`price`,`price_micros`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SkuDetails value) {
        // Bind positions are 1-based and follow the column order in the statement above, so
        // reordering those columns means renumbering here.
        stmt.bindString(1, value.getSku());
        stmt.bindString(2, value.getPrice());
        stmt.bindLong(3, value.getPriceMicros());
      }
    };
  }

  @Override
  public void insertAll(final List<SkuDetails> skuDetails) {
    __db.assertNotSuspendingTransaction();
    // One transaction makes the batch all-or-nothing. If any insert throws,
    // `setTransactionSuccessful` is skipped and `endTransaction` in the finally block rolls every
    // row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSkuDetails.insert(skuDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SkuDetails> getAllSkuDetails() {
    final String _sql = "SELECT * from sku_details";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name instead of being assumed from SELECT *. A
      // missing column throws before any row is read.
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfPriceMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "price_micros");
      // Sized from the row count, so an empty table gives an empty list, never null.
      final List<SkuDetails> _result = new ArrayList<SkuDetails>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SkuDetails _item;
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        final long _tmpPriceMicros;
        _tmpPriceMicros = _cursor.getLong(_cursorIndexOfPriceMicros);
        _item = new SkuDetails(_tmpSku,_tmpPrice,_tmpPriceMicros);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor must be closed and the pooled query given back even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SkuDetails>> observeSkuDetails(final List<String> skuList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder is added per requested sku and bound below. For ["a","b","c"] the SQL ends
    // in "in (?,?,?)", with "a" at index 1 and "c" at index 3.
    _stringBuilder.append("SELECT * from sku_details WHERE sku in (");
    final int _inputSize = skuList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Values are bound now, once, so later changes to `skuList` do not change what the `LiveData`
    // queries.
    for (String _item : skuList) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"sku_details"}, false, new Callable<List<SkuDetails>>() {
      @Override
      public List<SkuDetails> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "price_micros");
          final List<SkuDetails> _result = new ArrayList<SkuDetails>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SkuDetails _item_1;
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final long _tmpPriceMicros;
            _tmpPriceMicros = _cursor.getLong(_cursorIndexOfPriceMicros);
            _item_1 = new SkuDetails(_tmpSku,_tmpPrice,_tmpPriceMicros);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run, because the bound statement is needed again for
          // the next query.
          _cursor.close();
        }
      }

      // The query is kept for every re-run of the observed data, so it is released only here.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Empty because the mapping needs no type converter: it uses only Strings and a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
