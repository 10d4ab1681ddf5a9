/*
 * Runs one native pixel filter, chosen by algorithm id and a float attribute array, through
 * NDKBridge and reports sourcePixels to the listener. With copyInput set, a result buffer of the
 * same length is allocated if none is present and passed along with the flag. A native return
 * value of 1 becomes an OutOfMemoryError. Failures go to onError, or are rethrown when there is no
 * listener, so a caller that runs it directly, as the sharpen fallback does, sees the error.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.core.AppCore;
import logging.Logger2;

public class EffectAlgorithm extends ImagePixelTask {

	protected int effectId;
	protected float[] attrs;
	/**
	 * Parameters handed on from an enclosing effect (setParams).
	 */
	protected float[] params;
	protected boolean writeToResult;
    protected NDKBridge nativeBridge;
	/**
	 * Whether to log is decided once per instance, from the app config.
	 */
	protected boolean logEnabled = !AppCore.getAppConfig().disableLogs;

	public EffectAlgorithm(int[] sourcePixels, PixelTaskListener listener, int width, int height, int algorithmID) {
		this(sourcePixels, listener, width, height, algorithmID, null);
	}

	public EffectAlgorithm(int[] sourcePixels, PixelTaskListener listener, int width, int height, int algorithmID, float[] attrs) {
		this(sourcePixels, listener, width, height, algorithmID, attrs, false);
	}

	public EffectAlgorithm(int[] sourcePixels, PixelTaskListener listener, int width, int height, int algorithmID, float[] attrs, boolean copyInput) {
		super(sourcePixels, listener, width, height);

		this.effectId = algorithmID;
		this.attrs = attrs;
		this.writeToResult = copyInput;
	}

    /**
     * An effect built without attributes runs with the handed-on parameters; one built with its
     * own (a pass mode such as {1.0f}) keeps them.
     */
    public void setParams(float[] params) {
        this.params = params;
        if (attrs == null) {
            attrs = params;
        }
    }

    public void setBridge(NDKBridge bridge) {
        this.nativeBridge = bridge;
    }

	@Override
	public void run() throws OutOfMemoryError {
		try {
			if (logEnabled) {
				Logger2.debug("::::Start NDKAlgorithm, ID: %s, w: %s, h: %s", effectId, width, height);

				if (attrs == null) {
					Logger2.debug("::::run NDKAlgorithm, attrs is null");
				} else {
					StringBuilder attr = new StringBuilder();
					for (float f : attrs) {
						attr.append(f).append(' ');
					}
					Logger2.debug("::::run NDKAlgorithm, attrs: %s", attr);
				}
			}

            if (writeToResult && resultPixels == null) {
                resultPixels = new int[sourcePixels.length];
            }

            // A bridge passed to setBridge is used as given; otherwise one is created on the first
            // run.
            if (nativeBridge == null) {
                nativeBridge = new NDKBridge();
            }

            int result = nativeBridge.applyPixelFilter(sourcePixels, resultPixels, width, height, effectId, attrs, true, writeToResult);
			// A native return value of 1 is reported as OutOfMemoryError, so it follows the same
			// error path as a real one.
			if (result == 1) {
				throw new OutOfMemoryError();
			}

			if (logEnabled) {
				Logger2.debug("::::done NDKAlgorithm %s", effectId);
			}

			if (listener != null) {
				listener.onPixelsReady(sourcePixels, width, height);
			}
		} catch (Throwable t) {
			Logger2.logWarning(t, "::::NDK algorithm error:");

			// With no listener the failure is rethrown instead of being dropped.
			if (listener != null) {
				listener.onError(t);
			} else {
				throw t;
			}
		}
	}
}
