package com.ixlevia.telmelix.algorithm;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native mask rules that the masked effects, the mask cache and segmentation rest on. */
@RunWith(RobolectricTestRunner.class)
public class MaskRulesTest {

    private static Bitmap bitmap(int... pixels) {
        return Bitmap.createBitmap(pixels, pixels.length, 1, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth()];
        bitmap.getPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return pixels;
    }

    @Test
    public void anAlphaMaskSurvivesTheJpegMaskCacheAndMixesTheEffectIn() {
        NDKBridge bridge = new NDKBridge();
        Bitmap alphaMask = bitmap(0x00FFFFFF, 0x80FFFFFF, Color.WHITE);
        // MaskRenderer.saveMaskToCache stores it as a JPEG mask; applySegmentationTask reads it back.
        int[] jpeg = new int[3];
        bridge.setAlphaMaskToJPEGMask(alphaMask, jpeg, true);
        assertArrayEquals(new int[]{Color.WHITE, Color.rgb(127, 127, 127), Color.BLACK}, jpeg);
        int[] loaded = new int[3];
        bridge.setJPEGMaskToAlphaMask(bitmap(jpeg), loaded, 3, 1, true);
        assertArrayEquals(pixels(alphaMask), loaded);

        // MaskedImageAlgorithm: the original where the mask is clear, the effect where it is full.
        int[] original = {Color.RED, Color.RED, Color.RED};
        int[] effect = {Color.BLUE, Color.BLUE, Color.BLUE};
        bridge.applyBrushRegionARGB(original, bitmap(loaded), effect, -500, 0, 0, 0, 3, 1, 3, 1, 1.0f);
        assertArrayEquals(new int[]{Color.RED, Color.rgb(127, 0, 128), Color.BLUE}, original);

        // The mask opacity scales every alpha.
        Bitmap half = bitmap(loaded);
        bridge.setBitmapAlpha(half, 128);
        assertArrayEquals(new int[]{0x00FFFFFF, 0x40FFFFFF, 0x80FFFFFF}, pixels(half));
    }

    @Test
    public void segmentationMergesIntoTheMaskAndGivesItsBounds() {
        NDKBridge bridge = new NDKBridge();
        Bitmap mask = bitmap(0, 0x40FFFFFF, 0, 0);
        int[] segmentation = {Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK};
        int[] bounds = new int[4];
        bridge.mergeSegmentationMaskWithAlphaMask(null, mask, segmentation, true, bounds);
        assertArrayEquals(new int[]{0, 0x40FFFFFF, Color.WHITE, 0}, pixels(mask));
        assertArrayEquals(new int[]{1, 0, 2, 0}, bounds);

        // Not inverted by the callers' flag (false): the segmentation's complement joins the mask.
        Bitmap background = bitmap(0, 0, 0, 0);
        bridge.mergeSegmentationMaskWithAlphaMask(null, background, segmentation, false, bounds);
        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE, 0, Color.WHITE}, pixels(background));
        assertArrayEquals(new int[]{0, 0, 3, 0}, bounds);
    }
}
