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

import l4.a_2;
import l4.b_2;
import m4.k_2;

public final class AnalyticsCategoryDaoImpl implements AnalyticsCategoryDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SolteRiaAnalyticsCategoryItemEntity> insertionAdapter;
    private final SharedSQLiteStatement incrementUsageStatement;

    public AnalyticsCategoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SolteRiaAnalyticsCategoryItemEntity>(database) {
            @Override
            protected String e() {
                // nullif turns an id of 0 into NULL, so new entities can carry 0. Any other id is
                // written as given, and OR REPLACE overwrites a conflicting row instead of
                // failing. Positions 1 to 4 follow the column list.
                return "INSERT OR REPLACE INTO `rb_analytics_category_items` (`id`,`content`,`category_type`,`usage`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void i(k_2 statement, SolteRiaAnalyticsCategoryItemEntity entity) {
                statement.A0(1, entity.getId());
                statement.r0(2, entity.getContent());
                statement.r0(3, entity.getCategoryType());
                statement.A0(4, entity.getUsage());
            }
        };
        this.incrementUsageStatement = new SharedSQLiteStatement(database) {
            @Override
            public String e() {
                // The increment is done inside SQL, so the old value never has to be read. An id
                // with no matching row leaves the table unchanged.
                return "UPDATE rb_analytics_category_items SET usage = usage + 1 WHERE id = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(SolteRiaAnalyticsCategoryItemEntity entity) {
        // Runs the interface's default body with this DAO as the receiver.
        AnalyticsCategoryDao.DefaultImpls.insert(this, entity);
    }

    @Override
    public SolteRiaAnalyticsCategoryItemEntity findByContent(String content) {
        SolteRiaAnalyticsCategoryItemEntity result;
        RoomSQLiteQuery query = RoomSQLiteQuery.c("SELECT * FROM rb_analytics_category_items WHERE content = ?", 1);
        query.r0(1, content);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        try {
            // Indices are looked up by name because SELECT * fixes no column order.
            int idIndex = a_2.e(cursor, "id");
            int contentIndex = a_2.e(cursor, "content");
            int categoryTypeIndex = a_2.e(cursor, "category_type");
            int usageIndex = a_2.e(cursor, "usage");
            // Only the first row is used when several share the content; no match yields null.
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
        this.database.d();
        this.database.e();
        try {
            // C() is reached only when the insert does not throw; i() runs either way.
            this.insertionAdapter.k(entity);
            this.database.C();
        } finally {
            this.database.i();
        }
    }

    @Override
    public List<SolteRiaAnalyticsCategoryItemUsage> findTopByCategoryType(String categoryType) {
        // Returns at most 25 rows, highest usage first, and the order among equal usage is not
        // fixed. Columns are read by position 0 and 1, matching the SELECT list; no match gives an
        // empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.c("\n        SELECT content, usage\n        FROM rb_analytics_category_items\n        WHERE category_type = ?\n        ORDER BY usage DESC \n        LIMIT 25\n    ", 1);
        query.r0(1, categoryType);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        try {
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
        this.database.d();
        k_2 statement = this.incrementUsageStatement.b();
        statement.A0(1, id);
        try {
            this.database.e();
            try {
                statement.u();
                this.database.C();
            } finally {
                this.database.i();
            }
        } finally {
            // The statement is handed back in the outer finally, so it is returned even if the
            // inner block throws.
            this.incrementUsageStatement.h(statement);
        }
    }

    @Override
    public List<SolteRiaAnalyticsCategoryUsage> getCategoryUsageTotals() {
        // ORDER BY usage resolves to the SUM alias, so categories are ranked by their totals. For
        // example, items with usage 3 and 4 in one category give 7. An empty table yields an empty
        // list.
        RoomSQLiteQuery query = RoomSQLiteQuery.c("\n        SELECT category_type AS categoryType, SUM(usage) AS usage\n        FROM rb_analytics_category_items\n        GROUP BY category_type\n        ORDER BY usage DESC\n    ", 0);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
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
