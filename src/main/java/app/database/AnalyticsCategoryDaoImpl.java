/*
 * Tracks how often each content string is used, grouped by category type, in the
 * rb_analytics_category_items table through Room. Writes go through the INSERT OR REPLACE adapter
 * (upsert) or through the shared statement that adds one to a row's usage. Reads do one of three
 * things: look up a single row by exact content, list the 25 most used rows of one category, or
 * sum usage per category. The insert method passes this instance to the interface's DefaultImpls
 * helper. Every method except insert first asserts that the caller is not inside a suspending
 * transaction.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.analytics.SolteRiaAnalyticsCategoryItemEntity;
import app.analytics.SolteRiaAnalyticsCategoryItemUsage;
import app.analytics.SolteRiaAnalyticsCategoryUsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AnalyticsCategoryDaoImpl implements AnalyticsCategoryDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SolteRiaAnalyticsCategoryItemEntity> insertionAdapter;
    private final SharedSQLiteStatement incrementUsageStatement;

    public AnalyticsCategoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SolteRiaAnalyticsCategoryItemEntity>(database) {
            @Override
            protected String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an entity that still has id 0 is not
                // written with key 0; for example, an entity (0, "x", "t", 3) binds NULL, "x",
                // "t", 3. A nonzero id is bound as it is, and the REPLACE clause then overwrites
                // any row that conflicts with it.
                return "INSERT OR REPLACE INTO `rb_analytics_category_items` (`id`,`content`,`category_type`,`usage`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, SolteRiaAnalyticsCategoryItemEntity entity) {
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getContent());
                statement.bindString(3, entity.getCategoryType());
                statement.bindLong(4, entity.getUsage());
            }
        };
        this.incrementUsageStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                // If no row has the bound id, the update changes nothing and raises no error.
                return "UPDATE rb_analytics_category_items SET usage = usage + 1 WHERE id = ?";
            }
        };
    }

    /**
     * This DAO binds only strings and numbers directly, so it needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(SolteRiaAnalyticsCategoryItemEntity entity) {
        AnalyticsCategoryDao.DefaultImpls.insert(this, entity);
    }

    @Override
    public SolteRiaAnalyticsCategoryItemEntity findByContent(String content) {
        SolteRiaAnalyticsCategoryItemEntity result;
        // The one placeholder slot is filled from content; the pooled query object is handed back
        // in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM rb_analytics_category_items WHERE content = ?", 1);
        query.bindString(1, content);
        this.database.assertNotSuspendingTransaction();
        // false asks for the cursor to be used directly rather than copied, and null means the
        // query cannot be cancelled.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int categoryTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_type");
            int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
            // Only the first matching row is read; with no match the method returns null instead
            // of throwing.
            if (cursor.moveToFirst()) {
                result = new SolteRiaAnalyticsCategoryItemEntity(cursor.getInt(idIndex), cursor.getString(contentIndex), cursor.getString(categoryTypeIndex), cursor.getInt(usageIndex));
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void upsert(SolteRiaAnalyticsCategoryItemEntity entity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // setTransactionSuccessful is reached only when the insert does not throw; endTransaction
            // runs either way.
            this.insertionAdapter.insert(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<SolteRiaAnalyticsCategoryItemUsage> findTopByCategoryType(String categoryType) {
        // Rows with equal usage have no fixed order, so which rows fill the last of the 25 places
        // can vary.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT content, usage\n        FROM rb_analytics_category_items\n        WHERE category_type = ?\n        ORDER BY usage DESC \n        LIMIT 25\n    ", 1);
        query.bindString(1, categoryType);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // The columns are read by position, 0 for content and 1 for usage, following the
            // SELECT order. An unknown category gives an empty list.
            List<SolteRiaAnalyticsCategoryItemUsage> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new SolteRiaAnalyticsCategoryItemUsage(cursor.getString(0), cursor.getInt(1)));
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void incrementUsage(int id) {
        this.database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction opens and is released in the outer
        // finally, so the shared statement becomes free again even if the update or the commit
        // throws.
        SupportSQLiteStatement statement = this.incrementUsageStatement.acquire();
        statement.bindLong(1, id);
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.incrementUsageStatement.release(statement);
        }
    }

    @Override
    public List<SolteRiaAnalyticsCategoryUsage> getCategoryUsageTotals() {
        // ORDER BY usage resolves to the summed alias, so groups are ordered by their totals; for
        // example, rows (a, 2), (a, 3), (b, 4) give (a, 5) then (b, 4).
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\n        SELECT category_type AS categoryType, SUM(usage) AS usage\n        FROM rb_analytics_category_items\n        GROUP BY category_type\n        ORDER BY usage DESC\n    ", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            List<SolteRiaAnalyticsCategoryUsage> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new SolteRiaAnalyticsCategoryUsage(cursor.getString(0), cursor.getInt(1)));
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
