package app.banner.store;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.operation.OperationUsageEntity;

/**
 * Room-style DAO of the operation_usage table (OperationUsageDatabase): one row an operation type
 * with its usage count. addAll replaces the row of a type already stored, so the counts written
 * by StatsReporter overwrite the older ones.
 */
public final class BannerCollection_Impl implements BannerCollection {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OperationUsageEntity> __insertionAdapterOfOperationUsageEntity;

  public BannerCollection_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOperationUsageEntity = new EntityInsertionAdapter<OperationUsageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `operation_usage` (`operationType`,`usageCount`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final OperationUsageEntity entity) {
        statement.bindLong(1, entity.getOperationType());
        statement.bindLong(2, entity.getUsageCount());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void addAll(final Collection<OperationUsageEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOperationUsageEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OperationUsageEntity> getAll() {
    final String _sql = "SELECT * FROM operation_usage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
      final int _cursorIndexOfUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "usageCount");
      final List<OperationUsageEntity> _result = new ArrayList<OperationUsageEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new OperationUsageEntity(_cursor.getInt(_cursorIndexOfOperationType), _cursor.getInt(_cursorIndexOfUsageCount)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
