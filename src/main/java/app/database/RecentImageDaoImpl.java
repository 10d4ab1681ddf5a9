package app.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.storage.RecentImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import l4.a_2;
import l4.b_2;
import m4.k_2;

public final class RecentImageDaoImpl implements RecentImageDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<RecentImageEntity> insertionAdapter;
    private final SharedSQLiteStatement deleteOldStatement;

    public RecentImageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RecentImageEntity>(database) {
            @Override
            protected String e() {
                // There is no nullif here: the id is written as given, so OR REPLACE overwrites
                // any row whose key conflicts.
                return "INSERT OR REPLACE INTO `recent_image` (`id`,`preview_url`,`image_url`,`search_query`,`modified`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void i(k_2 statement, RecentImageEntity recentImageEntity) {
                statement.A0(1, recentImageEntity.getImageId());
                statement.r0(2, recentImageEntity.getPreviewUrl());
                statement.r0(3, recentImageEntity.getImageUrl());
                statement.r0(4, recentImageEntity.getSearchQuery());
                statement.A0(5, recentImageEntity.getModified());
            }
        };
        this.deleteOldStatement = new SharedSQLiteStatement(database) {
            @Override
            public String e() {
                // Keeps the rows whose preview_url is among the 50 most recently modified. Rows
                // that share such a preview_url survive too, so more than 50 rows can remain.
                return "DELETE FROM recent_image WHERE preview_url NOT IN (SELECT preview_url FROM recent_image ORDER BY modified DESC LIMIT 50)";
            }
        };
    }

    static RoomDatabase getDatabase(RecentImageDaoImpl recentImageDaoImpl) {
        // A static accessor, so the anonymous Callable can reach the private field.
        return recentImageDaoImpl.database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(RecentImageEntity... recentImageEntities) {
        this.database.d();
        this.database.e();
        try {
            // All entities are written before C() is reached. If one throws, the rest of the block
            // is skipped and i() still runs.
            this.insertionAdapter.l(recentImageEntities);
            this.database.C();
        } finally {
            this.database.i();
        }
    }

    @Override
    public LiveData<List<RecentImageEntity>> getAll() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.c("SELECT * FROM recent_image ORDER BY modified DESC", 0);
        return this.database.m().e(new String[]{"recent_image"}, false, new Callable<List<RecentImageEntity>>() {
            @Override
            protected void finalize() {
                // The same query object serves every run of call(), so it cannot be released
                // there; release is tied to finalization of the callable.
                query.release();
            }

            @Override
            public List<RecentImageEntity> call() throws Exception {
                Cursor cursor = b_2.b(RecentImageDaoImpl.getDatabase(RecentImageDaoImpl.this), query, false, null);
                try {
                    int idIndex = a_2.e(cursor, "id");
                    int previewUrlIndex = a_2.e(cursor, "preview_url");
                    int imageUrlIndex = a_2.e(cursor, "image_url");
                    int searchQueryIndex = a_2.e(cursor, "search_query");
                    int modifiedIndex = a_2.e(cursor, "modified");
                    // Rows come newest first, per ORDER BY modified DESC; an empty table gives an
                    // empty list.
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
