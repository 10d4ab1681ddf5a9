/*
 * A Room data-access object for the recent_text table, which holds PromptEntity rows of text,
 * translated text and tag. The insertion adapter is built once in the constructor and reused by
 * insert, which runs as a Kotlin suspend call inside a transaction. getByTag returns LiveData that
 * re-runs its query whenever recent_text changes. findByText is a blocking lookup that returns a
 * single row or null.
 */
package app.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import app.aitext.PromptEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

/**
 * Implements TagDao; every query here names the recent_text table and its three columns text,
 * translatedText and tag.
 */
public final class RecentTextDaoImpl implements TagDao {
    private final RoomDatabase database;

    /**
     * Compiled once and reused for every insert made through this DAO.
     */
    private final EntityInsertionAdapter<PromptEntity> insertionAdapter;

    public RecentTextDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PromptEntity>(database) {
            @Override
            protected String createQuery() {
                // On a uniqueness conflict, OR REPLACE deletes the existing row and writes the new
                // one instead of failing the insert.
                return "INSERT OR REPLACE INTO `recent_text` (`text`,`translatedText`,`tag`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final PromptEntity entity) {
                // Positions 1 to 3 follow the column order in the query. bindString rejects null,
                // so all three getters must return non-null values.
                statement.bindString(1, entity.getText());
                statement.bindString(2, entity.getTranslatedText());
                statement.bindString(3, entity.getTag());
            }
        };
    }

    @Override
    public Object insert(final PromptEntity model,
            final Continuation<? super Unit> continuation) {
        // The true argument makes Room run the callable as a transaction on its own executor; the
        // Object return value serves the Kotlin continuation protocol.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // If the insert throws, setTransactionSuccessful is skipped, but endTransaction
                    // in the finally still runs.
                    insertionAdapter.insert(model);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<PromptEntity>> getByTag(final String query) {
        // Newest rows come first by rowid, with at most 50 returned; the single placeholder is
        // bound to the tag just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recent_text WHERE tag = ? ORDER BY rowid DESC LIMIT 50", 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, query);
        // Watches only recent_text, so the callable runs again after every change to that table
        // for as long as the LiveData has observers.
        return database.getInvalidationTracker().createLiveData(new String[] {"recent_text"}, false, new Callable<List<PromptEntity>>() {
            @Override
            public List<PromptEntity> call() throws Exception {
                // The same statement is reused on every re-run, which is why it is released in
                // finalize and not after each query.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfTranslatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "translatedText");
                    final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
                    // Sized from the row count, at most 50 given the LIMIT.
                    final ArrayList<PromptEntity> _result = new ArrayList<PromptEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpText;
                        _tmpText = _cursor.getString(_cursorIndexOfText);
                        final String _tmpTranslatedText;
                        _tmpTranslatedText = _cursor.getString(_cursorIndexOfTranslatedText);
                        final String _tmpTag;
                        _tmpTag = _cursor.getString(_cursorIndexOfTag);
                        final PromptEntity _item = new PromptEntity(_tmpText,_tmpTranslatedText,_tmpTag);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the shared query statement to Room's pool once the callable is
            // garbage-collected, since the LiveData may re-run it at any time before then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public PromptEntity findByText(final String query) {
        // The query has no LIMIT, so when several rows share the text, moveToFirst below takes
        // whichever row SQLite returns first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recent_text WHERE text = ?", 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, query);
        // Room's check that this blocking query is not issued from inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfTranslatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "translatedText");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final PromptEntity _result;
            if (_cursor.moveToFirst()) {
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                final String _tmpTranslatedText;
                _tmpTranslatedText = _cursor.getString(_cursorIndexOfTranslatedText);
                final String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                _result = new PromptEntity(_tmpText,_tmpTranslatedText,_tmpTag);
            } else {
                // No matching row gives null, not an exception.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released at once because this statement serves a single query, unlike the one in
            // getByTag.
            _statement.release();
        }
    }

    /**
     * The DAO relies on no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
