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
import m4.g_2;
import m4.h_2;

/**
 * <p>Room generated implementation of the gradient database.
 * Manages the {@code gradient} table.</p>
 */
@SuppressWarnings("all")
public final class GradientDatabase_Impl extends GradientDatabase {
  private volatile GradientRepository gradientDao;

  @Override
  @NonNull
  protected h_2 h(@NonNull final DatabaseConfiguration config) {
    // The delegate is built for schema version 1. The first hash at the end of this call must
    // equal the literal inserted into room_master_table below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(@NonNull final g_2 db) {
        // id is the only column without NOT NULL. As an INTEGER PRIMARY KEY it still receives a
        // value from SQLite when inserted as null, and AUTOINCREMENT keeps deleted ids from being
        // handed out again.
        db.s("CREATE TABLE IF NOT EXISTS `gradient` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `angle` INTEGER NOT NULL, `colors` TEXT NOT NULL, `widthDivider` INTEGER NOT NULL, `heightDivider` INTEGER NOT NULL, `tileMode` INTEGER NOT NULL)");
        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE leaves one row under the fixed key if this runs more than once.
        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51eb45f655c9736df727e93a85027c63')");
      }

      @Override
      public void b(@NonNull final g_2 db) {
        // The table is dropped before the callbacks run, and IF EXISTS tolerates a missing table.
        db.s("DROP TABLE IF EXISTS `gradient`");
        // A null callback list skips notification, here and in the two loops below.
        final List _callbacks = GradientDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).b(db);
          }
        }
      }

      @Override
      public void c(@NonNull final g_2 db) {
        final List _callbacks = GradientDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(@NonNull final g_2 db) {
        // The field is set before w and the callbacks are called, so all of them run after it
        // holds this connection.
        GradientDatabase_Impl.this.a = db;
        GradientDatabase_Impl.this.w(db);
        final List _callbacks = GradientDatabase_Impl.this.h;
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
        final HashMap<String, l4.e_2.a_2> _columnsGradient = new HashMap<String, l4.e_2.a_2>(6);
        // Unlike the other five entries, this one carries false, matching id being created without
        // NOT NULL. The two must agree for the comparison below to pass.
        _columnsGradient.put("id", new l4.e_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsGradient.put("angle", new l4.e_2.a_2("angle", "INTEGER", true, 0, null, 1));
        _columnsGradient.put("colors", new l4.e_2.a_2("colors", "TEXT", true, 0, null, 1));
        _columnsGradient.put("widthDivider", new l4.e_2.a_2("widthDivider", "INTEGER", true, 0, null, 1));
        _columnsGradient.put("heightDivider", new l4.e_2.a_2("heightDivider", "INTEGER", true, 0, null, 1));
        _columnsGradient.put("tileMode", new l4.e_2.a_2("tileMode", "INTEGER", true, 0, null, 1));
        final HashSet<l4.e_2.c_2> _foreignKeysGradient = new HashSet<l4.e_2.c_2>(0);
        final HashSet<l4.e_2.e_3> _indicesGradient = new HashSet<l4.e_2.e_3>(0);
        // This expected table is compared with the one read from the database, so every entry
        // above must track the CREATE TABLE statement.
        final l4.e_2 _infoGradient = new l4.e_2("gradient", _columnsGradient, _foreignKeysGradient, _indicesGradient);
        final l4.e_2 _existingGradient = l4.e_2.a(db, "gradient");
        // The message names the entity class and prints the expected and found shapes side by
        // side.
        if (!_infoGradient.equals(_existingGradient)) {
          return new RoomOpenHelper.ValidationResult(false, "gradient(com.ixlevia.telmelix.db.gradient.GradientEntity).\n"
                  + " Expected:\n" + _infoGradient + "\n"
                  + " Found:\n" + _existingGradient);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "51eb45f655c9736df727e93a85027c63", "97923fb8275a2b0dc8810581f1a1d7fe");
    final h_2.b_2 _sqliteConfigBuilder = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfigBuilder);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the gradient table is tracked for changes, so a new table needs its name added here.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "gradient");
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
    // The key is GradientRepository, the type getGradientDao returns, while the converters come
    // from GradientDaoImpl.
    _typeConvertersMap.put(GradientRepository.class, GradientDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends k4.a_2>> p() {
    final HashSet<Class<? extends k4.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k4.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public GradientRepository getGradientDao() {
    // The field is volatile, so this unlocked read sees a fully built instance. The second null
    // check under the lock prevents two threads from each creating one.
    if (gradientDao != null) {
      return gradientDao;
    } else {
      synchronized(this) {
        if(gradientDao == null) {
          gradientDao = new GradientDaoImpl(this);
        }
        return gradientDao;
      }
    }
  }
}
