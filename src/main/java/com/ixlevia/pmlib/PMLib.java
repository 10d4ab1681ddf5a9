/*
 * Binds Java to the native library pmlib, which is loaded once when the class initializes. init
 * takes an AssetManager and returns a long. Every other method takes a long instance as its first
 * argument and returns a boolean.
 */
package com.ixlevia.pmlib;

import android.content.res.AssetManager;

public class PMLib {
    static {
        // Runs before any native method can be called; if the library cannot be found, this throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("pmlib");
    }

    public static native long init(AssetManager assetManager);
    public static native boolean setInputBuffer(long instance, int width, int height, int[] buffer);
    public static native boolean setOutputBuffer(long instance, int[] buffer);
    public static native boolean isVulkanEnable(long instance);

    public static native boolean hsl(long instance, int[] gradientMap, boolean isAutoAdjust);

    public static native boolean sharpen(long instance, float amount, float radius, float threshold);
}
