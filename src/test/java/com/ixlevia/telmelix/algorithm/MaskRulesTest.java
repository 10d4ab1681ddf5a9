package com.ixlevia.telmelix.algorithm;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import collections.SegmentationAlgorithm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-native: the mask rules that the masked effects, the mask cache and segmentation rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        int[] alphas = {0x00FFFFFF, 0x80FFFFFF, Color.WHITE};
        Bitmap alphaMask = bitmap(alphas);
        // MaskRenderer.saveMaskToCache stores it as a JPEG mask; applySegmentationTask reads it back.
        int[] jpeg = new int[3];
        bridge.setAlphaMaskToJPEGMask(alphaMask, jpeg, true);
        assertArrayEquals(new int[]{Color.WHITE, Color.rgb(127, 127, 127), Color.BLACK}, jpeg);
        int[] loaded = new int[3];
        bridge.setJPEGMaskToAlphaMask(bitmap(jpeg), loaded, 3, 1, true);
        assertArrayEquals(alphas, loaded);

        // MaskedImageAlgorithm: the original where the mask is clear, the effect where it is full.
        int[] original = {Color.RED, Color.RED, Color.RED};
        int[] effect = {Color.BLUE, Color.BLUE, Color.BLUE};
        bridge.applyBrushRegionARGB(original, bitmap(loaded), effect, -500, 0, 0, 0, 3, 1, 3, 1, 1.0f);
        assertArrayEquals(new int[]{Color.RED, Color.rgb(127, 0, 128), Color.BLUE}, original);

        // The mask opacity scales every alpha (a clear pixel reads back as 0).
        Bitmap half = bitmap(loaded);
        bridge.setBitmapAlpha(half, 128);
        assertArrayEquals(new int[]{0, 0x40FFFFFF, 0x80FFFFFF}, pixels(half));
    }

    @Test
    public void aSegmentationMergesIntoTheMaskWithItsBounds() throws Throwable {
        // A white photo with a dark 2x2 middle: the middle is the foreground.
        int[] photo = new int[16];
        java.util.Arrays.fill(photo, Color.WHITE);
        for (int i : new int[]{5, 6, 9, 10}) {
            photo[i] = Color.BLACK;
        }
        Bitmap mask = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mask.setPixel(3, 3, 0x40FFFFFF);
        int[] bounds = new int[4];
        SegmentationAlgorithm.applySegmentationMask(photo.clone(), mask, false, bounds);
        int[] merged = new int[16];
        mask.getPixels(merged, 0, 4, 0, 0, 4, 4);
        int[] expected = new int[16];
        for (int i : new int[]{5, 6, 9, 10}) {
            expected[i] = Color.WHITE;
        }
        expected[15] = 0x40FFFFFF;
        assertArrayEquals(expected, merged);
        assertArrayEquals(new int[]{1, 1, 3, 3}, bounds);

        // Inverted, the background joins the mask instead.
        Bitmap background = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        SegmentationAlgorithm.applySegmentationMask(photo.clone(), background, true, bounds);
        assertArrayEquals(new int[]{0, 0, 0}, new int[]{background.getPixel(1, 1), background.getPixel(2, 2), background.getPixel(1, 2)});
        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE}, new int[]{background.getPixel(0, 0), background.getPixel(3, 1)});
        assertArrayEquals(new int[]{0, 0, 3, 3}, bounds);
    }
}
