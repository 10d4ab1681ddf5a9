/*
 * Opens the gradient database and hands out its only DAO, typed as GradientRepository.
 * createOpenHelper gives RoomOpenHelper a delegate that creates, drops and validates the single
 * gradient table, then builds the SQLite helper from the caller's configuration. onOpen records
 * the connection and starts an invalidation tracker over that table, the same one clearAllTables
 * empties. gradientDao creates one GradientDaoImpl on the first call and returns it from then on.
 */
package com.ixlevia.telmelix.db.gradient;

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

import app.gradient.GradientDaoImpl;
import app.gradient.GradientRepository;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

/**
 * <p>Room generated implementation of the gradient database.
 * Manages the {@code gradient} table.</p>
 */
@SuppressWarnings("all")
public final class GradientDatabase_Impl extends GradientDatabase {
  /**
   * Caches the single DAO; volatile so the unlocked read in gradientDao sees a fully constructed
   * object.
   */
  private volatile GradientRepository gradientDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 1 and the first hash after it must match the identity row stored by
    // createAllTables, or an existing file is rejected as a schema mismatch.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Unlike the other columns, id lacks NOT NULL, while AUTOINCREMENT still makes SQLite hand
        // out increasing ids that are never reused; colors is TEXT, and the other five columns are
        // integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gradient` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `angle` INTEGER NOT NULL, `colors` TEXT NOT NULL, `widthDivider` INTEGER NOT NULL, `heightDivider` INTEGER NOT NULL, `tileMode` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one identity row under key 42, overwriting any row left from an
        // earlier create.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51eb45f655c9736df727e93a85027c63')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The table is dropped before callbacks learn of the destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `gradient`");
        // mCallbacks can be null when nothing was registered, and then no callback runs.
        final List _callbacks = GradientDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List _callbacks = GradientDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The field is set before the tracker and the callbacks are called, so all of them run
        // after it holds this connection.
        GradientDatabase_Impl.this.mDatabase = db;
        GradientDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List _callbacks = GradientDatabase_Impl.this.mCallbacks;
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
        // Removes Room's full-text-search sync triggers after a migration so they can be recreated
        // for the current schema.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsGradient = new HashMap<String, TableInfo.Column>(6);
        // id is expected with the not-null flag false and primary key position 1, matching the
        // CREATE statement that leaves out NOT NULL; setting the flag to true would make
        // validation fail on files built by createAllTables.
        _columnsGradient.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        // The remaining five columns are not null and outside the key, just as createAllTables
        // declares them.
        _columnsGradient.put("angle", new TableInfo.Column("angle", "INTEGER", true, 0, null, 1));
        _columnsGradient.put("colors", new TableInfo.Column("colors", "TEXT", true, 0, null, 1));
        _columnsGradient.put("widthDivider", new TableInfo.Column("widthDivider", "INTEGER", true, 0, null, 1));
        _columnsGradient.put("heightDivider", new TableInfo.Column("heightDivider", "INTEGER", true, 0, null, 1));
        _columnsGradient.put("tileMode", new TableInfo.Column("tileMode", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGradient = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGradient = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGradient = new TableInfo("gradient", _columnsGradient, _foreignKeysGradient, _indicesGradient);
        // TableInfo.read describes the gradient table as it really is in the open file, for
        // comparison with the expected description.
        final TableInfo _existingGradient = TableInfo.read(db, "gradient");
        // Any column, key or index difference fails validation, with a message showing both the
        // expected and the found description.
        if (!_infoGradient.equals(_existingGradient)) {
          return new RoomOpenHelper.ValidationResult(false, "gradient(com.ixlevia.telmelix.db.gradient.GradientEntity).\n"
                  + " Expected:\n" + _infoGradient + "\n"
                  + " Found:\n" + _existingGradient);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "51eb45f655c9736df727e93a85027c63", "97923fb8275a2b0dc8810581f1a1d7fe");
    // The helper takes the context, the name and _openCallback from this method, so every open
    // runs the delegate's hooks.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties every table of the database.
   */
  @Override
  public void clearAllTables() {
    // false tells performClear that there are no foreign keys to handle while it deletes every
    // gradient row.
    super.performClear(false, "gradient");
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so the tracker watches only the gradient table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "gradient");
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are declared, so the list is empty.
    return new ArrayList<Migration>();
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The key is GradientRepository, the type gradientDao returns, while the converters come
    // from GradientDaoImpl.
    _typeConvertersMap.put(GradientRepository.class, GradientDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public GradientRepository gradientDao() {
    // Returns the cached DAO without locking once it exists.
    if (gradientDao != null) {
      return gradientDao;
    } else {
      synchronized(this) {
        // Checking again inside the lock ensures that two racing threads share one GradientDaoImpl
        // instead of each building its own.
        if(gradientDao == null) {
          gradientDao = new GradientDaoImpl(this);
        }
        return gradientDao;
      }
    }
  }
}
