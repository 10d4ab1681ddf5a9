/*
 * Saves and restores editing sessions as files in a binary layout of its own. writeSession writes
 * a flag, an optional serialized PhotoPath and an operation count, then each operation pair as
 * length-prefixed UTF-8 JSON. readSession reads the same layout back and accepts only PhotoPath as
 * a serialized class. Background saves and rewrites run one at a time on a shared single-thread
 * executor, with toasts posted back to the main thread. Preference keys tie the calls together:
 * rewriteOperations sets RESTORE_OPERATIONS, hasSavedSession checks it with the operations file,
 * and remove resets it and deletes the files.
 */
package app.operations;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.OperationsManager;

import app.serialization.FullGsonHolder;
import app.serialization.GsonProvider;

import com.google.gson.stream.JsonReader;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileSessionStore implements SessionStore {

    /**
     * Shared by every instance; with one thread, queued rewrites and saves never write at the same
     * time and run in submission order.
     */
    private static final ExecutorService SESSION_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Runs after a successful restore: for each operation with local history, copies the file
     * named by fileFormat to the name from fileHistoryFormat, both formatted with the operation's
     * UUID inside the session directory.
     */
    private void copyHistoryFiles(PhotoOperations photoOperations) {
        String dir = getSessionDir();
        List<OperationsManager.Pair> pairs = photoOperations.getOperationPairList();
        for (OperationsManager.Pair pair : pairs) {
            Operation operation = pair.getOperation();
            if (operation.supportLocalHistory()) {
                UUID uuid = operation.getUUID();
                File srcFile = new File(dir, String.format(operation.fileFormat(), uuid));
                File destFile = new File(dir, String.format(operation.fileHistoryFormat(), uuid));
                String srcPath = srcFile.getAbsolutePath();
                String destPath = destFile.getAbsolutePath();
                FileIOTools.copyFile(srcPath, destPath);
            }
        }
    }

    public static void writeSession(PhotoPath photoPath, List<OperationsManager.Pair> operations, OutputStream stream, boolean shouldBeExport) throws Exception {
        ObjectOutputStream out = null;
        // Exports use FullGsonHolder's Gson and leave out locations, while ordinary saves use
        // GsonProvider's and keep them.
        Gson gson = shouldBeExport ? FullGsonHolder.getGson() : GsonProvider.getGson();
        try {
            out = new ObjectOutputStream(stream);
            // The PhotoPath is written only for a non-empty path in a non-export save; the leading
            // boolean tells readSession whether an object follows.
            boolean savePhotoPath = !photoPath.isEmpty() && !shouldBeExport;
            out.writeBoolean(savePhotoPath);
            if (savePhotoPath) {
                out.writeObject(photoPath);
            }
            out.writeInt(operations.size());
            for (OperationsManager.Pair pair : operations) {
                // Exports store a null file path in each pair, so an exported session carries only
                // the operations.
                String opStr = gson.toJson(OperationsManager.Pair.pair(pair.getOperation(),
                        shouldBeExport ? null : pair.getFilePath()), OperationsManager.Pair.class);
                // The prefix is a byte count, not a char count, because readSession reads exactly
                // that many bytes; "é" is one char but two UTF-8 bytes.
                byte[] strBytes = opStr.getBytes("UTF-8");
                out.writeInt(strBytes.length);
                out.write(strBytes);
            }
            out.flush();
        } finally {
            // Both the object stream and the caller's stream are closed here on success or
            // failure, so a caller cannot keep writing to the stream.
            FileIOTools.close(out);
            FileIOTools.close(stream);
        }
    }

    public static void exportToFile(List<OperationsManager.Pair> operations, String file, boolean shouldBeExport) throws Exception {
        // The photo location comes from the SELECTED_PATH and SELECTED_URI preferences, not from
        // the operations.
        PhotoPath photoPath = PhotoPath.create(AppCore.getPreferences().getString("SELECTED_PATH"), AppCore.getPreferences().getString("SELECTED_URI"));
        // The stream is handed to writeSession, which closes it.
        FileOutputStream oStream = new FileOutputStream(file);
        writeSession(photoPath, operations, oStream, shouldBeExport);
    }

    private static void showNothingToExportToast() {
        Toast.makeText(AppCore.getAppContext(), "Nothing to export", Toast.LENGTH_LONG).show();
    }

    private static void showToast(String msg) {
        Toast.makeText(AppCore.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on SESSION_EXECUTOR; the callback is invoked on that thread, while the optional toast
     * is posted to mainHandler so it is shown on the main looper.
     */
    private static void saveInBackground(Vector operations, String sessionPath, boolean showResult,
                                         SessionStore.SaveCallback callback, boolean shouldBeExport,
                                         Handler mainHandler) {
        String result = "";
        try {
            exportToFile(operations, sessionPath, shouldBeExport);
            result = "Session path: " + sessionPath;
            if (callback != null) {
                callback.onSuccess(sessionPath);
            }
        } catch (Exception e) {
            // On failure the toast shows the exception message, which may be null.
            result = e.getMessage();
            if (callback != null) {
                callback.onError(result);
            }
            Logger2.logException(e);
        } finally {
            if (showResult) {
                // Copied into an effectively final variable so the lambda can capture it.
                String finalResult = result;
                mainHandler.post(() -> showToast(finalResult));
            }
        }
    }

    /**
     * Matches names, compared in lower case, that end in .ps or .pspng, start with tmp, or are
     * only digits followed by .jpg: "0123.JPG" reduces to ".jpg" and matches, while "a1.jpg"
     * reduces to "a.jpg" and does not.
     */
    private static boolean isSessionTempFile(File dir, String name) {
        name = name.toLowerCase();
        return (name.endsWith(".ps") ||
                name.endsWith(".pspng") ||
                name.startsWith("tmp") ||
                name.replaceAll("[0-9]", "").equals(".jpg"));
    }

    /**
     * The old file is removed before the current pairs are written, and RESTORE_OPERATIONS becomes
     * "1" only after the write succeeds; on failure the flag keeps its previous value.
     */
    private void rewriteOperations() {
        try {
            String path = getOperationsFilePath();
            FileIOTools.removeFile(AppCore.getAppContext(), path);
            exportToFile(AppCore.getOperationsManager().getOperationPairs(), path, false);
            AppCore.getPreferences().putString("RESTORE_OPERATIONS", "1");
        } catch (Exception e) {
            Logger2.logException(e);
            e.printStackTrace();
        }
    }

    private String getOperationsFilePath() {
        // Gives "<session dir>/operations", the file that rewriteOperations writes and
        // hasSavedSession checks.
        return getSessionDir() + File.separator + "operations";
    }

    public static PhotoOperations readSession(InputStream stream, Gson gson) throws Exception {
        ObjectInputStream in = null;
        byte[] buffer = null;
        JsonReader reader = null;
        try {
            in = new ObjectInputStream(stream) {
                // Any class name other than PhotoPath in the stream is refused with
                // InvalidClassException, so readObject can only build a PhotoPath.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!PhotoPath.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in session data");
                    }
                    return super.resolveClass(desc);
                }
            };
            PhotoPath photoPath = null;
            // Values are read in the order writeSession wrote them: flag, optional PhotoPath,
            // count, then a length and its bytes for each pair.
            boolean readPhotoPath = in.readBoolean();
            if (readPhotoPath) {
                photoPath = (PhotoPath) in.readObject();
            }
            Vector<OperationsManager.Pair> operations = new Vector<>();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                int length = in.readInt();
                // One buffer serves every record and is reallocated only when a record is longer
                // than any before it.
                if (buffer == null || buffer.length < length) {
                    buffer = new byte[length];
                }
                // readFully waits for all length bytes and throws EOFException if the stream ends
                // first.
                in.readFully(buffer, 0, length);
                String opStr = new String(buffer, "UTF-8");
                reader = new JsonReader(new StringReader(opStr));
                // Lenient mode lets the reader accept JSON that strict parsing would reject.
                reader.setLenient(true);
                OperationsManager.Pair pair = gson.fromJson(reader, OperationsManager.Pair.class);
                operations.add(pair);
            }
            // photoPath stays null when the data carries none, as in an export.
            return new PhotoOperations(photoPath, operations);
        } finally {
            FileIOTools.close(reader);
            FileIOTools.close(in);
        }
    }

    private PhotoOperations loadSessionFile(String file) throws Exception {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // Always parsed with GsonProvider's Gson, the one that non-export saves use.
            return readSession(is, GsonProvider.getGson());
        } finally {
            FileIOTools.close(is);
        }
    }

    /**
     * Reads the whole stream as text with line breaks removed, cuts anything before the first "{"
     * and parses the rest as a pair with FullGsonHolder's Gson; with no "{" the substring call
     * throws.
     */
    private OperationsManager.Pair readPair(InputStream is) throws Exception {
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        try {
            Gson gson = FullGsonHolder.getGson();
            streamReader = new InputStreamReader(is);
            reader = new BufferedReader(streamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String json = sb.toString();
            json = json.substring(json.indexOf("{"));
            return gson.fromJson(json, OperationsManager.Pair.class);
        } finally {
            FileIOTools.close(reader);
            FileIOTools.close(streamReader);
        }
    }

    /**
     * Deletes files accepted by isSessionTempFile from the cache dir, its mask_correction
     * subfolder, the data dir and the internal data dir; the last is skipped when it is the same
     * path as the data dir, so no folder is cleaned twice.
     */
    private void removeCacheFiles() {
        Context ctx = AppCore.getAppContext();
        File cacheDir = FileIOTools.getCacheDir(ctx);
        String tmpDir = cacheDir.getAbsolutePath();
        FilenameFilter filter = (dir, name) -> isSessionTempFile(dir, name);
        FileIOTools.removeDirFiles(tmpDir, filter);
        FileIOTools.removeDirFiles(tmpDir + File.separator + "mask_correction", filter);

        tmpDir = FileIOTools.getDataDir(ctx);
        FileIOTools.removeDirFiles(tmpDir, filter);
        if (!tmpDir.equals(FileIOTools.getInternalDataDir(ctx))) {
            FileIOTools.removeDirFiles(FileIOTools.getInternalDataDir(ctx), filter);
        }
    }

    /**
     * Each preference is cleared before its file is deleted, so a failed delete leaves no stored
     * path behind; any exception is logged and the rest is skipped.
     */
    private void removePreviousSessionFiles() {
        try {
            Context ctx = AppCore.getAppContext();
            FileIOTools.removeFile(ctx, getOperationsFilePath());
            String prevSessionFile = AppCore.getPreferences().getString("PREV_SESSION_FILE_PATH");
            if (!TextUtils.isEmpty(prevSessionFile)) {
                AppCore.getPreferences().putString("PREV_SESSION_FILE_PATH", "");
                FileIOTools.removeFile(ctx, prevSessionFile);
            }
            String prevSessionCopy = AppCore.getPreferences().getString("PREV_SESSION_COPY_FILE_PATH");
            if (!TextUtils.isEmpty(prevSessionCopy)) {
                AppCore.getPreferences().putString("PREV_SESSION_COPY_FILE_PATH", "");
                FileIOTools.removeFile(ctx, prevSessionCopy);
            }
        } catch (Exception e) {
            Logger2.logException(e);
            e.printStackTrace();
        }
    }

    private void removeSessionImages() {
        // Only files with these extensions are deleted; the extensionless operations file is
        // removed by removePreviousSessionFiles instead.
        FileIOTools.removeDirFiles(getSessionDir(), ".ps", ".pspng", ".jpg", ".png");
    }

    @Override
    public Vector<OperationsManager.Pair> loadSession(String file) {
        try {
            // Any read or parse error is logged and turns into an empty vector.
            return loadSessionFile(file).getOperationPairList();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return new Vector<>();
    }

    @Override
    public PhotoOperations loadPreviousSession() {
        PhotoOperations res = null;
        try {
            String prevSessionPath = AppCore.getPreferences().getString("PREV_SESSION_FILE_PATH");
            // A path stored in PREV_SESSION_FILE_PATH takes precedence; otherwise the operations
            // file written by rewriteOperations is read.
            String path = TextUtils.isEmpty(prevSessionPath) ? getOperationsFilePath() : prevSessionPath;
            res = loadSessionFile(path);
            for (OperationsManager.Pair p : res.getOperationPairList()) {
                // One pair without an operation rejects the whole session, returning null before
                // any history file is copied.
                if (p.getOperation() == null) {
                    Logger2.i(new Exception("Restore failed, operation is null"), "operationsSize %s", res.getOperationPairList().size());
                    return null;
                }
            }
            copyHistoryFiles(res);
        } catch (Exception e) {
            Logger2.logException(e);
            e.printStackTrace();
            return null;
        }
        return res;
    }

    @Override
    public void scheduleRestore() {
        // With more than one operation the rewrite is queued; with one or none, the flag is set to
        // "0" at once so hasSavedSession reports nothing to restore.
        if (AppCore.getOperationsManager().getAllOperations().size() > 1) {
            SESSION_EXECUTOR.execute(this::rewriteOperations);
        } else {
            AppCore.getPreferences().putString("RESTORE_OPERATIONS", "0");
        }
    }

    @Override
    public Vector<OperationsManager.Pair> loadSessionFromUri(Uri uri) {
        InputStream is = null;
        try {
            is = AppCore.getAppContext().getContentResolver().openInputStream(uri);
            // Parsed with GsonProvider's Gson, as for files loaded by path; any failure is logged
            // and gives an empty vector.
            return readSession(is, GsonProvider.getGson()).getOperationPairList();
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            FileIOTools.close(is);
        }
        return new Vector<>();
    }

    @Override
    public OperationsManager.Pair loadAssetOperation(String file) {
        try {
            InputStream is = AppCore.getAppContext().getAssets().open(file);
            return readPair(is);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // On failure returns a pair with Operation(Integer.MAX_VALUE) and an empty path instead of
        // null.
        return OperationsManager.Pair.pair(new Operation(Integer.MAX_VALUE), "");
    }

    @Override
    public String getSessionDir() {
        // Resolves to "<data dir>/sessions/current" and creates the folders on every call.
        File sessions = new File(FileIOTools.getDataDir(AppCore.getAppContext()) + File.separator + "sessions", "current");
        sessions.mkdirs();
        return sessions.getPath();
    }

    @Override
    public boolean hasSavedSession() {
        // Both the flag and a non-empty operations file are needed; an exception while checking
        // the file gives false.
        boolean shouldRestore = AppCore.getPreferences().getBoolean("RESTORE_OPERATIONS");
        if (!shouldRestore) { //if the flag is 0, we should not restore a saved session
            return false;
        }
        boolean canRestoreOperations = false;
        try {
            String operationsFilePath = getOperationsFilePath();
            File operations = new File(operationsFilePath);
            canRestoreOperations =  operations.exists() && operations.length() > 0;
        } catch (Exception e) {
            Logger2.logException(e);
            e.printStackTrace();
        }
        return canRestoreOperations;
    }

    @Override
    public void saveSession(Vector<OperationsManager.Pair> operations, String path, boolean showResult, boolean forceSave, SaveCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // With showResult set and fewer than two operations, only a "Nothing to export" toast is
        // shown: nothing is saved and the callback is never called.
        if (showResult && AppCore.getOperationsManager().getAllOperations().size() < 2) {
            mainHandler.post(FileSessionStore::showNothingToExportToast);
            return;
        }
        // forceSave is passed on as shouldBeExport, so true leaves the photo path and file paths
        // out of the written session.
        SESSION_EXECUTOR.execute(() ->
                saveInBackground(operations, path, showResult, callback, forceSave, mainHandler));
    }

    public boolean exportOperations(Context context, Vector<Operation> exportedOperations, String file, boolean shouldExport) {
        try {
            // Each operation gets a null file path, the same shape writeSession produces for
            // exports.
            Vector<OperationsManager.Pair> operations = new Vector<>(exportedOperations.size());
            for (Operation op : exportedOperations) {
                operations.addElement(OperationsManager.Pair.pair(op, null));
            }
            exportToFile(operations, file, shouldExport);
        } catch (Exception e) {
            Logger2.logException(e);
            e.printStackTrace();
            // The toast is shown from the calling thread, and false reports the failure to the
            // caller.
            Toast.makeText(context, "export error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void remove() {
        // Both preferences are reset before any file is deleted, so hasSavedSession returns false
        // from here on even if a deletion fails.
        AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_USED", false);
        AppCore.getPreferences().putString("RESTORE_OPERATIONS", "0");
        removePreviousSessionFiles();
        removeCacheFiles();
        removeSessionImages();
    }
}
