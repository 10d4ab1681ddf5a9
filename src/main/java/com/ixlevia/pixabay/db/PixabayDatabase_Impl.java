/*
 * Implements the Room database for two tables, tag and recent_image, at schema version 3. Each DAO
 * getter creates its implementation lazily with double-checked locking on this, so one database
 * instance hands out a single TagDao and a single RecentImageDao. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, opens and validates the schema, and installs it as
 * the callback of the SQLite helper made by the configured factory. The invalidation tracker
 * watches the same two table names that clearAllTables empties.
 */
package com.ixlevia.pixabay.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.storage.RecentImageDao;
import app.database.RecentImageDaoImpl;
import app.storage.TagDao;
import app.database.TagDaoImpl;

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

@SuppressWarnings("unchecked")
public final class PixabayDatabase_Impl extends PixabayDatabase {

    /**
     * Both DAO fields are volatile so that a DAO published inside the synchronized block is seen
     * fully built by threads reading it on the unlocked fast path.
     */
    private volatile TagDao tagDao;
    private volatile RecentImageDao recentImageDao;


    @Override
    public RecentImageDao getRecentImageDao() {
        // The unlocked check returns the cached DAO cheaply once it exists. The second check,
        // inside synchronized, stops two threads that both saw null from building two instances.
        if (recentImageDao != null) {
            return recentImageDao;
        } else {
            synchronized (this) {
                if (recentImageDao == null) {
                    recentImageDao = new RecentImageDaoImpl(this);
                }
                return recentImageDao;
            }
        }
    }


    @Override
    public TagDao getImageDao() {
        // Returns the TagDao, built with the same double-checked pattern as getRecentImageDao.
        if (tagDao != null) {
            return tagDao;
        } else {
            synchronized (this) {
                if (tagDao == null) {
                    tagDao = new TagDaoImpl(this);
                }
                return tagDao;
            }
        }
    }


    /**
     * Empties both tables.
     */
    @Override
    public void clearAllTables() {
        // The false flag agrees with the schema below, where neither table declares a foreign key.
        super.performClear(false, "tag", "recent_image");
    }


    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps stay empty: no table is renamed for observers and there are no shadow tables,
        // so observers see changes only under the two real table names passed last.
        final HashMap<String, String> tableNameMapping = new HashMap<>(0);
        final HashMap<String, Set<String>> shadowTablesMapping = new HashMap<>(0);
        return new InvalidationTracker(this, tableNameMapping, shadowTablesMapping, "tag", "recent_image");
    }


    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 passed to the delegate is the schema version that the open helper works with.
        final RoomOpenHelper _openCallback =
                new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The column types, NOT NULL flags and primary keys here must agree with the
                // TableInfo expectations in onValidateSchema, or a freshly created database fails
                // validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`tag` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`tag`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_image` (`id` INTEGER NOT NULL, `preview_url` TEXT NOT NULL, `image_url` TEXT NOT NULL, `search_query` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash string passed to RoomOpenHelper below. INSERT OR
                // REPLACE keeps exactly one row, under id 42.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd965b54f941c2d257e675edd3eeee8ca')");
            }


            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped before any registered callback's onDestructiveMigration runs. A null callback
                // list is skipped.
                _db.execSQL("DROP TABLE IF EXISTS `tag`");
                _db.execSQL("DROP TABLE IF EXISTS `recent_image`");
                List<? extends RoomDatabase.Callback> _callbacks = PixabayDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(_db);
                    }
                }
            }


            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs onCreate on every registered callback, and does nothing when the list is null.
                List<? extends RoomDatabase.Callback> _callbacks = PixabayDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(_db);
                    }
                }
            }


            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker and the callbacks run, so it already holds this
                // connection while they execute.
                PixabayDatabase_Impl.this.mDatabase = _db;
                PixabayDatabase_Impl.this.internalInitInvalidationTracker(_db);
                List<? extends RoomDatabase.Callback> _callbacks = PixabayDatabase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(_db);
                    }
                }
            }


            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {

            }


            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after any migration; the schema creates no FTS tables, so this only clears
                // any such triggers that are left over.
                DBUtil.dropFtsSyncTriggers(_db);
            }


            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected layout of tag: the tag column is the only primary-key column (position
                // 1), and both columns are NOT NULL with no default.
                final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<>(2);
                _columnsTag.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, 1));
                _columnsTag.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesTag = new HashSet<>(0);
                final TableInfo _infoTag = new TableInfo("tag", _columnsTag, _foreignKeysTag, _indicesTag);
                // Reads the live table's columns, foreign keys and indices from the open database
                // so they can be compared with the expected layout.
                final TableInfo _existingTag = TableInfo.read(_db, "tag");
                // Returns at the first mismatch, so a bad tag table is reported without
                // recent_image being checked. The message gives both the expected and the found
                // descriptions.
                if (!_infoTag.equals(_existingTag)) {
                    return new RoomOpenHelper.ValidationResult(false, "tag(com.ixlevia.pixabay.db.TagEntity).\n"
                            + " Expected:\n" + _infoTag + "\n"
                            + " Found:\n" + _existingTag);
                }
                // id is the only primary key; every other column is NOT NULL, has no default and
                // is not part of the key (position 0).
                final HashMap<String, TableInfo.Column> _columnsRecentImage = new HashMap<>(5);
                _columnsRecentImage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsRecentImage.put("preview_url", new TableInfo.Column("preview_url", "TEXT", true, 0, null, 1));
                _columnsRecentImage.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 0, null, 1));
                _columnsRecentImage.put("search_query", new TableInfo.Column("search_query", "TEXT", true, 0, null, 1));
                _columnsRecentImage.put("modified", new TableInfo.Column("modified", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecentImage = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesRecentImage = new HashSet<>(0);
                final TableInfo _infoRecentImage = new TableInfo("recent_image", _columnsRecentImage, _foreignKeysRecentImage, _indicesRecentImage);
                final TableInfo _existingRecentImage = TableInfo.read(_db, "recent_image");
                if (!_infoRecentImage.equals(_existingRecentImage)) {
                    return new RoomOpenHelper.ValidationResult(false, "recent_image(com.ixlevia.pixabay.db.RecentImageEntity).\n"
                            + " Expected:\n" + _infoRecentImage + "\n"
                            + " Found:\n" + _existingRecentImage);
                }
                // Reached only when both tables match their expected layouts exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        },"d965b54f941c2d257e675edd3eeee8ca", "e5ae2bb5b7f0cb81fcca7d652fb2e7d1");
        // Carries the context and database name from the configuration, with the RoomOpenHelper as
        // callback, into the helper that the factory creates.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }


    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs
    ) {
        // No auto-migrations are declared, so the list is empty whatever specs are passed in.
        return new ArrayList<>();
    }


    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> autoMigrationSpecs = new HashSet<>();
        return autoMigrationSpecs;
    }


    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keyed by DAO interface; each value is the list of converter classes that the matching
        // implementation reports it needs.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(TagDao.class, TagDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(RecentImageDao.class, RecentImageDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
