package com.ixlevia.telmelix.billing.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over the `purchases` table (BillingDatabase): one row a sku with its purchase state.
 */
public final class PurchaseDao_Impl implements PurchaseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Purchase> __insertionAdapterOfPurchase;

  private final EntityDeletionOrUpdateAdapter<Purchase> __updateAdapterOfPurchase;

  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchase = new EntityInsertionAdapter<Purchase>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `purchases` (`sku`,`purchase_state`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Purchase value) {
        stmt.bindString(1, value.getSku());
        stmt.bindLong(2, value.getPurchaseState());
      }
    };
    this.__updateAdapterOfPurchase = new EntityDeletionOrUpdateAdapter<Purchase>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR REPLACE `purchases` SET `sku` = ?,`purchase_state` = ? WHERE `sku` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Purchase value) {
        stmt.bindString(1, value.getSku());
        stmt.bindLong(2, value.getPurchaseState());
        stmt.bindString(3, value.getSku());
      }
    };
  }

  @Override
  public void insertPurchases(final List<Purchase> purchases) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchase.insert(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePurchases(final List<Purchase> purchases) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPurchase.handleMultiple(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Purchase> queryPurchases(final List<String> skuList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM purchases WHERE sku IN (");
    final int _inputSize = skuList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and purchase_state = 2");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : skuList) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_state");
      final List<Purchase> _result = new ArrayList<Purchase>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Purchase(_cursor.getString(_cursorIndexOfSku), _cursor.getInt(_cursorIndexOfPurchaseState)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
