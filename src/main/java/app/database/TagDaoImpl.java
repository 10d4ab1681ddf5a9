/*
 * Stores search tags with a last-modified time in the tag table and exposes them newest first. A
 * plain string passed to insert is stamped with the current time and then goes through the INSERT
 * OR REPLACE adapter in a transaction. Deletion matches entities by their tag string. getAll
 * returns LiveData that reruns its query when Room's invalidation tracker reports a change to the
 * tag table.
 */
package app.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.storage.TagDao;
import app.storage.TagEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TagDaoImpl implements TagDao {
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<TagEntity> deletionAdapter;
    private final SharedSQLiteStatement deleteByTagStatement;
    private final EntityInsertionAdapter<TagEntity> insertionAdapter;

    public TagDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<TagEntity>(database) {
            @Override
            protected String createQuery() {
                // A tag that conflicts with a stored row is replaced, which updates its modified
                // time to the new value.
                return "INSERT OR REPLACE INTO `tag` (`tag`,`modified`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TagEntity tagEntity) {
                statement.bindString(1, tagEntity.getTag());
                statement.bindLong(2, tagEntity.getModified());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TagEntity>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `tag` WHERE `tag` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TagEntity tagEntity) {
                statement.bindString(1, tagEntity.getTag());
            }
        };
        this.deleteByTagStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM tag WHERE tag=?";
            }
        };
    }

    static RoomDatabase getDatabase(TagDaoImpl tagDaoImpl) {
        return tagDaoImpl.database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(String tag) {
        // Overload resolution sends this to insert(TagEntity...). Stamping the current time makes
        // the tag sort first under getAll's ORDER BY modified DESC.
        insert(new TagEntity(tag, System.currentTimeMillis()));
    }

    @Override
    public void delete(TagEntity... tagEntities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The DELETE runs once per entity; a tag not in the table deletes nothing. An empty
            // array runs no statement, but the transaction still commits.
            this.deletionAdapter.handleMultiple(tagEntities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Each entity is bound and written with the same compiled statement, in array order.
     */
    public void insert(TagEntity... tagEntities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(tagEntities);
            // Reached only if every entity was written; endTransaction runs in all cases.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<TagEntity>> getAll() {
        // As with the other LiveData query, this object is kept for every rerun and released only
        // from the callable's finalize.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM tag ORDER BY modified DESC", 0);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"tag"}, false, new Callable<List<TagEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<TagEntity> call() throws Exception {
                Cursor cursor = DBUtil.query(TagDaoImpl.getDatabase(TagDaoImpl.this), query, false, null);
                try {
                    // Column indexes are looked up by name, so the order of columns in SELECT *
                    // does not matter; a missing column throws.
                    int tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
                    int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
                    List<TagEntity> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(new TagEntity(cursor.getString(tagIndex), cursor.getLong(modifiedIndex)));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
