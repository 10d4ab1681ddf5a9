package app.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.i_2;
import androidx.room.v_2;

import app.aitext.PromptEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import l4.a_2;
import l4.b_2;

import m4.k_2;

import vt.t_2;

/**
 * Reads and writes the recent_text table; each row maps to a PromptEntity.
 */
public final class RecentTextDaoImpl implements TagDao {
    private final RoomDatabase database;

    private final i_2<PromptEntity> insertionAdapter;

    public RecentTextDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new i_2<PromptEntity>(database) {
            @Override
            protected String e() {
                // OR REPLACE makes a row that conflicts on a unique key overwrite the old one
                // instead of failing.
                return "INSERT OR REPLACE INTO `recent_text` (`text`,`translatedText`,`tag`) VALUES (?,?,?)";
            }

            @Override
            protected void i(final k_2 statement, final PromptEntity entity) {
                // Bind positions 1 to 3 must follow the column order in the INSERT text above.
                statement.r0(1, entity.getText());
                statement.r0(2, entity.getTranslatedText());
                statement.r0(3, entity.getTag());
            }
        };
    }

    @Override
    public Object insert(final PromptEntity model,
            final Continuation<? super t_2> continuation) {
        return CoroutinesRoom.b(database, true, new Callable<t_2>() {
            @Override
            public t_2 call() throws Exception {
                database.e();
                try {
                    // If the insert throws, C() is skipped, but i() in the finally still runs.
                    insertionAdapter.k(model);
                    database.C();
                    return t_2.a;
                } finally {
                    database.i();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<PromptEntity>> getByTag(final String query) {
        // At most 50 rows for the tag, the highest rowid first.
        final v_2 _statement = v_2.c("SELECT * FROM recent_text WHERE tag = ? ORDER BY rowid DESC LIMIT 50", 1);
        int _argIndex = 1;
        _statement.r0(_argIndex, query);
        return database.m().e(new String[] {"recent_text"}, false, new Callable<List<PromptEntity>>() {
            @Override
            public List<PromptEntity> call() throws Exception {
                final Cursor _cursor = b_2.b(database, _statement, false, null);
                try {
                    final int _cursorIndexOfText = a_2.e(_cursor, "text");
                    final int _cursorIndexOfTranslatedText = a_2.e(_cursor, "translatedText");
                    final int _cursorIndexOfTag = a_2.e(_cursor, "tag");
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

            // call() reuses _statement on every run, so it is released only when this callable is
            // finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public PromptEntity findByText(final String query) {
        final v_2 _statement = v_2.c("SELECT * FROM recent_text WHERE text = ?", 1);
        int _argIndex = 1;
        _statement.r0(_argIndex, query);
        database.d();
        final Cursor _cursor = b_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfText = a_2.e(_cursor, "text");
            final int _cursorIndexOfTranslatedText = a_2.e(_cursor, "translatedText");
            final int _cursorIndexOfTag = a_2.e(_cursor, "tag");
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
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the LiveData query, this statement serves one read and is released right
            // away.
            _statement.release();
        }
    }

    /**
     * No type converters are needed; every column is read as a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
