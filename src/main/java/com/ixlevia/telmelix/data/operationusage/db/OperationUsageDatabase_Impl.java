package com.ixlevia.telmelix.data.operationusage.db;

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

import app.banner.store.BannerCollection;
import app.banner.store.BannerCollection_Impl;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

/**
 * <p>Room implementation of the operation usage database (Room.databaseBuilder looks it up by
 * this name). Manages the {@code operation_usage} table: one row an operation type with its usage
 * count, read into the config request (AppRemoteConfigLoader) and written by StatsReporter. The
 * identity hash is the MD5 of the table's create statement.</p>
 */
@SuppressWarnings("all")
public final class OperationUsageDatabase_Impl extends OperationUsageDatabase {
  private volatile BannerCollection operationUsageDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `operation_usage` (`operationType` INTEGER NOT NULL, `usageCount` INTEGER NOT NULL, PRIMARY KEY(`operationType`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a7e04f4c664022d44ecc870ea327d55')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `operation_usage`");
        final List _callbacks = OperationUsageDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List _callbacks = OperationUsageDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        OperationUsageDatabase_Impl.this.mDatabase = db;
        OperationUsageDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List _callbacks = OperationUsageDatabase_Impl.this.mCallbacks;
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
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsOperationUsage = new HashMap<String, TableInfo.Column>(2);
        _columnsOperationUsage.put("operationType", new TableInfo.Column("operationType", "INTEGER", true, 1, null, 1));
        _columnsOperationUsage.put("usageCount", new TableInfo.Column("usageCount", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperationUsage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperationUsage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperationUsage = new TableInfo("operation_usage", _columnsOperationUsage, _foreignKeysOperationUsage, _indicesOperationUsage);
        final TableInfo _existingOperationUsage = TableInfo.read(db, "operation_usage");
        if (!_infoOperationUsage.equals(_existingOperationUsage)) {
          return new RoomOpenHelper.ValidationResult(false, "operation_usage(app.operation.OperationUsageEntity).\n"
                  + " Expected:\n" + _infoOperationUsage + "\n"
                  + " Found:\n" + _existingOperationUsage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3a7e04f4c664022d44ecc870ea327d55", "c9223ec168fee64fe0d0950f61575fc9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.performClear(false, "operation_usage");
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "operation_usage");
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
    _typeConvertersMap.put(BannerCollection.class, BannerCollection_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public BannerCollection getOperationUsageDao() {
    if (operationUsageDao != null) {
      return operationUsageDao;
    } else {
      synchronized(this) {
        if(operationUsageDao == null) {
          operationUsageDao = new BannerCollection_Impl(this);
        }
        return operationUsageDao;
      }
    }
  }
}
