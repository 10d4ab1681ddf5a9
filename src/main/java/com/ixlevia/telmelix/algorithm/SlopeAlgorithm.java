/*
 * Applies the slope effect by running an EffectAlgorithm on this thread. It passes the cookie's
 * type, angle and axis as that task's parameters and a fresh result buffer of the source's length.
 * The listener then receives the pixels with the unchanged size.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.SlopeCookie;

class SlopeAlgorithm extends ImagePixelTask {
    private SlopeCookie slopeCookie;

    SlopeAlgorithm(int[] pixels, PixelTaskListener listener, int w, int h, SlopeCookie slopeCookie) {
        super(pixels, listener, w, h);
        this.slopeCookie = slopeCookie;
    }

    @Override
    public void run() {
        try {
            int type = slopeCookie.getType();
            int axis = slopeCookie.getAxis();
            float angle = slopeCookie.getAngle();

            int[] originalPixels = sourcePixels;
            resultPixels = new int[originalPixels.length];
            // The nested task has no listener. Its parameters go in the order type, angle, axis,
            // which differs from the order they are read above.
            EffectAlgorithm effectAlgorithm = new EffectAlgorithm(originalPixels, null, width, height, -24, new float[]{type, angle, axis});
            effectAlgorithm.setResultPixels(resultPixels);
            effectAlgorithm.run();

            if (listener != null) {
                listener.onPixelsReady(sourcePixels, width, height);
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onError(t);
            }
        }
    }
}
