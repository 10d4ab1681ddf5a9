/*
 * Replays the current image's edit history and manages session files kept as ".hps" in a
 * "sessions" folder under the app data directory. applySessionAsync snapshots the operation list
 * and rebuilds the image from the bitmap returned by getOriginal for entry 0. It then loads
 * entries 1 onward as the image's operations and saves a backup before an OperationProcessor
 * replays them. Progress callbacks write each step's result back into the snapshot, and onFinished
 * restores the image backup and the operation list. saveSession names a timestamped file and hands
 * the writing to the localizer, deleteSessionFiles clears the folder, and openSessionChooser opens
 * a system file picker.
 */
package app.operations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl;
import com.ixlevia.telmelix.algorithm.OperationProcessor;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import logging.Logger2;

/**
 * Holds no instance state; every method works through the static PSApplication and AppCore
 * accessors.
 */
public final class SessionManager {
    /**
     * Produces day, month, two-digit year, hour, minute, second and millisecond joined by
     * underscores; Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yy_HH_mm_ss_SSS", Locale.US);

    /**
     * Returns false, after running onComplete synchronously on the calling thread, when nothing is
     * replayed. Returns true once processing has started, and onComplete is then posted to the
     * main thread from onFinished. pd is dereferenced inside the callbacks, so it must be non-null
     * whenever replay starts.
     */
    public static boolean applySessionAsync(ProgressDialogFragment pd, Runnable onComplete) {
        final EditableImage img = PSApplication.getEditableImage();
        // This one snapshot serves both as the source of the replayed operations and as the state
        // restored in onFinished.
        final Vector<OperationsManager.Pair> backupOperations = AppCore.getOperationsManager().cloneOperations(true);

        // Entry 0 acts as the base and is not replayed, so at least one entry must follow it; a
        // list of size 1 returns here with nothing done.
        if (backupOperations.size() < 2) {
            if (onComplete != null) {
                onComplete.run();
            }
            return false;
        }

        // A null base bitmap also counts as nothing to replay and takes the same early-exit path
        // as a short list.
        final Bitmap original1 = AppCore.getOperationsManager().getOriginal(backupOperations, 0, img.getBitmap());
        if (original1 == null) {
            if (onComplete != null) {
                onComplete.run();
            }
            return false;
        }
        img.setBitmap2(original1, null);

        // Bound to the main looper, so dialog dismissal and onComplete run on the main thread
        // whichever thread the listener is called on.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Vector<Operation> copies = new Vector<>();
        // Skips index 0 to match the base entry; with a snapshot of size 4, copies holds the
        // operations of entries 1, 2 and 3.
        for (int i = 1; i < backupOperations.size(); i++) {
            copies.addElement(backupOperations.get(i).getOperation());
        }
        img.setOperations(copies);

        // The start index of 1 lines up with the list above, which begins after the base entry.
        com.ixlevia.telmelix.core.AppCore.getOperationsManager().setStartIndex(1);
        // Taken after the operations are loaded, so the restoreBackup call in onFinished returns
        // the image to this state.
        img.saveBackup();

        img.resetOrientation();
        // Width and height are read after the orientation reset, so they describe the base bitmap
        // that the replay starts from.
        img.setWidth(img.getBitmap().getWidth());
        img.setHeight(img.getBitmap().getHeight());

        final OperationProcessor processor = new OperationProcessor(new AlgorithmFactoryImpl(false), new OperationProcessor.ProcessingListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int[] pixels, int width, int height, Operation operation, int progress) {
                // A step that reports no pixels changes neither the image nor its stored entry.
                if (pixels != null) {
                    img.setPixels2(pixels, width, height);

                    // Type 107 always forces. Type 115 forces only for SolteRiaCookies
                    // with a transparent background. Type 9 forces when the crop template id is 0
                    // or more; otherwise it falls back to the pspng check. The cast assumes a type
                    // 9 cookie is always a CropCookies. Every other type forces only if some
                    // entry's path ends in ".pspng".
                    boolean force = operation.type() == 107
                            ? true
                            : (operation.type() == 115
                                    ? (operation.cookie() instanceof SolteRiaCookies ? ((SolteRiaCookies) operation.cookie()).isTransparentBackground() : false)
                                    : (operation.type() != 9
                                            ? hasPspngOperation(backupOperations)
                                            : (((CropCookies) operation.cookie()).getTemplateId() >= 0 ? true : hasPspngOperation(backupOperations))));

                    // Records the image as it stands after this step against the matching entry in
                    // the snapshot, passing the force flag computed above.
                    com.ixlevia.telmelix.core.AppCore.getOperationsManager().updateOperation(backupOperations, operation, img.getBitmap(), force);
                }
            }

            @Override
            public void onResult(Bitmap bitmap) {
                // Only closes the dialog; the image and operation list are restored in onFinished.
                handler.post(pd::dismissAllowingStateLoss);
            }

            @Override
            public void onError(Throwable e, Operation operation) {}

            @Override
            public void onFinished(int[] pixels, int width, int height) {
                // The image is restored first and the operation list second, both back to the
                // state captured before replay began.
                img.restoreBackup();
                com.ixlevia.telmelix.core.AppCore.getOperationsManager().restoreOperations(backupOperations);
                if (onComplete != null) {
                    // Both runnables go to the same main-thread handler, so onComplete runs before
                    // the dialog is dismissed.
                    handler.post(onComplete);
                }
                handler.post(pd::dismissAllowingStateLoss);
            }
        });
        // Starts the replay; this method returns true without waiting for it to finish.
        processor.restartOperation(true);
        return true;
    }

    /**
     * selectedSessionId is passed as the request code, so the picked file arrives in act's
     * onActivityResult under that code.
     */
    public static void openSessionChooser(Activity act, int selectedSessionId) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Asks that write and persistable permission be granted on whatever URI the picker
        // returns.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // The data is the bare sessions directory path parsed as a URI, and the MIME type limits
        // the picker to generic binary content.
        intent.setDataAndType(
                Uri.parse(
                        FileIOTools.getDataDirSafe(act) + "/sessions/"
                ),
                "application/octet-stream"
        );
        act.startActivityForResult(
                Intent.createChooser(intent, "Select session file"),
                selectedSessionId
        );
    }


    /**
     * Returns true at the first entry whose path ends in ".pspng" and false for an empty list; the
     * suffix match is case-sensitive, unlike isSessionFile.
     */
    private static boolean hasPspngFile(List<OperationsManager.Pair> operations) {
        for (OperationsManager.Pair pair : operations) {
            String filepath = pair.getFilePath();
            if (filepath.endsWith(".pspng")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private entry point that the replay listener uses; it only forwards to hasPspngFile.
     */
    static boolean hasPspngOperation(List<OperationsManager.Pair> operations) {
        return hasPspngFile(operations);
    }

    /**
     * Writing and its outcome are left to the localizer's saveSession, which reports back through
     * onCompletion; this method returns nothing.
     */
    public static void saveSession(Vector<OperationsManager.Pair> operations, boolean doMarkOperationAsDeleted, boolean renumeringMasks, SessionStore.SaveCallback onCompletion) {
        SimpleDateFormat dateFormat = SessionManager.dateFormat;
        String timeOfSessionString = dateFormat.format(new Date(System.currentTimeMillis())).replaceAll("[/:+ ]", "_");

        String name = "session_%s.hps";
        // The result has the form "session_" + timestamp + ".hps", which is the extension that
        // isSessionFile and deleteSessionFiles look for.
        name = String.format(Locale.US, name, timeOfSessionString);

        String path =
                FileIOTools.getDataDirSafe(
                        com.ixlevia.telmelix.core.AppCore.getAppContext()
                ) + "/sessions/";
        // Creates the folder when it is missing; the result is ignored, since mkdirs also returns
        // false when the folder already exists.
        new File(path).mkdirs();
        path += name;

        // The log line that follows records only the chosen path and is written straight after
        // this call.
        com.ixlevia.telmelix.core.AppCore.getLocalizer().saveSession(operations, path, doMarkOperationAsDeleted, renumeringMasks, onCompletion);
        Logger2.d("::::session saved to: %s", path);
    }

    /**
     * The dir argument is required by the FilenameFilter signature and goes unused; lowercasing
     * the name means "A.HPS" also matches.
     */
    private static boolean isSessionFile(File dir, String name) {
        return name.toLowerCase().endsWith(".hps");
    }

    /**
     * Best effort: exceptions are swallowed and each delete result is ignored, so a caller cannot
     * tell whether any file remained.
     */
    public static void deleteSessionFiles() {
        String path =
                FileIOTools.getDataDirSafe(
                        com.ixlevia.telmelix.core.AppCore.getAppContext()
                ) + "/sessions/";
        try {
            FilenameFilter filter = SessionManager::isSessionFile;
            // listFiles returns null when the folder does not exist or cannot be read, which the
            // null check below covers.
            File[] files = new File(path).listFiles(filter);
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception ignored) {

        }
    }
}
