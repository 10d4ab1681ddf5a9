/*
 * A Room data-access object for the text2sticker table, whose rows are Text2StickerEntity values
 * with text, style, image path, model, uid, id, response id and an inappropriate flag. The
 * constructor compiles an insert adapter, a delete-by-id adapter and a shared delete-all
 * statement. insert and deleteAll run as Kotlin suspend calls inside transactions. getByUuid is a
 * blocking single-row lookup by uid, and getAll returns LiveData of the 50 newest rows that is
 * re-queried on every change to the table. The flag is stored as the integer 1 or 0.
 */
package app.repository;


import app.rtb.constants.MessageStrings;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import app.aitext.Text2StickerEntity;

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
 * Implements UuidEntityDao over text2sticker; compared with the image table, these rows carry no
 * background, width or height columns.
 */
public final class Text2StickerDaoImpl implements UuidEntityDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Text2StickerEntity> insertionAdapter;

    /**
     * Deletes by matching the entity's id column only.
     */
    private final EntityDeletionOrUpdateAdapter<Text2StickerEntity> deletionAdapter;

    /**
     * Shares one compiled statement across calls to deleteAll.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public Text2StickerDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Text2StickerEntity>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `text2sticker` (`text`,`textStyle`,`imagePath`,`model`,`uid`,`id`,`responseId`,`isFlaggedAsInappropriate`) VALUES (?,?,?,?,?,nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Text2StickerEntity entity) {
                // The eight positions follow the column list of the query; every string getter
                // must be non-null, since bindString rejects null.
                statement.bindString(1, entity.getText());
                statement.bindString(2, entity.getTextStyle());
                statement.bindString(3, entity.getImagePath());
                statement.bindString(4, entity.getModel());
                statement.bindString(5, entity.getUid());
                statement.bindLong(6, entity.getId());
                statement.bindString(7, entity.getResponseId());
                // The flag becomes 1 or 0 because SQLite has no boolean column type.
                final int _tmp = entity.isFlaggedAsInappropriate() ? 1 : 0;
                statement.bindLong(8, _tmp);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Text2StickerEntity>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `text2sticker` WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Text2StickerEntity entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                final String _query = "DELETE FROM text2sticker";
                return _query;
            }
        };
    }

    @Override
    public Object deleteAll(final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The outer finally returns the shared statement whether the transaction commits
                // or throws.
                final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        // Removes every row of text2sticker, because the statement has no WHERE
                        // clause.
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteAllStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Text2StickerEntity getByUuid(final String query) {
        // Matches on uid with no LIMIT; the first row returned wins if more than one matches.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM text2sticker WHERE uid = ?", 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, query);
        // Room's guard against running this blocking read inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are found by name, so a missing or renamed column throws here, not at the
            // getString calls.
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfTextStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "textStyle");
            final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfResponseId = CursorUtil.getColumnIndexOrThrow(_cursor, "responseId");
            final int _cursorIndexOfIsFlaggedAsInappropriate = CursorUtil.getColumnIndexOrThrow(_cursor, "isFlaggedAsInappropriate");
            final Text2StickerEntity _result;
            if (_cursor.moveToFirst()) {
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                final String _tmpTextStyle;
                _tmpTextStyle = _cursor.getString(_cursorIndexOfTextStyle);
                final String _tmpImagePath;
                _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                final String _tmpModel;
                _tmpModel = _cursor.getString(_cursorIndexOfModel);
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final long _tmpEntityId;
                // Read as long to match the bindLong used for id on insert.
                _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
                final String _tmpResponseId;
                _tmpResponseId = _cursor.getString(_cursorIndexOfResponseId);
                final boolean _tmpIsFlaggedAsInappropriate;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFlaggedAsInappropriate);
                // Any non-zero integer reads as true.
                _tmpIsFlaggedAsInappropriate = _tmp != 0;
                // The argument order has to match the entity constructor, because several adjacent
                // parameters are Strings and a swap would still compile.
                _result = new Text2StickerEntity(_tmpText,_tmpTextStyle,_tmpImagePath,_tmpModel,_tmpUid,_tmpEntityId,_tmpResponseId,_tmpIsFlaggedAsInappropriate);
            } else {
                // A uid with no row returns null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released right away because this statement serves one query only.
            _statement.release();
        }
    }

    @Override
    public Object insert(final Text2StickerEntity model,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Committing inside a transaction is what makes the invalidation tracker refresh
                // getAll observers afterwards.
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
    public LiveData<List<Text2StickerEntity>> getAll() {
        // Takes no arguments; rows come newest first by rowid, capped at 50.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM text2sticker ORDER BY rowid DESC LIMIT 50", 0);
        // Only writes to text2sticker cause the callable to run again, and it runs outside a
        // transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"text2sticker"}, false, new Callable<List<Text2StickerEntity>>() {
            @Override
            public List<Text2StickerEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfTextStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "textStyle");
                    final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
                    final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
                    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                    final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfResponseId = CursorUtil.getColumnIndexOrThrow(_cursor, "responseId");
                    // Unlike getByUuid, the column name here comes from
                    // MessageStrings.flaggedInappropriateKey. It must name the same column as the
                    // literal used there, or getColumnIndexOrThrow fails.
                    final int _cursorIndexOfIsFlaggedAsInappropriate = CursorUtil.getColumnIndexOrThrow(_cursor, MessageStrings.flaggedInappropriateKey);
                    // Pre-sized from the cursor count, which the LIMIT keeps to 50 or fewer.
                    final List<Text2StickerEntity> _result = new ArrayList<Text2StickerEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Text2StickerEntity _item;
                        final String _tmpText;
                        _tmpText = _cursor.getString(_cursorIndexOfText);
                        final String _tmpTextStyle;
                        _tmpTextStyle = _cursor.getString(_cursorIndexOfTextStyle);
                        final String _tmpImagePath;
                        _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
                        final String _tmpModel;
                        _tmpModel = _cursor.getString(_cursorIndexOfModel);
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final long _tmpEntityId;
                        _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
                        final String _tmpResponseId;
                        _tmpResponseId = _cursor.getString(_cursorIndexOfResponseId);
                        final boolean _tmpIsFlaggedAsInappropriate;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsFlaggedAsInappropriate);
                        _tmpIsFlaggedAsInappropriate = _tmp != 0;
                        // Built in the same argument order as getByUuid, so both read paths map a
                        // row the same way.
                        _item = new Text2StickerEntity(_tmpText,_tmpTextStyle,_tmpImagePath,_tmpModel,_tmpUid,_tmpEntityId,_tmpResponseId,_tmpIsFlaggedAsInappropriate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement outlives each query because the LiveData re-runs it, so it is
                // returned to Room's pool only when the callable is garbage-collected.
                _statement.release();
            }
        });
    }

    /**
     * This DAO uses no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
