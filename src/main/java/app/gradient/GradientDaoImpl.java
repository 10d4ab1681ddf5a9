/*
 * Stores GradientEntity rows in the `gradient` table of a Room database and reads them back. The
 * constructor builds three statement adapters: insert, delete by id, and update by id. insert,
 * update and delete each run their adapter inside a transaction on the shared `__db`. getAll maps
 * every row, ordered by id, back into entities. Every method first asserts that it is not running
 * inside a suspending transaction.
 */
package app.gradient;


import app.rtb.constants.MessageStrings;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class GradientDaoImpl implements GradientRepository {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GradientEntity> __insertionAdapterOfGradientEntity;

  private final EntityDeletionOrUpdateAdapter<GradientEntity> __deletionAdapterOfGradientEntity;

  private final EntityDeletionOrUpdateAdapter<GradientEntity> __updateAdapterOfGradientEntity;

  public GradientDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGradientEntity = new EntityInsertionAdapter<GradientEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The six placeholders are filled by position in bind below, so a new column needs both
        // the column list and the bind indices changed. OR ABORT makes a conflicting id fail the
        // statement instead of overwriting the existing row.
        return "INSERT OR ABORT INTO `gradient` (`id`,`angle`,`colors`,`widthDivider`,`heightDivider`,`tileMode`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final GradientEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getAngle());
        statement.bindString(3, entity.getColors());
        statement.bindLong(4, entity.getWidthDivider());
        statement.bindLong(5, entity.getHeightDivider());
        statement.bindLong(6, entity.getTileMode());
      }
    };
    this.__deletionAdapterOfGradientEntity = new EntityDeletionOrUpdateAdapter<GradientEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `gradient` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final GradientEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    // The id is bound twice: position 1 writes it back unchanged and position 7 selects the row.
    // An update therefore never moves a row to a new id. An entity with a null id binds `WHERE id
    // = NULL`, which matches nothing in SQL, so no row changes.
    this.__updateAdapterOfGradientEntity = new EntityDeletionOrUpdateAdapter<GradientEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `gradient` SET `id` = ?,`angle` = ?,`colors` = ?,`widthDivider` = ?,`heightDivider` = ?,`tileMode` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final GradientEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getAngle());
        statement.bindString(3, entity.getColors());
        statement.bindLong(4, entity.getWidthDivider());
        statement.bindLong(5, entity.getHeightDivider());
        statement.bindLong(6, entity.getTileMode());
        if (entity.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getId());
        }
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column is a plain integer or string, so no type converters are needed.
    return Collections.emptyList();
  }

  @Override
  public long insert(final GradientEntity entity) {
    // setTransactionSuccessful is reached only if the write succeeds, while endTransaction in
    // finally always runs, even when the adapter throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId yields the rowid of the new row. If the insert throws, for example on a
      // duplicate id, setTransactionSuccessful is skipped and the finally rolls the work back.
      final long _result = __insertionAdapterOfGradientEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final GradientEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, but it is discarded here, so updating a row
      // that does not exist fails silently.
      __updateAdapterOfGradientEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GradientEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with update, an entity whose id matches no row, or is null, deletes nothing and raises
      // no error.
      __deletionAdapterOfGradientEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GradientEntity> getAll() {
    final String _sql = "SELECT * FROM gradient ORDER BY id";
    // The query takes zero bind arguments. It comes from a shared pool and is handed back by
    // release in the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop, and the lookup throws if a
      // column is absent, so each row is then read by index.
      final int _cursorIndexOfGradientId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "angle");
      // The colors index is looked up through MessageStrings.colorsKey rather than a literal, so
      // that constant must equal a column name of this table or the lookup throws.
      final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, MessageStrings.colorsKey);
      final int _cursorIndexOfWidthDivider = CursorUtil.getColumnIndexOrThrow(_cursor, "widthDivider");
      final int _cursorIndexOfHeightDivider = CursorUtil.getColumnIndexOrThrow(_cursor, "heightDivider");
      final int _cursorIndexOfTileMode = CursorUtil.getColumnIndexOrThrow(_cursor, "tileMode");
      // The list is presized to the row count, so adding rows does not regrow it.
      final List<GradientEntity> _result = new ArrayList<GradientEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GradientEntity _item;
        final Long _tmpGradientId;
        // The id alone is checked with isNull, so a NULL id becomes a null Long rather than a
        // number.
        if (_cursor.isNull(_cursorIndexOfGradientId)) {
          _tmpGradientId = null;
        } else {
          _tmpGradientId = _cursor.getLong(_cursorIndexOfGradientId);
        }
        final int _tmpAngle;
        _tmpAngle = _cursor.getInt(_cursorIndexOfAngle);
        final String _tmpColors;
        _tmpColors = _cursor.getString(_cursorIndexOfColors);
        final int _tmpWidthDivider;
        _tmpWidthDivider = _cursor.getInt(_cursorIndexOfWidthDivider);
        final int _tmpHeightDivider;
        _tmpHeightDivider = _cursor.getInt(_cursorIndexOfHeightDivider);
        final int _tmpTileMode;
        _tmpTileMode = _cursor.getInt(_cursorIndexOfTileMode);
        _item = new GradientEntity(_tmpGradientId,_tmpAngle,_tmpColors,_tmpWidthDivider,_tmpHeightDivider,_tmpTileMode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
