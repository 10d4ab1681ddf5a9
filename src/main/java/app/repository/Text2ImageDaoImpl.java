package app.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.h_2;
import androidx.room.i_2;
import androidx.room.v_2;

import app.aitext.Text2ImageEntity;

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
 * Reads and writes the text2image table; each row maps to a Text2ImageEntity.
 */
public final class Text2ImageDaoImpl implements UuidDao {
    private final RoomDatabase database;

    private final i_2<Text2ImageEntity> insertionAdapter;

    private final h_2<Text2ImageEntity> deletionAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public Text2ImageDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new i_2<Text2ImageEntity>(database) {
            @Override
            protected String e() {
                // nullif(?, 0) writes an entity id of 0 as NULL and any other id as given. With OR
                // REPLACE, a row matching on a unique key is overwritten.
                return "INSERT OR REPLACE INTO `text2image` (`text`,`textStyle`,`textBg`,`imagePath`,`model`,`uid`,`width`,`height`,`id`,`responseId`,`isFlaggedAsInappropriate`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0),?,?)";
            }

            @Override
            protected void i(final k_2 statement, final Text2ImageEntity entity) {
                // Positions 1 to 11 must follow the column list: 9 is id, 10 is responseId, 11 is
                // the flag.
                statement.r0(1, entity.getText());
                statement.r0(2, entity.getTextStyle());
                statement.r0(3, entity.getTextBg());
                statement.r0(4, entity.getImagePath());
                statement.r0(5, entity.getModel());
                statement.r0(6, entity.getUid());
                statement.A0(7, entity.getWidth());
                statement.A0(8, entity.getHeight());
                statement.A0(9, entity.getEntityId());
                statement.r0(10, entity.getResponseId());
                // The boolean is stored as 1 or 0. On read, any non-zero value counts as true.
                final int _tmp = entity.isFlaggedAsInappropriate() ? 1 : 0;
                statement.A0(11, _tmp);
            }
        };
        this.deletionAdapter = new h_2<Text2ImageEntity>(database) {
            @Override
            protected String e() {
                // Deletes match on id alone; no other column is compared.
                return "DELETE FROM `text2image` WHERE `id` = ?";
            }

            @Override
            protected void i(final k_2 statement, final Text2ImageEntity entity) {
                statement.A0(1, entity.getEntityId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String e() {
                // Has no WHERE clause, so it clears every row of text2image.
                final String _query = "DELETE FROM text2image";
                return _query;
            }
        };
    }

    @Override
    public Object deleteAll(final Continuation<? super t_2> continuation) {
        return CoroutinesRoom.b(database, true, new Callable<t_2>() {
            @Override
            public t_2 call() throws Exception {
                // _stmt is handed back to deleteAllStatement in the outer finally, so that happens
                // even when the inner block throws.
                final k_2 _stmt = deleteAllStatement.b();
                try {
                    database.e();
                    try {
                        _stmt.u();
                        database.C();
                        return t_2.a;
                    } finally {
                        database.i();
                    }
                } finally {
                    deleteAllStatement.h(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Returns null when no row has this uid. If several share it, only the first row is built.
     */
    @Override
    public Text2ImageEntity getByUuid(final String query) {
        final v_2 _statement = v_2.c("SELECT * FROM text2image WHERE uid = ?", 1);
        int _argIndex = 1;
        _statement.r0(_argIndex, query);
        database.d();
        final Cursor _cursor = b_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfText = a_2.e(_cursor, "text");
            final int _cursorIndexOfTextStyle = a_2.e(_cursor, "textStyle");
            final int _cursorIndexOfTextBg = a_2.e(_cursor, "textBg");
            final int _cursorIndexOfImagePath = a_2.e(_cursor, "imagePath");
            final int _cursorIndexOfModel = a_2.e(_cursor, "model");
            final int _cursorIndexOfUid = a_2.e(_cursor, "uid");
            final int _cursorIndexOfWidth = a_2.e(_cursor, "width");
            final int _cursorIndexOfHeight = a_2.e(_cursor, "height");
            // The column is named "id", but its value goes into the entity's id through
            // getEntityId/_tmpEntityId.
            final int _cursorIndexOfEntityId = a_2.e(_cursor, "id");
            final int _cursorIndexOfResponseId = a_2.e(_cursor, "responseId");
            final int _cursorIndexOfIsFlaggedAsInappropriate = a_2.e(_cursor, "isFlaggedAsInappropriate");
            final Text2ImageEntity _result;
            if (_cursor.moveToFirst()) {
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                final String _tmpTextStyle;
                _tmpTextStyle = _cursor.getString(_cursorIndexOfTextStyle);
                final String _tmpTextBg;
                _tmpTextBg = _cursor.getString(_cursorIndexOfTextBg);
                final String _tmpImagePath;
                _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                final long _tmpEntityId;
                _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
                final String _tmpResponseId;
                _tmpResponseId = _cursor.getString(_cursorIndexOfResponseId);
                final boolean _tmpIsFlaggedAsInappropriate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFlaggedAsInappropriate);
                _tmpIsFlaggedAsInappropriate = _tmp != 0;
                _result = new Text2ImageEntity(_tmpText,_tmpTextStyle,_tmpTextBg,_tmpImagePath,_tmpModel,_tmpUid,_tmpWidth,_tmpHeight,_tmpEntityId,_tmpResponseId,_tmpIsFlaggedAsInappropriate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement serves this single read and is released together with the cursor.
            _statement.release();
        }
    }

    @Override
    public Object insert(final Text2ImageEntity model,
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
    public LiveData<List<Text2ImageEntity>> getAll() {
        // Takes no arguments and returns at most 50 rows, the highest rowid first.
        final v_2 _statement = v_2.c("SELECT * FROM text2image ORDER BY rowid DESC LIMIT 50", 0);
        return database.m().e(new String[] {"text2image"}, false, new Callable<List<Text2ImageEntity>>() {
            @Override
            public List<Text2ImageEntity> call() throws Exception {
                final Cursor _cursor = b_2.b(database, _statement, false, null);
                try {
                    final int _cursorIndexOfText = a_2.e(_cursor, "text");
                    final int _cursorIndexOfTextStyle = a_2.e(_cursor, "textStyle");
                    final int _cursorIndexOfTextBg = a_2.e(_cursor, "textBg");
                    final int _cursorIndexOfImagePath = a_2.e(_cursor, "imagePath");
                    final int _cursorIndexOfModel = a_2.e(_cursor, "model");
                    final int _cursorIndexOfUid = a_2.e(_cursor, "uid");
                    final int _cursorIndexOfWidth = a_2.e(_cursor, "width");
                    final int _cursorIndexOfHeight = a_2.e(_cursor, "height");
                    final int _cursorIndexOfEntityId = a_2.e(_cursor, "id");
                    final int _cursorIndexOfResponseId = a_2.e(_cursor, "responseId");
                    final int _cursorIndexOfIsFlaggedAsInappropriate = a_2.e(_cursor, "isFlaggedAsInappropriate");
                    // The list is sized from the cursor's row count, at most 50 here.
                    final List<Text2ImageEntity> _result = new ArrayList<Text2ImageEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Text2ImageEntity _item;
                        final String _tmpText;
                        _tmpText = _cursor.getString(_cursorIndexOfText);
                        final String _tmpTextStyle;
                        _tmpTextStyle = _cursor.getString(_cursorIndexOfTextStyle);
                        final String _tmpTextBg;
                        _tmpTextBg = _cursor.getString(_cursorIndexOfTextBg);
                        final String _tmpImagePath;
                        _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                        final String _tmpModel;
                        _tmpModel = _cursor.getString(_cursorIndexOfModel);
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        final long _tmpEntityId;
                        _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
                        final String _tmpResponseId;
                        _tmpResponseId = _cursor.getString(_cursorIndexOfResponseId);
                        final boolean _tmpIsFlaggedAsInappropriate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsFlaggedAsInappropriate);
                        _tmpIsFlaggedAsInappropriate = _tmp != 0;
                        _item = new Text2ImageEntity(_tmpText,_tmpTextStyle,_tmpTextBg,_tmpImagePath,_tmpModel,_tmpUid,_tmpWidth,_tmpHeight,_tmpEntityId,_tmpResponseId,_tmpIsFlaggedAsInappropriate);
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

    /**
     * No converters are needed; the boolean flag is converted to and from 1/0 by hand.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
