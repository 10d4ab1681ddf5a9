package app.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.storage.TagEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import l4.a_2;
import l4.b_2;
import m4.k_2;

public final class TagDaoImpl implements TagDao {
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<TagEntity> deletionAdapter;
    private final SharedSQLiteStatement deleteByTagStatement;
    private final EntityInsertionAdapter<TagEntity> insertionAdapter;

    public TagDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<TagEntity>(database) {
            @Override
            protected String e() {
                // The tag is bound first and modified second, following the column list. OR
                // REPLACE overwrites instead of failing when the tag conflicts with an existing
                // key.
                return "INSERT OR REPLACE INTO `tag` (`tag`,`modified`) VALUES (?,?)";
            }

            @Override
            protected void i(k_2 statement, TagEntity tagEntity) {
                statement.r0(1, tagEntity.getTag());
                statement.A0(2, tagEntity.getModified());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TagEntity>(database) {
            @Override
            protected String e() {
                // Deletes by exact tag string; only the tag of the passed entity is bound.
                return "DELETE FROM `tag` WHERE `tag` = ?";
            }

            @Override
            protected void i(k_2 statement, TagEntity tagEntity) {
                statement.r0(1, tagEntity.getTag());
            }
        };
        this.deleteByTagStatement = new SharedSQLiteStatement(database) {
            @Override
            public String e() {
                // Same condition as the deletion adapter, but it takes a bare string rather than
                // an entity.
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
    public void insert(TagEntity... tagEntities) {
        this.database.d();
        this.database.e();
        try {
            this.insertionAdapter.l(tagEntities);
            // Reached only if every entity was written; i() runs in all cases.
            this.database.C();
        } finally {
            this.database.i();
        }
    }

    @Override
    public LiveData<List<TagEntity>> getAll() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.c("SELECT * FROM tag ORDER BY modified DESC", 0);
        return this.database.m().e(new String[]{"tag"}, false, new Callable<List<TagEntity>>() {
            // The query is reused on each call(), so its release is tied to the callable's
            // finalization.
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<TagEntity> call() throws Exception {
                Cursor cursor = b_2.b(TagDaoImpl.getDatabase(TagDaoImpl.this), query, false, null);
                try {
                    // Looked up by name because SELECT * fixes no column order.
                    int tagIndex = a_2.e(cursor, "tag");
                    int modifiedIndex = a_2.e(cursor, "modified");
                    List<TagEntity> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // modified is read as a long, and rows arrive newest first.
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
