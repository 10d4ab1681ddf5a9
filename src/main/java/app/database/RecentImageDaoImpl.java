/*
 * Keeps a history of viewed images in the recent_image table and exposes it newest first. insert
 * writes entities with INSERT OR REPLACE. deleteAll trims the history by preview_url, keeping the
 * 50 most recently modified. insertAndClear runs the interface's DefaultImpls helper inside one
 * outer transaction. getAll returns LiveData whose query runs again whenever Room's invalidation
 * tracker reports a change to recent_image.
 */
package app.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.storage.RecentImageDao;
import app.storage.RecentImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RecentImageDaoImpl implements RecentImageDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<RecentImageEntity> insertionAdapter;
    private final SharedSQLiteStatement deleteOldStatement;

    public RecentImageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RecentImageEntity>(database) {
            @Override
            protected String createQuery() {
                // Unlike a nullif insert, id is bound exactly, so id 0 is stored as 0 and replaces
                // any conflicting row.
                return "INSERT OR REPLACE INTO `recent_image` (`id`,`preview_url`,`image_url`,`search_query`,`modified`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, RecentImageEntity recentImageEntity) {
                statement.bindLong(1, recentImageEntity.getId());
                statement.bindString(2, recentImageEntity.getPreviewUrl());
                statement.bindString(3, recentImageEntity.getImageUrl());
                statement.bindString(4, recentImageEntity.getSearchQuery());
                statement.bindLong(5, recentImageEntity.getModified());
            }
        };
        this.deleteOldStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                // Rows survive when their preview_url is among the 50 newest by modified, so 60
                // rows with distinct URLs lose the oldest 10. Duplicate URLs among the newest 50
                // let more than 50 rows remain.
                return "DELETE FROM recent_image WHERE preview_url NOT IN (SELECT preview_url FROM recent_image ORDER BY modified DESC LIMIT 50)";
            }
        };
    }

    /**
     * The getAll callable calls this each time it queries, to reach the database.
     */
    static RoomDatabase getDatabase(RecentImageDaoImpl recentImageDaoImpl) {
        return recentImageDaoImpl.database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(RecentImageEntity... recentImageEntities) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All entities are written before setTransactionSuccessful is reached. If one throws, the
            // rest of the block is skipped and endTransaction still runs.
            this.insertionAdapter.insert(recentImageEntities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The DELETE has no parameters, so the statement is executed without binding anything.
        SupportSQLiteStatement statement = this.deleteOldStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteOldStatement.release(statement);
        }
    }

    @Override
    public void insertAndClear(RecentImageEntity... recentImageEntities) {
        // Android's transactions nest: the inner begin and end calls made by the delegated methods
        // join this one. If any inner step fails to mark success, everything rolls back, so
        // inserts and trimming commit together or not at all.
        this.database.beginTransaction();
        try {
            RecentImageDao.DefaultImpls.insertAndClear(this, recentImageEntities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<RecentImageEntity>> getAll() {
        // The query is acquired once per getAll call and reused on every rerun of call(). For that
        // reason call() only closes the cursor, and the query is released in finalize once the
        // callable is collected.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM recent_image ORDER BY modified DESC", 0);
        // false means the callable is not wrapped in a transaction; the table list is what the
        // tracker watches to decide when to rerun it.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"recent_image"}, false, new Callable<List<RecentImageEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<RecentImageEntity> call() throws Exception {
                Cursor cursor = DBUtil.query(RecentImageDaoImpl.getDatabase(RecentImageDaoImpl.this), query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int previewUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "preview_url");
                    int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
                    int searchQueryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "search_query");
                    int modifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modified");
                    // An empty table yields an empty list, which observers receive as the current
                    // value.
                    List<RecentImageEntity> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        list.add(new RecentImageEntity(cursor.getInt(idIndex), cursor.getString(previewUrlIndex), cursor.getString(imageUrlIndex), cursor.getString(searchQueryIndex), cursor.getLong(modifiedIndex)));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
