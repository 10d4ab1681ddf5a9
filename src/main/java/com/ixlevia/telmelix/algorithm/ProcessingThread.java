/*
 * Runs image algorithms on one background thread that the constructor starts. Callers push inputs
 * with offerInput; the worker waits until an input is pending, then process reads the current
 * image into a reused buffer, picks a task by algorithmId, runs it and passes the pixels to the
 * ResultListener on the worker thread. At most one input is pending and one is queued, and a newer
 * offer replaces the queued one, so rapid updates drop intermediate inputs. stop ends the loop
 * after the current input finishes.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies;
import com.ixlevia.telmelix.data.cookie.WarpCookie;
import com.ixlevia.telmelix.utils.AppConstants;
import com.ixlevia.telmelix.utils.UiConstants;
import com.ixlevia.telmelix.utils.packs.PackKey;

import collections.AlgorithmIdFactory;
import logging.Logger2;

public class ProcessingThread<T> implements Runnable {

    private final ResultListener algorithm;
    /**
     * Allocated once in the constructor for the image size at that time and refilled on every
     * process call.
     */
    private final int[] pixels;
    private int algorithmId;
    /**
     * Optional array handed to some tasks as their result buffer.
     */
    private int[] params;
    private boolean stopped;
    /**
     * The input most recently taken for processing; getResult returns this input, not any pixels.
     */
    private T result;
    /**
     * Null means nothing is waiting; guarded by this object's lock together with nextInput.
     */
    private T pendingInput;

    public interface ResultListener {
        void onResult(int[] pixels, int width, int height);
    }

    private final ImageSource source;

    public interface ImageSource {
        void writePixels(int[] outPixels);

        int getWidth4();

        int getHeight4();
    }

    private void process(T input) {
        try {
            final EditableImage ei = PSApplication.getEditableImage();
            ImagePixelTask task;
            int w = source != null ? source.getWidth4() : ei.getBitmap().getWidth();
            int h = source != null ? source.getHeight4() : ei.getBitmap().getHeight();
            if (source != null) source.writePixels(pixels);
            else ei.getPixels(pixels);

            // The input must have the type the chosen branch casts to. A ClassCastException is
            // caught and logged below.
            if (algorithmId == 1300) {
                float[] params = (float[]) input;
                task = new BlurAlgorithm(pixels, null, w, h, params[0], UiConstants.sizeSteps);
            } else if (algorithmId == 27) {
                float[] params = (float[]) input;
                task = new BlurAlgorithm(pixels, null, w, h, params[0], AppConstants.FONT_SIZES);
            } else if (algorithmId == -26) {
                WarpCookie warpCookie = (WarpCookie) input;
                task = new WarpAlgorithm(pixels, null, w, h, warpCookie);
            } else if (algorithmId == -25) {
                int[][] curvesControlPoints = (int[][]) input;
                task = new ToneCurveFilter(pixels, null, w, h, curvesControlPoints);
            } else if (algorithmId == -40) {
                task = new AutoTuneAlgorithm(pixels, w, h, (AutoTuneCookies) input, false, null);
            } else if (algorithmId == -600) {
                task = new IntArrayAlgorithm(pixels, w, h, (int[])input, false, null);
            } else {
                if (algorithmId == -13) {
                    final float[] params = (float[])input;
                    task = new FloatArrayMaskAlgorithm(pixels, w, h, params, null);
                    // For -13, -11 and -12, params is passed even when null; the default branch
                    // passes it only when it is non-null.
                    task.setResultPixels(this.params);
                } else if (algorithmId == -11 || algorithmId == -12) {
                    task = new ChannelAdjustTask(pixels, null, w, h, algorithmId, (float[]) input);
                    task.setResultPixels(this.params);
                } else {
                    task = new EffectAlgorithm(pixels, null, w, h, algorithmId, (float[]) input);

                    // When the id maps to an encoder key, a native bridge carrying that key is
                    // attached to the effect task.
                    final PackKey pack = AlgorithmIdFactory.createEncoderKey(algorithmId);
                    if (pack != null) {
                        final NDKBridge bridge = new NDKBridge();
                        bridge.setEncoder(pack);
                        ((EffectAlgorithm) task).setBridge(bridge);
                    }

                    if (this.params != null) {
                        task.setResultPixels(this.params);
                    }
                }
            }
            task.run();

            // The listener gets the task's source pixels along with the width and height read at
            // the start of this call.
            algorithm.onResult(task.getSourcePixels(), w, h);
        } catch (Error | RuntimeException e) {
            Logger2.logException(e, "::::Error in process algorithm: ");
        }
    }

    public ProcessingThread(ResultListener algorithm) {
        // With id 0, inputs go to the default EffectAlgorithm branch and must be float arrays.
        this(algorithm, null, 0);
    }

    public ProcessingThread(ResultListener algorithm, int algorithmId) {
        this(algorithm, null, algorithmId);
    }

    public ProcessingThread(ResultListener algorithm, ImageSource source, int algorithmId) {
        this.algorithm = algorithm;
        this.source = source;
        this.algorithmId = algorithmId;
        EditableImage ei = PSApplication.getEditableImage();
        if (source != null) pixels = new int[source.getWidth4()*source.getHeight4()];
        else pixels = new int[ei.getBitmap().getWidth()*ei.getBitmap().getHeight()];
        // The worker starts before the constructor returns, so the object is live as soon as it is
        // created.
        new Thread(this).start();
    }

    public T getResult() {
        return result;
    }

    /**
     * A single queued follow-up slot. If A is being processed and B and then C are offered, C
     * replaces B, and C runs after A.
     */
    private T nextInput;

    // While an input is waiting, a newer one replaces only the queued follow-up
    public synchronized void offerInput(T input) {
        if (pendingInput == null) {
            pendingInput = input;
            notify();
        } else {
            nextInput = input;
        }
    }

    public void setAlgorithmId(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public void setParams(int[] params) {
        this.params = params;
    }

    /**
     * Sets the flag and wakes the worker; an input already in process finishes before the loop
     * exits.
     */
    public synchronized void stop() {
        stopped=true;
        notify();
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                synchronized (this) {
                    // Waits only when idle. After an interrupt or any other wake-up, the checks
                    // below run again.
                    if (pendingInput == null) wait();
                }
            } catch (InterruptedException ignored) {}
            if (stopped) break;
            synchronized (this) {
                if (pendingInput == null) continue;
                // The input is taken under the lock, but process runs outside it, so offerInput
                // never blocks on a long task.
                result = pendingInput;
            }
            process(result);
            synchronized (this) {
                // Clearing and promoting happen in one locked step, so an offer made during
                // processing lands in nextInput and runs next.
                pendingInput = null;
                if (nextInput != null) {
                    pendingInput = nextInput;
                    nextInput = null;
                }
            }
        }
    }
}
