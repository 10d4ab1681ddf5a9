/*
 * Opens the database that holds the tag and recent_image tables and hands out one DAO for each.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates both tables, drops them, and
 * validates them one after the other, stopping at the first mismatch. onOpen stores the connection
 * in mDatabase and starts an invalidation tracker over both tables, the same two that
 * clearAllTables empties in one call. getPixabayImageDao caches its RecentImageDaoImpl in the
 * field tagDao, and getPixabayCategoryDao caches its TagDaoImpl in recentImageDao; both build
 * their object lazily under the same monitor.
 */
package com.ixlevia.telmelix.data.replace_background.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.database.RecentImageDaoImpl;
import app.database.TagDaoImpl;
import app.storage.RecentImageDao;
import app.storage.TagDao;

/**
 * <p>Room-generated implementation of {@link SolteRiaPixabayDatabase}.
 * Manages two tables:
 * <ul>
 *   <li>{@code recent_image}</li>
 *   <li>{@code tag}</li>
 * </ul>
 */
@SuppressWarnings("all")
public final class SolteRiaPixabayDatabase_Impl extends SolteRiaPixabayDatabase {
  /**
   * Holds the RecentImageDao that getPixabayImageDao creates; volatile so that a thread reading it
   * outside the lock sees a fully built object.
   */
  private volatile RecentImageDao tagDao;

  /**
   * Holds the TagDao that getPixabayCategoryDao creates, published the same way as the field
   * above.
   */
  private volatile TagDao recentImageDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 and the first hash after the delegate must agree with the identity row written by
    // createAllTables for an existing file to be accepted.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The primary key is the tag text itself, so the table holds at most one row per distinct
        // tag string.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`tag` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`tag`))");
        // id is a plain INTEGER primary key without AUTOINCREMENT, so callers supply the id, and
        // two rows with the same id collide.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recent_image` (`id` INTEGER NOT NULL, `preview_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `search_query` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one identity row under key 42, even when createAllTables
        // runs on a file that already has one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd965b54f941c2d257e675edd3eeee8ca')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Both tables are dropped before any callback is told about the destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `tag`");
        db.execSQL("DROP TABLE IF EXISTS `recent_image`");
        // A null callback list means none were registered, so the loop is skipped.
        final List _callbacks = SolteRiaPixabayDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List _callbacks = SolteRiaPixabayDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set first so that the tracker setup and the onOpen callbacks run against
        // this open connection.
        SolteRiaPixabayDatabase_Impl.this.mDatabase = db;
        SolteRiaPixabayDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List _callbacks = SolteRiaPixabayDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops Room's full-text-search sync triggers after a migration so they can be rebuilt for
        // the current schema.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(2);
        // tag is primary key position 1 and not null; modified is outside the key and also not
        // null, matching the CREATE statement.
        _columnsTag.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, 1));
        _columnsTag.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(db, "tag");
        // A mismatch in tag returns at once, so recent_image is only checked when tag already
        // matches.
        if (!_infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "tag(com.ixlevia.pixabay.db.TagEntity).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, TableInfo.Column> _columnsRecentImage = new HashMap<String, TableInfo.Column>(5);
        // id has primary key position 1, and the four other columns have position 0 and are not
        // null; changing any of them in the file makes equals fail below.
        _columnsRecentImage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRecentImage.put("preview_url", new TableInfo.Column("preview_url", "TEXT", true, 0, null, 1));
        _columnsRecentImage.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, 1));
        _columnsRecentImage.put("search_query", new TableInfo.Column("search_query", "TEXT", true, 0, null, 1));
        _columnsRecentImage.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentImage = new TableInfo("recent_image", _columnsRecentImage, _foreignKeysRecentImage, _indicesRecentImage);
        final TableInfo _existingRecentImage = TableInfo.read(db, "recent_image");
        // For example, a file whose search_query column allowed NULL would fail here, and the
        // message would list the expected and found descriptions.
        if (!_infoRecentImage.equals(_existingRecentImage)) {
          return new RoomOpenHelper.ValidationResult(false, "recent_image(com.ixlevia.pixabay.db.RecentImageEntity).\n"
                  + " Expected:\n" + _infoRecentImage + "\n"
                  + " Found:\n" + _existingRecentImage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d965b54f941c2d257e675edd3eeee8ca", "e5ae2bb5b7f0cb81fcca7d652fb2e7d1");
    // The SQLite helper takes the context, the database name and _openCallback, so opening the
    // file always runs the delegate's hooks.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder);
    return _helper;
  }

  /**
   * Empties both tables.
   */
  @Override
  public void clearAllTables() {
    // false means there are no foreign keys, so performClear needs no foreign-key handling while
    // it deletes from both tables.
    super.performClear(false, "tag", "recent_image");
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, both maps are empty, and the tracker watches exactly tag and
    // recent_image.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tag","recent_image");
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are declared, so the returned list is empty.
    return new ArrayList<Migration>();
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface maps to the converters its implementation needs, so Room can check that
    // all of them were provided.
    _typeConvertersMap.put(TagDao.class, TagDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RecentImageDao.class, RecentImageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public RecentImageDao getPixabayImageDao() {
    // The unlocked read returns the cached DAO once it exists; only the first calls take the lock.
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        // Rechecking under the lock means that when two threads race, just one RecentImageDaoImpl
        // is created and both get it.
        if(tagDao == null) {
          tagDao = new RecentImageDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  @Override
  public TagDao getPixabayCategoryDao() {
    // Same double-checked pattern as above, using recentImageDao as the cache for the TagDaoImpl.
    if (recentImageDao != null) {
      return recentImageDao;
    } else {
      synchronized(this) {
        // The check inside synchronized(this) keeps a second thread that also saw null from
        // replacing the first TagDaoImpl.
        if(recentImageDao == null) {
          recentImageDao = new TagDaoImpl(this);
        }
        return recentImageDao;
      }
    }
  }
}
