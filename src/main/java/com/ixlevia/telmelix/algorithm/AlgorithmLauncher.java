package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.PhotoHolderManager;

/**
 * Entry point that runs an operation against the current session image from PhotoHolderManager,
 * not an image supplied by the caller; the engine builds and returns the task.
 */
public final class AlgorithmLauncher {

    /**
     * Creates a pixel task for the given operation using the current session image.
     *
     * @param engine              the engine that builds the task
     * @param op                  the operation to run
     * @param input               input pixels
     * @param pixelTaskListener   a listener is to be notified when a resulting pixel array is ready
     * @return the created {@link ImagePixelTask}
     */
    public static ImagePixelTask runAlgorithm(AlgorithmEngine engine,
            Operation op,
            int[] input,
            PixelTaskListener pixelTaskListener,
            int width, int height, boolean layers) throws InterruptedException {
        return engine.createForCookies(PhotoHolderManager.getSession(), op, input, pixelTaskListener, width, height, layers);
    }
}
