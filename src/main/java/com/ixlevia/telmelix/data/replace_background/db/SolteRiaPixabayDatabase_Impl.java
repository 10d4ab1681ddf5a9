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
import solteria.PixabayCategoryDao;
import solteria.PixabayCategoryDaoImpl;
import solteria.PixabayImageDao;
import solteria.PixabayImageDaoImpl;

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
   * Holds the PixabayImageDao instance returned by getPixabayImageDao.
   */
  private volatile PixabayImageDao tagDao;

  /**
   * Holds the PixabayCategoryDao instance returned by getPixabayCategoryDao.
   */
  private volatile PixabayCategoryDao recentImageDao;

  @Override
  @NonNull
  protected h_2 h(@NonNull final DatabaseConfiguration config) {
    // Schema version 1. The first hash string at the end of this call must equal the literal
    // written into room_master_table below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(@NonNull final g_2 db) {
        // The tag text itself is the primary key, so a second row with the same tag conflicts with
        // the first.
        db.s("CREATE TABLE IF NOT EXISTS `tag` (`tag` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`tag`))");
        // There is no AUTOINCREMENT here, so id comes from the inserted value, and two images with
        // the same id conflict on the primary key.
        db.s("CREATE TABLE IF NOT EXISTS `recent_image` (`id` INTEGER NOT NULL, `preview_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `search_query` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row under the fixed key when this runs again. The hash must
        // stay the same literal as the first hash passed to the constructor below.
        db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd965b54f941c2d257e675edd3eeee8ca')");
      }

      @Override
      public void b(@NonNull final g_2 db) {
        // Neither table declares a foreign key, so the order of the two drops does not matter. IF
        // EXISTS makes each drop a no-op when the table is absent.
        db.s("DROP TABLE IF EXISTS `tag`");
        db.s("DROP TABLE IF EXISTS `recent_image`");
        // A null callback list means nothing is notified here or in the loops below.
        final List _callbacks = SolteRiaPixabayDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).b(db);
          }
        }
      }

      @Override
      public void c(@NonNull final g_2 db) {
        final List _callbacks = SolteRiaPixabayDatabase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) _callbacks.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(@NonNull final g_2 db) {
        // The field is assigned before w and the callbacks are called, so they run after it holds
        // this connection.
        SolteRiaPixabayDatabase_Impl.this.a = db;
        SolteRiaPixabayDatabase_Impl.this.w(db);
        final List _callbacks = SolteRiaPixabayDatabase_Impl.this.h;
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
        // These entries must mirror the tag CREATE TABLE statement. Any column difference from the
        // table found in the database fails the check.
        final HashMap<String, l4.e_2.a_2> _columnsTag = new HashMap<String, l4.e_2.a_2>(2);
        _columnsTag.put("tag", new l4.e_2.a_2("tag", "TEXT", true, 1, null, 1));
        _columnsTag.put("modified", new l4.e_2.a_2("modified", "INTEGER", true, 0, null, 1));
        final HashSet<l4.e_2.c_2> _foreignKeysTag = new HashSet<l4.e_2.c_2>(0);
        final HashSet<l4.e_2.e_3> _indicesTag = new HashSet<l4.e_2.e_3>(0);
        final l4.e_2 _infoTag = new l4.e_2("tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final l4.e_2 _existingTag = l4.e_2.a(db, "tag");
        // The check returns at the first mismatch. If tag fails, recent_image is never compared
        // and only tag appears in the message.
        if (!_infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "tag(com.ixlevia.pixabay.db.TagEntity).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        // These five entries must mirror the recent_image CREATE TABLE statement above, column for
        // column.
        final HashMap<String, l4.e_2.a_2> _columnsRecentImage = new HashMap<String, l4.e_2.a_2>(5);
        _columnsRecentImage.put("id", new l4.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRecentImage.put("preview_url", new l4.e_2.a_2("preview_url", "TEXT", true, 0, null, 1));
        _columnsRecentImage.put("image_url", new l4.e_2.a_2("image_url", "TEXT", true, 0, null, 1));
        _columnsRecentImage.put("search_query", new l4.e_2.a_2("search_query", "TEXT", true, 0, null, 1));
        _columnsRecentImage.put("modified", new l4.e_2.a_2("modified", "INTEGER", true, 0, null, 1));
        final HashSet<l4.e_2.c_2> _foreignKeysRecentImage = new HashSet<l4.e_2.c_2>(0);
        final HashSet<l4.e_2.e_3> _indicesRecentImage = new HashSet<l4.e_2.e_3>(0);
        final l4.e_2 _infoRecentImage = new l4.e_2("recent_image", _columnsRecentImage, _foreignKeysRecentImage, _indicesRecentImage);
        final l4.e_2 _existingRecentImage = l4.e_2.a(db, "recent_image");
        if (!_infoRecentImage.equals(_existingRecentImage)) {
          return new RoomOpenHelper.ValidationResult(false, "recent_image(com.ixlevia.pixabay.db.RecentImageEntity).\n"
                  + " Expected:\n" + _infoRecentImage + "\n"
                  + " Found:\n" + _existingRecentImage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d965b54f941c2d257e675edd3eeee8ca", "e5ae2bb5b7f0cb81fcca7d652fb2e7d1");
    final h_2.b_2 _sqliteConfigBuilder = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfigBuilder);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both table names must be listed for changes to either table to be tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tag","recent_image");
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
    // Each DAO interface maps to the converters its implementation reports.
    _typeConvertersMap.put(PixabayCategoryDao.class, PixabayCategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PixabayImageDao.class, PixabayImageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends k4.a_2>> p() {
    final HashSet<Class<? extends k4.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k4.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public PixabayImageDao getPixabayImageDao() {
    // The fields are volatile so the unlocked read sees a fully built instance. The second check
    // under the lock stops racing threads from creating two.
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          tagDao = new PixabayImageDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  @Override
  public PixabayCategoryDao getPixabayCategoryDao() {
    // This uses the same double-checked pattern as above, on its own field but the same lock.
    if (recentImageDao != null) {
      return recentImageDao;
    } else {
      synchronized(this) {
        if(recentImageDao == null) {
          recentImageDao = new PixabayCategoryDaoImpl(this);
        }
        return recentImageDao;
      }
    }
  }
}
