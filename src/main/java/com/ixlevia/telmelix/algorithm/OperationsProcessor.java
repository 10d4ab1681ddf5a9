/*
 * Applies the editor session's recorded operations to its image one at a time on a worker thread
 * and reports the outcome to a ResultListener. runOperations turns the EXIF orientation into a
 * rotate operation, copies and orders the history into the session, sizes a working bitmap to fit
 * memory and starts the first task from its pixels. Each task calls back onFinished, which hands
 * the pixels to the provider and listener and starts the next, with currentIndex as the shared
 * cursor. onError retries the current step smaller after an OutOfMemoryError, and paths that yield
 * no pixels deliver the session's existing bitmap instead.
 */
package com.ixlevia.telmelix.algorithm;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.RotateCookie;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.Logger;
import com.ixlevia.telmelix.utils.PixelBufferPool;
import com.ixlevia.telmelix.utils.SessionManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import processing.AlgorithmProvider;
import processing.PixelResizer;
import processing.ProgressCallback;

public class OperationsProcessor implements ProgressCallback {

    private final Comparator<Operation> operationOrder = (o1, o2) -> compareOperations(o1, o2);

    private final AlgorithmProvider session;

    /**
     * Task running the step at currentIndex; it is released when that step finishes or hits an
     * OutOfMemoryError.
     */
    private ImagePixelTask currentAlgorithm;
    private OutputResolution outputResolution = OutputResolution.NORMAL;
    private ResultListener listener;
    /**
     * Index into the session's ordered operation list. runOperations resets it to 0 and onFinished
     * advances it, while onError and restartOperation read it to repeat a step.
     */
    private int currentIndex;
    /**
     * Passed to every started task; it stays false until restartOperation sets it, and later steps
     * of the chain then inherit it.
     */
    private boolean previewMode;

    public OperationsProcessor(AlgorithmProvider session) {
        this.session = session;
    }

    public OperationsProcessor(AlgorithmProvider session, ResultListener listener) {
        this.session = session;
        this.listener = listener;
    }

    public OperationsProcessor(OutputResolution outputResolution, AlgorithmProvider session, ResultListener listener) {
        this.outputResolution = outputResolution;
        this.session = session;
        this.listener = listener;
    }

    /**
     * NORMAL asks for 45% of the session dimensions, so 4000x3000 becomes about 1800x1350, while
     * SMALL and ORIGINAL ask for full size; allocateBitmap may shrink the size further.
     */
    private Bitmap allocateScaledBitmap(EditableImage editorSession) {
        int w = editorSession.getWidth();
        int h = editorSession.getHeight();
        if (outputResolution == OutputResolution.NORMAL) {
            w *= 0.45f;
            h *= 0.45f;
        }
        return allocateBitmap(editorSession, w, h);
    }

    /**
     * Retries with a width about 100 pixels smaller whenever the memory check fails or allocation
     * throws OutOfMemoryError. Any other exception stops at once with null. The loop also gives up
     * with null once the width has dropped to the session bitmap's width or below.
     */
    private Bitmap allocateBitmap(EditableImage editorSession, int allocatingW, int allocatingH) {
        int w = allocatingW;
        int h = allocatingH;
        Bitmap bitmap = null;
        do {
            try {
                if (hasMemoryFor(w, h)) {
                    bitmap = editorSession.createBitmap(w, h);
                    // re-check the loop condition without shrinking
                    continue;
                }
            } catch (OutOfMemoryError e) {
                bitmap = null;
            } catch (Exception e) {
                bitmap = null;
                break;
            }
            // Height shrinks in proportion: 2000x1500 gives a ratio of 0.95 and becomes 1900x1425,
            // and the int compound assignments truncate the products.
            float ratio = (float) (w - 100) / w;
            w *= ratio;
            h *= ratio;

        } while (bitmap == null && !(w <= editorSession.getBitmap().getWidth()));

        if (bitmap != null) {
            // Logs the truncated ratio of requested to obtained width: requesting 4000 and getting
            // 3900 logs 1, and -1 marks a failed allocation.
            int allocatingS = (int) ((float) allocatingW / (float) bitmap.getWidth());
            AppCore.logEvent("allocateFinalBitmap", new String[]{"scale", Integer.toString(allocatingS)});
        } else {
            AppCore.logEvent("allocateFinalBitmap", new String[]{"scale", "-1"});
        }
        return bitmap;
    }

    private boolean hasMemoryFor(int w, int h) {
        int bpp = 4; // ARGB
        // The estimate is 4 bytes per pixel times 3.6, so 2000x1500 needs 43,200,000 bytes; with a
        // large memory class of 512 and a divider of 4, the budget is 128 MB (134,217,728 bytes),
        // so it fits.
        int currentRequest = (int) (w * h * bpp * 3.6f);
        ActivityManager am = (ActivityManager) AppCore.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getLargeMemoryClass();
        int settingsDivider = AppCore.getPreferences().getInt("ALLOCATE_MEMORY_K");
        // The division is integer division, so a divider of 0 throws ArithmeticException, which
        // allocateBitmap's generic catch turns into a null result.
        int availableMemory = ((memoryClass / settingsDivider) * (1024 * 1024));

        if (FeatureFlags.IS_DEBUG) {
            System.out.println("::::memoryClass: " + memoryClass);
            System.out.println("::::need: " + currentRequest);
            System.out.println("::::for w: " + w + " and h: " + h);
        }
        return currentRequest < availableMemory;
    }

    /**
     * Turns the session's EXIF rotation into a type 8 operation in the shared history, so it is
     * applied like any other edit. Clearing the orientation stops a later run from adding it
     * again, and any other orientation value adds nothing.
     */
    private void autoRotate() {
        EditableImage s = SessionManager.getInstance().getEditorSession();
        Vector<Integer> params = null;
        switch (s.getOrientation()) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                params = new Vector<>();
                params.addElement(1);
                AppCore.getOperationHistory().addOperation(new Operation(8, new RotateCookie(params, true)));
                s.clearOrientation();
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                params = new Vector<>();
                params.addElement(0);
                AppCore.getOperationHistory().addOperation(new Operation(8, new RotateCookie(params, true)));
                s.clearOrientation();
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                params = new Vector<>();
                params.addElement(10);
                AppCore.getOperationHistory().addOperation(new Operation(8, new RotateCookie(params, true)));
                s.clearOrientation();
                break;

            default:
                break;
        }
    }

    /**
     * Swapped arguments give descending order, so priorities 1, 5, 3 sort to 5, 3, 1, and
     * Collections.sort keeps equal priorities in history order.
     */
    private static int compareOperations(Operation o1, Operation o2) {
        return Integer.compare(o2.getPriority(), o1.getPriority());
    }

    private void runOperations() {
        final EditableImage s = SessionManager.getInstance().getEditorSession();

        // rotate original using metadata
        autoRotate();

        // autoRotate runs first so that the rotate operation it adds is collected and ordered here
        // with the rest.
        final boolean hasSpecialOperations = prepareOperations();

        // Outside modes 1 and 2, every run resets ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN to "0".
        if ((AppCore.getCurrentMode() != 1) && (AppCore.getCurrentMode() != 2)) {
            AppCore.getPreferences().putString("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN", "0");
        }

        boolean isWorkBitmapChanged = outputResolution != OutputResolution.SMALL;

        // when operations count is 0 workingResolution = Resolution.NORMAL, so check it's needed or not scale
        if (isWorkBitmapChanged && !hasSpecialOperations && s.getWidth() == s.getBitmap().getWidth() && s.getHeight() == s.getBitmap().getHeight()) {
            isWorkBitmapChanged = false;
        }

        PixelBufferPool.clear();

        // With no operations, only the output size is delivered, as a bitmap from
        // allocateScaledBitmap, or the session bitmap if that allocation fails.
        if (s.getOperations().size() == 0 && outputResolution != OutputResolution.SMALL) {
            Bitmap savedBitmap = allocateScaledBitmap(s);
            if (savedBitmap == null)
                // incorrect behavior is waiting
                savedBitmap = s.getBitmap();

            if (listener != null) {
                listener.onResult(savedBitmap);
            }
        } else {
            // and start processing the first operation
            if (isWorkBitmapChanged) {
                // retrieve pixels
                currentIndex = 0;
                // Indexing is safe here because an empty list either took the branch above or,
                // with SMALL, left isWorkBitmapChanged false.
                Operation currentOperation = s.getOperations().elementAt(currentIndex);
                // A type 7 first step starts with no pixels and zero dimensions, so no working
                // bitmap is allocated for it.
                if (currentOperation.getType() == 7) {
                    currentAlgorithm = startOperation(currentOperation, null, this, 0, 0, previewMode);
                } else {
                    Bitmap workBitmap = allocateScaledBitmap(s);
                    if (workBitmap == null) {
                        if (listener != null) {
                            listener.onResult(s.getBitmap());
                        }
                        return;
                    }

                    int w = workBitmap.getWidth();
                    int h = workBitmap.getHeight();
                    // Later steps, onError and restartOperation read these session dimensions as
                    // the size of the working pixels.
                    s.setWidth(w);
                    s.setHeight(h);

                    HackBitmapFactory.hackBitmap(workBitmap);
                    int[] pixels = PixelBufferPool.obtain(w * h);

                    if (pixels != null) {
                        // The pixels are copied with stride w into the pooled array, and the
                        // bitmap is freed because only the array is used from here on.
                        workBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                        HackBitmapFactory.free(workBitmap);
                    } else {
                        HackBitmapFactory.free(workBitmap);
                        if (listener != null) {
                            listener.onResult(s.getBitmap());
                        }
                        return;
                    }

                    if (FeatureFlags.IS_DEBUG) {
                        System.out.println("::::===================");
                        System.out.println("::::start processing... List of operations: ");
                        Vector<Operation> operations = s.getOperations();
                        for (int i = 0; i < operations.size(); i++) {
                            System.out.println("::::" + operations.elementAt(i));
                        }
                    }

                    currentAlgorithm = startOperation(currentOperation, pixels, this, w, h, previewMode);
                }
            } else {
                // No working copy is needed, so the session bitmap is returned unchanged and no
                // operation runs.
                if (listener != null) {
                    listener.onResult(s.getBitmap());
                }
            }
        }
    }

    /**
     * Copies the history into the session and sorts it by priority, unless it holds both a type 9
     * or 106 operation and a type 7 operation, in which case history order is kept. The provider
     * receives the unsorted history, and the method returns whether a type 7 operation is present.
     */
    private boolean prepareOperations() {
        Vector<Operation> filterOperations = new Vector<>();
        EditableImage s = SessionManager.getInstance().getEditorSession();
        Vector<Operation> operations = AppCore.getOperationHistory().getOperations();
        boolean foundBgCurtain = false;
        boolean hasSpecialOperations = false;
        for (int i = 0; i < operations.size(); i++) {
            Operation operation = operations.elementAt(i);
            filterOperations.addElement(operation);
            if (operation.getType() == 9 || operation.getType() == 106) {
                foundBgCurtain = true;
            } else if (operation.getType() == 7) {
                hasSpecialOperations = true;
            }
        }

        if (!(foundBgCurtain && hasSpecialOperations)) {
            Collections.sort(filterOperations, operationOrder);
        }

        session.onOperationsCollected(operations);
        s.setOperations(filterOperations);

        return hasSpecialOperations;
    }

    @Override
    public void onLog(String message) {
        Logger.log("log", message);
    }

    /**
     * Without a listener, only the log happens. An OutOfMemoryError retries the current step at a
     * smaller size, and any other error ends the run with the session bitmap.
     */
    @Override
    public void onError(Throwable t) {
        if (FeatureFlags.IS_DEBUG) {
            System.out.println("::::Algorithm ERROR: " + t);
        }
        Logger.logError(t);

        if (listener != null) {
            if (t instanceof OutOfMemoryError) {
                if (FeatureFlags.IS_DEBUG) {
                    System.out.println("::::OOM, try to reduce ARGB and repeat the latest step");
                }
                EditableImage s = SessionManager.getInstance().getEditorSession();

                // The input pixels are taken before the task is released so the same array can be
                // resized and passed back in.
                int[] pixels = currentAlgorithm.getSourcePixels();
                currentAlgorithm.release();
                currentAlgorithm = null;

                int w = s.getWidth();
                int h = s.getHeight();

                // Each side shrinks by a quarter with integer division, so 4000x3000 becomes
                // 3000x2250.
                final int scaleW = w / 4;
                final int scaleH = h / 4;

                w = w - scaleW;
                h = h - scaleH;

                // A retry happens only while the reduced width stays above the session bitmap's
                // width. Otherwise, or if resizing throws, that bitmap is delivered and the chain
                // ends.
                if (w > s.getBitmap().getWidth()) {
                    AppCore.logEvent("OOM_OperationProcessor", new String[]{"resize", "true"});
                    try {
                        // On success, the session takes the new dimensions and the step at
                        // currentIndex restarts without advancing the index.
                        PixelResizer.resize(pixels, s.getWidth(), s.getHeight(), w, h);
                        s.setWidth(w);
                        s.setHeight(h);
                    } catch (Throwable t1) {
                        if (FeatureFlags.IS_DEBUG) {
                            System.out.println("::::Error resize bitmap");
                        }
                        listener.onResult(SessionManager.getInstance().getEditorSession().getBitmap());
                        return;
                    }

                    if (FeatureFlags.IS_DEBUG) {
                        System.out.println("::::Repeat last step with w: " + s.getWidth() + " h: " + s.getHeight());
                    }

                    // try to repeat last operation
                    currentAlgorithm = startOperation(s.getOperations().elementAt(currentIndex), pixels, this, s.getWidth(), s.getHeight(), previewMode);
                } else {
                    AppCore.logEvent("OOM_OperationProcessor", new String[]{"resize", "false"});
                    if (FeatureFlags.IS_DEBUG) {
                        System.out.println("::::can't reduce, save current photo.bitmap");
                    }
                    listener.onResult(SessionManager.getInstance().getEditorSession().getBitmap());
                }
            } else {
                listener.onResult(SessionManager.getInstance().getEditorSession().getBitmap());
            }
        }
    }

    /**
     * With no listener, the next onFinished stops the chain and error results are dropped.
     */
    public void detachListener() {
        this.listener = null;
    }

    /**
     * Method of ProgressCallback
     */
    @Override
    public void onFinished(int[] pixels, int w, int h) {
        // A detached listener returns before the provider is notified, so the finished task is not
        // released here.
        if (listener == null) {
            if (FeatureFlags.IS_DEBUG) {
                System.out.println("::::abort execution...");
            }
            return;
        }


        EditableImage s = SessionManager.getInstance().getEditorSession();
        Vector<Operation> operations = s.getOperations();
        Operation currentOperation = operations.elementAt(currentIndex);
        if (FeatureFlags.IS_DEBUG) {
            System.out.println("::::Operation stopped: " + currentOperation);
        }

        /**
         * finish logic operations
         */
        session.onAlgorithmFinished(currentAlgorithm, pixels, currentOperation, s);

        if (currentAlgorithm != null) {
            currentAlgorithm.release();
            currentAlgorithm = null;
        }

        // propagate parameters back to UI
        if (listener != null) {
            listener.onOperationApplied(pixels, w, h, currentOperation);
        }

        currentIndex++;
        if (currentIndex < operations.size()) {
            // startOperation calls onFinished synchronously when a step fails to start, and that
            // call re-enters here and advances currentIndex. For example, if step 2 fails, the
            // nested call starts step 3, so the index is 3, not 2, and the returned task is
            // released rather than kept.
            int startedIndex = currentIndex;
            ImagePixelTask next = startOperation(operations.elementAt(currentIndex), pixels, this, w, h, previewMode);
            if (currentIndex == startedIndex) {
                currentAlgorithm = next;
            } else if (next != null) {
                next.release();
            }
        } else {
            if (listener != null) {
                listener.onFinished(pixels, w, h);
            }
        }
    }

    /**
     * If creation or start throws, the callback gets the input pixels back as the finished result,
     * so the chain moves past this step. The return value is then null when creation failed, or
     * the task whose start failed.
     */
    public ImagePixelTask startOperation(Operation operation, int[] pixels, ProgressCallback callback, int w, int h, boolean isPreviewMode) {
        ImagePixelTask algorithm = null;
        try {
            algorithm = session.createAlgorithm(operation, pixels, callback, w, h, isPreviewMode);
            algorithm.start();
        } catch (Exception e) {
            if (FeatureFlags.IS_DEBUG) {
                System.out.println("::::Operations processor start error: " + e);
            }
            callback.onFinished(pixels, w, h);
        }
        return algorithm;
    }

    /**
     * Calls onStart on the calling thread and clears Glide's memory cache before runOperations
     * runs on a worker.
     */
    public void startProcessing() {
        if (listener != null) {
            listener.onStart();
        }

        Glide.get(AppCore.getAppContext()).clearMemory();

        // Each call creates its own executor thread, which ends once the run completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::runOperations);
        executor.shutdown();
    }

    /**
     * Reruns the step at currentIndex from the session's saved pixels and dimensions. The stored
     * preview flag then applies to the later steps of the chain as well.
     */
    public void restartOperation(boolean preview) {
        this.previewMode = preview;
        EditableImage s = SessionManager.getInstance().getEditorSession();
        int[] pixels = s.getSavedPixels();
        currentAlgorithm = startOperation(s.getOperations().elementAt(currentIndex), pixels, this, s.getWidth(), s.getHeight(), preview);
    }

    /**
     * onOperationApplied follows each step and onFinished carries the pixels after the last one.
     * onResult carries a bitmap whenever a run ends without processed pixels: nothing to run, no
     * scaling needed, or a failure.
     */
    public interface ResultListener {
        void onStart();

        void onOperationApplied(int[] pixels, int w, int h, Operation currentOperation);

        void onFinished(int[] pixels, int w, int h);

        void onResult(Bitmap bitmap);
    }

    /**
     * SMALL never builds a working copy, NORMAL works at 45% of the session size and ORIGINAL at
     * full size, both subject to the memory check.
     */
    public enum OutputResolution {
        SMALL, NORMAL, ORIGINAL
    }
}
