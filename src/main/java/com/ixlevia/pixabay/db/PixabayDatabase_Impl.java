package com.ixlevia.pixabay.db;

import androidx.room.RoomDatabase;
import androidx.room.f_2;
import androidx.room.n_2;
import androidx.room.u_2;

import app.storage.RecentImageDao;
import storage.RecentImageDao_Impl;
import app.storage.TagDao;
import storage.TagDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m4.g_2;
import m4.h_2;

@SuppressWarnings("unchecked")
public final class PixabayDatabase_Impl extends PixabayDatabase {

    private volatile TagDao tagDao;
    private volatile RecentImageDao recentImageDao;


    /**
     * Double-checked locking. The volatile field lets the unlocked read see only a fully built
     * DAO. The second null check under the lock stops two threads from each creating one.
     */
    @Override
    public RecentImageDao getRecentImageDao() {
        if (recentImageDao != null) {
            return recentImageDao;
        } else {
            synchronized (this) {
                if (recentImageDao == null) {
                    recentImageDao = new RecentImageDao_Impl(this);
                }
                return recentImageDao;
            }
        }
    }


    /**
     * Returns the single TagDao_Impl, created on first call with the same locking as above.
     */
    @Override
    public TagDao getImageDao() {
        if (tagDao != null) {
            return tagDao;
        } else {
            synchronized (this) {
                if (tagDao == null) {
                    tagDao = new TagDao_Impl(this);
                }
                return tagDao;
            }
        }
    }


    @Override
    protected n_2 g() {
        final HashMap<String, String> tableNameMapping = new HashMap<>(0);
        final HashMap<String, Set<String>> shadowTablesMapping = new HashMap<>(0);
        // These two table names must match the tables created below. The other two mappings are
        // empty.
        return new n_2(this, tableNameMapping, shadowTablesMapping, "tag", "recent_image");
    }


    @Override
    protected h_2 h(f_2 configuration) {
        final u_2 _openCallback =
                new u_2(configuration, new u_2.b_2(3) {

            @Override
            public void a(g_2 _db) {
                // IF NOT EXISTS leaves an already present table untouched instead of failing.
                _db.s("CREATE TABLE IF NOT EXISTS `tag` (`tag` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`tag`))");
                _db.s("CREATE TABLE IF NOT EXISTS `recent_image` (`id` INTEGER NOT NULL, `preview_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `search_query` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.s("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash string passed to u_2 below. INSERT OR
                // REPLACE keeps exactly one row, under id 42.
                _db.s("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd965b54f941c2d257e675edd3eeee8ca')");
            }


            @Override
            public void b(g_2 _db) {
                // Both tables are dropped before any registered callback's b runs. A null callback
                // list is skipped.
                _db.s("DROP TABLE IF EXISTS `tag`");
                _db.s("DROP TABLE IF EXISTS `recent_image`");
                List<? extends RoomDatabase.b_2> _callbacks = PixabayDatabase_Impl.this.h;
                if (_callbacks != null) {
                    for (RoomDatabase.b_2 _callback : _callbacks) {
                        _callback.b(_db);
                    }
                }
            }


            @Override
            public void c(g_2 _db) {
                // Runs a on every registered callback, and does nothing when the list is null.
                List<? extends RoomDatabase.b_2> _callbacks = PixabayDatabase_Impl.this.h;
                if (_callbacks != null) {
                    for (RoomDatabase.b_2 _callback : _callbacks) {
                        _callback.a(_db);
                    }
                }
            }


            @Override
            public void d(g_2 _db) {
                // The field a is set before w and the callbacks run, so it already holds this
                // connection while they execute.
                PixabayDatabase_Impl.this.a = _db;
                PixabayDatabase_Impl.this.w(_db);
                List<? extends RoomDatabase.b_2> _callbacks = PixabayDatabase_Impl.this.h;
                if (_callbacks != null) {
                    for (RoomDatabase.b_2 _callback : _callbacks) {
                        _callback.c(_db);
                    }
                }
            }


            @Override
            public void e(g_2 _db) {

            }


            @Override
            public void f(g_2 _db) {
                l4.b_2.a(_db);
            }


            @Override
            public u_2.c_2 g(g_2 _db) {
                // Expected schema. Each column's NOT NULL flag and primary-key position (1 for the
                // key, 0 otherwise) must match what is read back from the database.
                final HashMap<String, l4.e_2.a_2> _columnsTag = new HashMap<>(2);
                _columnsTag.put("tag", new l4.e_2.a_2("tag", "TEXT", true, 1, null, 1));
                _columnsTag.put("modified", new l4.e_2.a_2("modified", "INTEGER", true, 0, null, 1));
                final HashSet<l4.e_2.c_2> _foreignKeysTag = new HashSet<>(0);
                final HashSet<l4.e_2.e_3> _indicesTag = new HashSet<>(0);
                final l4.e_2 _infoTag = new l4.e_2("tag", _columnsTag, _foreignKeysTag, _indicesTag);
                final l4.e_2 _existingTag = l4.e_2.a(_db, "tag");
                // tag is checked first. A mismatch returns at once, so recent_image goes unchecked
                // and only the first mismatch is reported, with expected and found text.
                if (!_infoTag.equals(_existingTag)) {
                    return new u_2.c_2(false, "tag(com.ixlevia.pixabay.db.TagEntity).\n"
                            + " Expected:\n" + _infoTag + "\n"
                            + " Found:\n" + _existingTag);
                }
                final HashMap<String, l4.e_2.a_2> _columnsRecentImage = new HashMap<>(5);
                _columnsRecentImage.put("id", new l4.e_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsRecentImage.put("preview_url", new l4.e_2.a_2("preview_url", "TEXT", true, 0, null, 1));
                _columnsRecentImage.put("image_url", new l4.e_2.a_2("image_url", "TEXT", true, 0, null, 1));
                _columnsRecentImage.put("search_query", new l4.e_2.a_2("search_query", "TEXT", true, 0, null, 1));
                _columnsRecentImage.put("modified", new l4.e_2.a_2("modified", "INTEGER", true, 0, null, 1));
                final HashSet<l4.e_2.c_2> _foreignKeysRecentImage = new HashSet<>(0);
                final HashSet<l4.e_2.e_3> _indicesRecentImage = new HashSet<>(0);
                final l4.e_2 _infoRecentImage = new l4.e_2("recent_image", _columnsRecentImage, _foreignKeysRecentImage, _indicesRecentImage);
                final l4.e_2 _existingRecentImage = l4.e_2.a(_db, "recent_image");
                if (!_infoRecentImage.equals(_existingRecentImage)) {
                    return new u_2.c_2(false, "recent_image(com.ixlevia.pixabay.db.RecentImageEntity).\n"
                            + " Expected:\n" + _infoRecentImage + "\n"
                            + " Found:\n" + _existingRecentImage);
                }
                // Both tables matched the expected schema.
                return new u_2.c_2(true, null);
            }
        },"d965b54f941c2d257e675edd3eeee8ca", "e5ae2bb5b7f0cb81fcca7d652fb2e7d1");
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
        final h_2 _helper = configuration.c.a(_sqliteConfig);
        return _helper;
    }


    @Override
    public List<k4.b_2> j(
            final Map<Class<? extends k4.a_2>, k4.a_2> autoMigrationSpecs
    ) {
        // No auto-migrations: the spec map is ignored and the list is always empty.
        return new ArrayList<>();
    }


    @Override
    public Set<Class<? extends k4.a_2>> p() {
        final HashSet<Class<? extends k4.a_2>> autoMigrationSpecs = new HashSet<>();
        return autoMigrationSpecs;
    }


    @Override
    protected Map<Class<?>, List<Class<?>>> q() {
        // Each DAO maps to the converter classes its implementation reports.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(TagDao.class, TagDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(RecentImageDao.class, RecentImageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
