package com.ixlevia.telmelix.billing.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.i_2;
import androidx.room.v_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import m4.k_2;

/**
 * DAO over the `sku_details` table. Every read maps the columns sku, price and price_micros, in
 * that order, into a SkuDetails.
 */
public final class SkuDetailsDaoImpl extends SkuDetailsCache {
  private final RoomDatabase __db;

  private final i_2<SkuDetails> __insertionAdapterOfSkuDetails;

  public SkuDetailsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSkuDetails = new i_2<SkuDetails>(__db) {
      @Override
      protected String e() {
        // A row that conflicts with a stored one replaces it rather than failing the whole batch.
        return "INSERT OR REPLACE INTO `sku_details` (`sku`,`price`,`price_micros`) VALUES (?,?,?)";
      }

      @Override
      protected void i(k_2 stmt, SkuDetails value) {
        // Indexes 1 to 3 must follow the column order in the INSERT text above. Reordering either
        // one swaps values between columns.
        stmt.r0(1, value.getSku());
        stmt.r0(2, value.getPrice());
        stmt.A0(3, value.getPriceMicros());
      }
    };
  }

  @Override
  public void insertAll(final List<SkuDetails> skuDetails) {
    __db.d();
    __db.e();
    // The whole list is written inside this try. If the write throws, the call after it is skipped
    // and the finally block still runs.
    try {
      __insertionAdapterOfSkuDetails.j(skuDetails);
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<SkuDetails> getAllSkuDetails() {
    final String _sql = "SELECT * from sku_details";
    final v_2 _statement = v_2.c(_sql, 0);
    __db.d();
    final Cursor _cursor = l4.b_2.b(__db, _statement, false, null);
    // The cursor and the statement are both freed in finally, so a failing column lookup or row
    // read still releases them.
    try {
      final int _cursorIndexOfSku = l4.a_2.e(_cursor, "sku");
      final int _cursorIndexOfPrice = l4.a_2.e(_cursor, "price");
      final int _cursorIndexOfPriceMicros = l4.a_2.e(_cursor, "price_micros");
      // The list is created before any row is read. An empty table therefore yields an empty list,
      // never null.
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
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SkuDetails>> observeSkuDetails(final List<String> skuList) {
    final StringBuilder _stringBuilder = l4.d_2.b();
    _stringBuilder.append("SELECT * from sku_details WHERE sku in (");
    final int _inputSize = skuList.size();
    l4.d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement takes exactly one argument per sku. They are bound in list order starting at
    // index 1.
    final int _argCount = 0 + _inputSize;
    final v_2 _statement = v_2.c(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : skuList) {
      _statement.r0(_argIndex, _item);
      _argIndex++;
    }
    return __db.m().e(new String[]{"sku_details"}, false, new Callable<List<SkuDetails>>() {
      @Override
      public List<SkuDetails> call() throws Exception {
        // The same bound statement is reused on every run, so only the cursor is closed here.
        final Cursor _cursor = l4.b_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSku = l4.a_2.e(_cursor, "sku");
          final int _cursorIndexOfPrice = l4.a_2.e(_cursor, "price");
          final int _cursorIndexOfPriceMicros = l4.a_2.e(_cursor, "price_micros");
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
