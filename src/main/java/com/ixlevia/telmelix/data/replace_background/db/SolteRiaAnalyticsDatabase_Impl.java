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

import m4.g_2;
import m4.h_2;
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

  @Override
  @NonNull
  protected h_2 h(@NonNull final DatabaseConfiguration config) {
    // The delegate is built for schema version 1. The first hash string at the end of this call is
    // the same literal that gets written into room_master_table below, and the two must stay
    // equal.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(@NonNull final g_2 db) {
        // AUTOINCREMENT stops SQLite from reusing an id, even after the row with the highest id is
        // deleted. IF NOT EXISTS leaves an existing table untouched whatever its columns, so a
        // differing shape only shows up in the check further down.
        db.s("CREATE TABLE IF NOT EXISTS `rb_analytics_category_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL, `category_type` TEXT NOT NULL, `usage` INTEGER NOT NULL)");
        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed key if this runs again, instead of
        // adding a duplicate.
        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c51242466cc99828ca57b761cc76e4a1')");
      }

      @Override
      public void b(@NonNull final g_2 db) {
        // The table is dropped before any callback runs, so the callbacks see the database without
        // it. IF EXISTS makes the drop a no-op when the table is absent.
        db.s("DROP TABLE IF EXISTS `rb_analytics_category_items`");
        // The callback list may be null, and then nothing is notified. The same holds for the two
        // loops below.
        final List _callbacks = SolteRiaAnalyticsDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).b(db);
          }
        }
      }

      @Override
      public void c(@NonNull final g_2 db) {
        final List _callbacks = SolteRiaAnalyticsDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(@NonNull final g_2 db) {
        // The field is assigned first, so w and the callbacks below run only after it holds this
        // connection.
        SolteRiaAnalyticsDatabase_Impl.this.a = db;
        SolteRiaAnalyticsDatabase_Impl.this.w(db);
        final List _callbacks = SolteRiaAnalyticsDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).c(db);
          }
        }
      }

      @Override
      public void e(@NonNull final g_2 db) {
      }

      @Override
      public void f(@NonNull final g_2 db) {
        l4.b_2.a(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult g(@NonNull final g_2 db) {
        // These entries must stay in step with the CREATE TABLE statement above. The table built
        // from them is compared with the one read from the database, and any difference fails the
        // check instead of letting the database open.
        final HashMap<String, l4.e_2.a_2> _columnsRbAnalyticsCategoryItems = new HashMap<String, l4.e_2.a_2>(4);
        _columnsRbAnalyticsCategoryItems.put("id", new l4.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRbAnalyticsCategoryItems.put("content", new l4.e_2.a_2("content", "TEXT", true, 0, null, 1));
        _columnsRbAnalyticsCategoryItems.put("category_type", new l4.e_2.a_2("category_type", "TEXT", true, 0, null, 1));
        _columnsRbAnalyticsCategoryItems.put("usage", new l4.e_2.a_2("usage", "INTEGER", true, 0, null, 1));
        final HashSet<l4.e_2.c_2> _foreignKeysRbAnalyticsCategoryItems = new HashSet<l4.e_2.c_2>(0);
        final HashSet<l4.e_2.e_3> _indicesRbAnalyticsCategoryItems = new HashSet<l4.e_2.e_3>(0);
        final l4.e_2 _infoRbAnalyticsCategoryItems = new l4.e_2("rb_analytics_category_items", _columnsRbAnalyticsCategoryItems, _foreignKeysRbAnalyticsCategoryItems, _indicesRbAnalyticsCategoryItems);
        final l4.e_2 _existingRbAnalyticsCategoryItems = l4.e_2.a(db, "rb_analytics_category_items");
        // The message names the entity class and prints both the expected and the found shape, so
        // the differing column can be seen.
        if (!_infoRbAnalyticsCategoryItems.equals(_existingRbAnalyticsCategoryItems)) {
          return new RoomOpenHelper.ValidationResult(false, "rb_analytics_category_items(com.ixlevia.telmelix.data.replace_background.entity.SolteRiaAnalyticsCategoryItemEntity).\n"
                  + " Expected:\n" + _infoRbAnalyticsCategoryItems + "\n"
                  + " Found:\n" + _existingRbAnalyticsCategoryItems);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c51242466cc99828ca57b761cc76e4a1", "7fdc771a445a6e48b55fb8a0df9e4d97");
    final h_2.b_2 _sqliteConfigBuilder = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfigBuilder);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the table named here is tracked for changes, so a new table needs its name added.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rb_analytics_category_items");
  }

  @Override
  @NonNull
  public List<k4.b_2> j(
      @NonNull final Map<Class<? extends k4.a_2>, k4.a_2> autoMigrationSpecsMap) {
    return new ArrayList<k4.b_2>();
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The map is keyed by the DAO interface, with the converters its implementation reports.
    _typeConvertersMap.put(AnalyticsCategoryDao.class, AnalyticsCategoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends k4.a_2>> p() {
    final HashSet<Class<? extends k4.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k4.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public AnalyticsCategoryDao getAnalyticsDao() {
    // The field is volatile, so this unlocked read sees a fully built DAO. The second null check
    // inside the lock keeps two racing threads from each creating an instance.
    if (categoryItemDao != null) {
      return categoryItemDao;
    } else {
      synchronized(this) {
        if(categoryItemDao == null) {
          categoryItemDao = new AnalyticsCategoryDaoImpl(this);
        }
        return categoryItemDao;
      }
    }
  }
}
