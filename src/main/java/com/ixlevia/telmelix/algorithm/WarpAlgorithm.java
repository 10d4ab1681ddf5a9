/*
 * Applies one of four warps (whirl, ripple, grow or shrink), chosen by the cookie's warp type.
 * Sizes taken on the preview are converted to the full image scale. Each helper logs its inputs,
 * runs EffectAlgorithm synchronously and returns its getSourcePixels result. run copies that
 * result back into sourcePixels and always notifies the listener with the unchanged width and
 * height. An unknown warp type leaves the pixels as they were.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.cookie.WarpCookie;

import logging.Logger2;

public class WarpAlgorithm extends ImagePixelTask {
    private final WarpCookie warpCookie;

    public WarpAlgorithm(int[] sourcePixels, PixelTaskListener pixelTaskListener, int width, int height, WarpCookie warpCookie) {
        super(sourcePixels, pixelTaskListener, width, height);
        this.warpCookie = warpCookie;
    }

    private int[] growWarp(int[] sourcePixels, int width, int height, float scale) {
        // The radius is in preview pixels and is scaled to the image: radius 50 at scale 2.0
        // becomes 100.
        int r = (int) (warpCookie.getRadius() * scale);
        float k = warpCookie.getParameter();
        // The center is a fraction of the full image size, so it needs no preview scaling.
        int cX = (int) (warpCookie.getCenterX() * width);
        int cY = (int) (warpCookie.getCenterY() * height);
        Logger2.d("::::: _grow_ ");
        Logger2.d("::::: width: %s", width);
        Logger2.d("::::: height: %s", height);
        Logger2.d("::::: centerX: %s", cX);
        Logger2.d("::::: centerY: %s", cY);
        Logger2.d("::::: radius: %s", r);
        Logger2.d("::::: param: %s", k);
        Logger2.d("::::: ______ ");
        // The effect expects its parameters in the order center x, center y, radius, parameter.
        // Its result is read back with getSourcePixels after run.
        EffectAlgorithm algorithm = new EffectAlgorithm(sourcePixels, null, width, height, -112, new float[]{cX, cY, r, k});
        algorithm.run();
        return algorithm.getSourcePixels();
    }

    private int[] rippleWarp(int[] sourcePixels, int width, int height, float scale) {
        int waveType = warpCookie.getWaveType();
        float xWaveLength = warpCookie.getWaveLengthX();
        float xAmplitude = warpCookie.getWaveAmplitudeX();
        float yWaveLength = warpCookie.getWaveLengthY();
        float yAmplitude = warpCookie.getWaveAmplitudeY();
        Logger2.d("::::: _ripple_ ");
        Logger2.d("::::: width: %s", width);
        Logger2.d("::::: height: %s", height);
        Logger2.d("::::: waveType: %s", waveType);
        Logger2.d("::::: xWlength: %s", xWaveLength);
        Logger2.d("::::: xAmplitude: %s", xAmplitude);
        Logger2.d("::::: yWlength: %s", yWaveLength);
        Logger2.d("::::: yAmplitude: %s", yAmplitude);
        Logger2.d("::::: ________ ");
        // Ripple passes scale itself as the last parameter rather than scaling wavelengths or
        // amplitudes here.
        EffectAlgorithm algorithm = new EffectAlgorithm(sourcePixels, null, width, height, -111, new float[]{waveType, xWaveLength, xAmplitude, yWaveLength, yAmplitude, scale});
        algorithm.run();
        return algorithm.getSourcePixels();
    }

    private int[] shrinkWarp(int[] sourcePixels, int width, int height, float scale) {
        int r = (int) (warpCookie.getRadius() * scale);
        float k = warpCookie.getParameter();
        int cX = (int) (warpCookie.getCenterX() * width);
        int cY = (int) (warpCookie.getCenterY() * height);
        Logger2.d("::::: _shrink_ ");
        Logger2.d("::::: width: %s", width);
        Logger2.d("::::: height: %s", height);
        Logger2.d("::::: centerX: %s", cX);
        Logger2.d("::::: centerY: %s", cY);
        Logger2.d("::::: radius: %s", r);
        Logger2.d("::::: param: %s", k);
        Logger2.d("::::: ________ ");
        // Uses the same parameter layout as grow and differs only in the effect code.
        EffectAlgorithm algorithm  = new EffectAlgorithm(sourcePixels, null, width, height, -113, new float[]{cX, cY, r, k});
        algorithm.run();
        return algorithm.getSourcePixels();
    }

    private int[] whirlWarp(int[] sourcePixels, int width, int height, float scale) {
        int r = (int) (warpCookie.getRadius() * scale);
        // The angle is an int and is passed unscaled, since it does not depend on image size.
        int angle = warpCookie.getAngle();
        int cX = (int) (warpCookie.getCenterX() * width);
        int cY = (int) (warpCookie.getCenterY() * height);
        Logger2.d("::::: _whirl_ ");
        Logger2.d("::::: width: %s", width);
        Logger2.d("::::: height: %s", height);
        Logger2.d("::::: centerX: %s", cX);
        Logger2.d("::::: centerY: %s", cY);
        Logger2.d("::::: radius: %s", r);
        Logger2.d("::::: angle: %s", angle);
        Logger2.d("::::: _______ ");
        EffectAlgorithm algorithm = new EffectAlgorithm(sourcePixels, null, width, height, -110, new float[]{cX, cY, r, angle});
        algorithm.run();
        return algorithm.getSourcePixels();
    }

    @Override
    public void run() {
        // Takes the smaller ratio so radii fit both axes. An image of 2000x1500 over a preview of
        // 1000x500 gives min(2.0, 3.0) = 2.0. A zero preview side makes a float division, giving
        // Infinity or NaN rather than an exception.
        float scale = Math.min((float) width / warpCookie.getPreviewWidth(), (float) height / warpCookie.getPreviewHeight());
        Logger2.d("::::: scale: %s", scale);
        int warpType = warpCookie.getWarpType();
        // Stays null for warp types other than 0 to 3, which skips the copy below.
        int[] dstPixels = null;
        switch (warpType) {
            case 0: // whirl
                dstPixels = whirlWarp(sourcePixels, width, height, scale);
                break;
            case 1: // ripple
                dstPixels = rippleWarp(sourcePixels, width, height, scale);
                break;
            case 2: // grow
                dstPixels = growWarp(sourcePixels, width, height, scale);
                break;
            case 3: // shrink
                dstPixels = shrinkWarp(sourcePixels, width, height, scale);
                break;
        }

        if (dstPixels != null) {
            // Copies into the existing array so callers holding sourcePixels see the result. This
            // needs dstPixels to be no longer than sourcePixels.
            System.arraycopy(dstPixels, 0, sourcePixels, 0, dstPixels.length);
        }

        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height);
        }
    }
}
