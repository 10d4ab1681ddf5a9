/*
 * Declares how editing sessions are saved, restored from a file, a content Uri or an asset, and
 * removed; SaveCallback reports how an asynchronous save ended.
 */
package app.operations;

import android.net.Uri;

import com.ixlevia.telmelix.utils.OperationsManager;

import java.util.Vector;

public interface SessionStore {
    Vector<OperationsManager.Pair> loadSession(String file);

    PhotoOperations loadPreviousSession();

    void scheduleRestore();

    Vector<OperationsManager.Pair> loadSessionFromUri(Uri uri);

    OperationsManager.Pair loadAssetOperation(String file);

    String getSessionDir();

    boolean hasSavedSession();

    void saveSession(Vector<OperationsManager.Pair> operations,
                     String path,
                     boolean showResult,
                     boolean forceSave,
                     SaveCallback callback);

    void remove();

    /**
     * Receives the outcome of saveSession: onSuccess with the written path, or onError with a
     * message.
     */
    interface SaveCallback {
        void onSuccess(String filePath);
        void onError(String message);
    }
}
