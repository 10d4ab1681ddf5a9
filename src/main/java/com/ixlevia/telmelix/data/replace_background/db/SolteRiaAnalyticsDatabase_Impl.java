/*
 * Opens the analytics database and hands out its only DAO. createOpenHelper wraps a
 * RoomOpenHelper.Delegate whose hooks create, drop and validate the rb_analytics_category_items
 * table, and a helper built from the caller's configuration runs those hooks when the file is
 * opened. onOpen stores the live connection in mDatabase and starts the invalidation tracker,
 * which watches the same single table that clearAllTables empties. getAnalyticsDao builds one
 * AnalyticsCategoryDaoImpl on the first call and returns that same object after that.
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

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import app.database.AnalyticsCategoryDao;
import app.database.AnalyticsCategoryDaoImpl;

/**
 * <p>Room generated implementation of {@link SolteRiaAnalyticsDatabase}.
 * Manages the {@code rb_analytics_category_items} table and wires up
 * {@link AnalyticsCategoryDaoImpl}.</p>
 */
@SuppressWarnings("all")
public final class SolteRiaAnalyticsDatabase_Impl extends SolteRiaAnalyticsDatabase {
  // Lazily initialized DAO instance; created in getAnalyticsDao() via double-checked locking.
  private volatile AnalyticsCategoryDao categoryItemDao;

  /**
   * Builds the helper that opens the database file: the delegate below gives the schema hooks, and
   * config gives the context, file name and helper factory.
   */
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1; the first hash passed after the delegate must equal
    // the one createAllTables writes into room_master_table, or an existing file counts as a
    // schema mismatch.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT with NOT NULL lets SQLite assign ids that are never reused, and every
        // other column is NOT NULL, so each insert must supply content, category_type and usage.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rb_analytics_category_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL, `category_type` TEXT NOT NULL, `usage` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity row sits under the fixed key 42, and INSERT OR REPLACE overwrites that row
        // instead of failing when it already exists.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c51242466cc99828ca57b761cc76e4a1')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The table is dropped before the callbacks run, so each onDestructiveMigration sees a
        // file without it.
        db.execSQL("DROP TABLE IF EXISTS `rb_analytics_category_items`");
        final List _callbacks = SolteRiaAnalyticsDatabase_Impl.this.mCallbacks;
        // mCallbacks is null when no callbacks were registered, so the loop is skipped rather than
        // throwing.
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List _callbacks = SolteRiaAnalyticsDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored before the tracker is set up so that the tracker and the onOpen
        // callbacks all work on this open database.
        SolteRiaAnalyticsDatabase_Impl.this.mDatabase = db;
        SolteRiaAnalyticsDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List _callbacks = SolteRiaAnalyticsDatabase_Impl.this.mCallbacks;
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
        // Removes Room's full-text-search sync triggers after a migration so that they can be
        // recreated for the current schema.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsRbAnalyticsCategoryItems = new HashMap<String, TableInfo.Column>(4);
        // Arguments are name, SQL type, not-null flag, position in the primary key (1 for id, 0
        // for columns outside the key), default value and creation source; the other three columns
        // are marked not null, matching the CREATE statement.
        _columnsRbAnalyticsCategoryItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRbAnalyticsCategoryItems.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        _columnsRbAnalyticsCategoryItems.put("category_type", new TableInfo.Column("category_type", "TEXT", true, 0, null, 1));
        _columnsRbAnalyticsCategoryItems.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRbAnalyticsCategoryItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRbAnalyticsCategoryItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRbAnalyticsCategoryItems = new TableInfo("rb_analytics_category_items", _columnsRbAnalyticsCategoryItems, _foreignKeysRbAnalyticsCategoryItems, _indicesRbAnalyticsCategoryItems);
        // TableInfo.read loads the table's real columns, keys and indices from the open file so
        // they can be compared with the expected description.
        final TableInfo _existingRbAnalyticsCategoryItems = TableInfo.read(db, "rb_analytics_category_items");
        // Any difference fails validation; for example, if usage were nullable in the file, equals
        // returns false and the message shows both descriptions.
        if (!_infoRbAnalyticsCategoryItems.equals(_existingRbAnalyticsCategoryItems)) {
          return new RoomOpenHelper.ValidationResult(false, "rb_analytics_category_items(com.ixlevia.telmelix.data.replace_background.entity.SolteRiaAnalyticsCategoryItemEntity).\n"
                  + " Expected:\n" + _infoRbAnalyticsCategoryItems + "\n"
                  + " Found:\n" + _existingRbAnalyticsCategoryItems);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c51242466cc99828ca57b761cc76e4a1", "7fdc771a445a6e48b55fb8a0df9e4d97");
    // The helper gets the same context and name as the Room configuration, and _openCallback is
    // its callback, so every open goes through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties every table of the database.
   */
  @Override
  public void clearAllTables() {
    // The first argument, false, tells performClear that the database has no foreign keys, so it
    // doesn't toggle foreign-key checks around the deletes.
    super.performClear(false, "rb_analytics_category_items");
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty and the tracker watches only
    // the one named table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rb_analytics_category_items");
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters are keyed by the DAO interface so that Room can check that each one the DAO needs
    // was supplied when the database was built.
    _typeConvertersMap.put(AnalyticsCategoryDao.class, AnalyticsCategoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public AnalyticsCategoryDao getAnalyticsDao() {
    // The volatile read lets most calls return without locking once the DAO exists.
    if (categoryItemDao != null) {
      return categoryItemDao;
    } else {
      synchronized(this) {
        // The second check inside the lock stops two threads that both saw null from each creating
        // a separate AnalyticsCategoryDaoImpl.
        if(categoryItemDao == null) {
          categoryItemDao = new AnalyticsCategoryDaoImpl(this);
        }
        return categoryItemDao;
      }
    }
  }
}
