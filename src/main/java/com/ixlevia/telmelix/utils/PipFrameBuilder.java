/*
 * Applies a frame effect by running EffectAlgorithm over a bitmap's pixels. apply copies the
 * target's pixels into an int array, hands it to filterPixels and writes the array back. In the
 * lite build, filterPixels first attaches an NDKBridge keyed from the frame's pack.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PackKey;

import app.effects.FrameIdTable;

public class PipFrameBuilder extends FrameBuilder2 {

    @Override
    public Bitmap render(int frameId, Bitmap b, Bitmap b2, PixelTaskListener listener, FrameCookies frameCookies) {
        Bitmap target = b;
        // drawn comes from FrameBuilderBase. When it is set, the pixels are read from and written
        // to the bitmap that clearBuffer returns, and drawFrame(b) then runs with the original
        // bitmap.
        if (drawn) {
            target = clearBuffer();
        }
        // A stride equal to the width lays the array out row by row, one ARGB int per pixel.
        // setPixels below requires the target to be mutable.
        int[] pixels = new int[target.getWidth() * target.getHeight()];
        target.getPixels(pixels, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());
        filterPixels(frameId, pixels, target.getWidth(), target.getHeight(), listener);
        target.setPixels(pixels, 0, target.getWidth(), 0, 0, target.getWidth(), target.getHeight());

        if (drawn) {
            drawFrame(b);
        }

        // The caller always gets back b, never the bitmap returned by clearBuffer.
        return b;
    }

    void filterPixels(int effectId, int[] pixels, int w, int h, PixelTaskListener listener) {
        EffectAlgorithm effectAlgorithm = new EffectAlgorithm(pixels, listener, w, h, effectId, new float[]{50, 0});

        if (FeatureFlags.LITE_VERSION) {
            NDKBridge bridge = new NDKBridge();
            int packId = FrameIdTable.getInstance().getPackIdForItem(effectId);
            PackItem item = AppCore.getPackManager().getPack(packId);
            // If no pack is found for the frame's pack id, the algorithm runs without a bridge.
            if (item != null) {
                PackKey key = new PackKey(new NDKBridge().getKey(item.getSku()).getBytes());
                bridge.setEncoder(key);

                effectAlgorithm.setBridge(bridge);
            }
        }

        // run is called directly, so the effect finishes on the calling thread before filterPixels
        // returns.
        effectAlgorithm.run();
    }
}
