/*
 * Keeps Project records in a `projects` table keyed by project_uri. UriConverter turns each Uri
 * into a string on the way in and back on the way out, and the video flag is stored as 1 or 0.
 * Inserts use INSERT OR REPLACE, and deletes go by entity, uri, name or the whole table, each
 * inside its own transaction. Reads return a row count, a single uri looked up by name, and a
 * LiveData list newest-first that reruns its query whenever the table changes.
 */
package app.project2;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class ProjectDaoImpl implements ProjectRepository {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Project> __insertionAdapterOfProject;

  private final EntityDeletionOrUpdateAdapter<Project> __deletionAdapterOfProject;

  /**
   * A SharedSQLiteStatement reuses one compiled statement across calls, so every acquire below is
   * paired with a release in a finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUri;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * One converter instance serves every bind and every read in this class.
   */
  private final UriConverter __uriConverter = new UriConverter();

  public ProjectDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE turns insert into an upsert: a project whose uri is already stored has its
        // old row removed and the new values written. insertAll behaves the same way.
        return "INSERT OR REPLACE INTO `projects` (`project_uri`,`preview_uri`,`name`,`date_modified`,`contains_video`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final Project entity) {
        final String _tmp;
        _tmp = __uriConverter.format(entity.getProjectUri());
        // When the converter yields null, SQL NULL is bound instead of a string.
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __uriConverter.format(entity.getPreviewUri());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getDateModified());
        final int _tmp_2;
        // The boolean is stored as 1 or 0, and getAll reads any nonzero value back as true.
        _tmp_2 = (entity.getContainsVideo() ? 1 : 0);
        statement.bindLong(5, _tmp_2);
      }
    };
    // Rows are matched on the primary key, the project uri.
    this.__deletionAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `projects` WHERE `project_uri` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final Project entity) {
        final String _tmp = __uriConverter.format(entity.getProjectUri());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteByUri = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM projects WHERE project_uri = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM projects WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM projects";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final Project project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProject.insert(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(final List<Project> projects) {
    __db.beginTransaction();
    try {
      // Runs the interface's default implementation inside one transaction
      ProjectRepository.DefaultImpls.replaceAll(this, projects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Project> projects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each project is bound and executed in turn on the same statement, and all rows commit
      // together in this single transaction.
      __insertionAdapterOfProject.insert(projects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<Project> projects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each project is deleted by its project_uri. The row count that handleMultiple returns is
      // dropped.
      __deletionAdapterOfProject.handleMultiple(projects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByName(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, name);
    // In the nested finallys, the transaction ends first and the shared statement is released
    // afterwards, and both happen even when the delete throws.
    try {
      __db.beginTransaction();
      try {
        // This returns the number of rows removed. For example, if two projects are named "Draft",
        // deleting "Draft" returns 2; if none match, it returns 0.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByName.release(_stmt);
    }
  }

  @Override
  public int clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The count of every row removed is returned, which is 0 for an empty table.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM projects";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always returns a single row, so the 0 fallback applies only if the cursor comes
      // back empty.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteByUri(final Uri uri) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUri.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = __uriConverter.format(uri);
    // When the converter yields null, NULL is bound, and `project_uri = NULL` never matches, so
    // the call removes nothing and returns 0.
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByUri.release(_stmt);
    }
  }

  @Nullable
  @Override
  public Uri getProjectUri(final String name) {
    final String _sql = "SELECT project_uri FROM projects WHERE name = ?";
    // The second argument is the number of bind placeholders in the query, here one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, name);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Uri _result;
      // The method returns null when no row matches. If several projects share a name, only the
      // first row returned is used, and the query has no ORDER BY to fix which one that is.
      if (_cursor.moveToFirst()) {
        final String _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(0);
        }
        _result = __uriConverter.parse(_tmp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Project>> getAll() {
    final String _sql = "SELECT * FROM projects ORDER BY date_modified DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs again each time the "projects" table is invalidated while the LiveData is
    // observed. The false argument means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"projects"}, false, new Callable<List<Project>>() {
      @Override
      @NonNull
      public List<Project> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProjectUri = CursorUtil.getColumnIndexOrThrow(_cursor, "project_uri");
          final int _cursorIndexOfPreviewUri = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_uri");
          final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
          final int _cursorIndexOfContainsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "contains_video");
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Project _item;
            final Uri _tmpProjectUri;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfProjectUri)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfProjectUri);
            }
            _tmpProjectUri = __uriConverter.parse(_tmp);
            // project_uri must convert to a non-null Uri. A single stored value that parses to
            // null makes the whole load throw.
            if (_tmpProjectUri == null) {
              throw new IllegalStateException("Expected NON-NULL 'android.net.Uri', but it was NULL.");
            }
            final Uri _tmpPreviewUri;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfPreviewUri)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfPreviewUri);
            }
            // The preview uri may be null, so its parsed value is passed through unchecked.
            _tmpPreviewUri = __uriConverter.parse(_tmp_1);
            final String _tmpProjectName;
            _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
            final long _tmpDateModified;
            _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
            final boolean _tmpContainsVideo;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfContainsVideo);
            _tmpContainsVideo = _tmp_2 != 0;
            _item = new Project(_tmpProjectUri,_tmpPreviewUri,_tmpProjectName,_tmpDateModified,_tmpContainsVideo);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every rerun of call() reuses the same pooled query, so it is released only when this
        // callable object is finalized, while each run closes its own cursor.
        _statement.release();
      }
    });
  }
}
