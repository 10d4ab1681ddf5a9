/*
 * Runs one effect, described by a MaskAlgorithmCookie, over a pixel array and reports the result
 * through a PixelTaskListener. run() reads the algorithm id and attributes from the cookie. If the
 * id is a PIP item, it runs a PipEffectTask with this runner as that task's listener, so the
 * result lands back in sourcePixels and is then forwarded. Any other id gets an algorithm chosen
 * by createEffectImpl, which MaskedImageAlgorithm runs together with the cookie. Failures are
 * logged and passed to the listener.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;
import app.effects.EffectStore;
import app.effects.PipEffectStore;
import logging.Logger2;

/**
 * A runner for the effects algorithm. PIP effects are run directly; for other effects
 * the appropriate effect algorithm is selected by its pack and run through a
 * {@link MaskedImageAlgorithm}.
 */
public class EffectRunner extends ImagePixelTask implements PixelTaskListener {

    /**
     * Passed only to ForegroundMaskAlgorithm, through createEffectImpl.
     */
    private final boolean preview;

    private final MaskAlgorithmCookie cookie;

    /**
     * Created lazily in run() and reused by later runs of the same runner.
     */
    private NDKBridge ndkBridge;

    /**
     * @param pixels   source image pixels
     * @param listener callback listener
     * @param cookie   cookies that describe the effect
     */
    public EffectRunner(int[] pixels, int width, int height, MaskAlgorithmCookie cookie, PixelTaskListener listener) {
        this(pixels, width, height, cookie, false, listener);
    }

    public EffectRunner(int[] pixels, int width, int height,  MaskAlgorithmCookie cookie, boolean preview, PixelTaskListener listener) {
        super(pixels, listener, width, height);
        this.cookie = cookie;
        this.preview = preview;
    }

    public static EffectAlgorithm createEffect(int[] pixels, int width, int height, int effectId, float[] params, PixelTaskListener listener) {
        return createEffectImpl(pixels, width, height, effectId, params, false, listener);
    }

    /**
     * Chooses the algorithm by the item's pack. A pack id of zero or less means no pack, and the
     * default EffectAlgorithm is used. Example: id 2870 in a pack whose effectType is 0 gives a
     * ForegroundMaskAlgorithm, while the same id with pack id 0 gives the default.
     */
    private static EffectAlgorithm createEffectImpl(int[] pixels, int width, int height, int effectId, float[] params, boolean preview, PixelTaskListener listener) {
        EffectAlgorithm algorithm = null;
        int packId;
        if (isPipEffect(effectId)) {
            packId = PipEffectStore.getInstance().findPackIdForItem(effectId);
        } else {
            packId = EffectStore.getInstance().getPackIdForItem(effectId);
        }

        if (packId > 0) {
            // The pack is read only when packId is positive, and it is expected to exist in the
            // pack manager.
            PackageDescriptor info = (PackageDescriptor) AppCore.getPackManager().getPack(packId).getItem();
            // A non-zero effect type takes precedence over the id range check below.
            if (info.effectType != 0) {
                algorithm = new UniversalEffectAlgorithm(pixels, listener, width, height, effectId, params);
            } else if (effectId >= 2866 && effectId <= 2885) {
                algorithm = new ForegroundMaskAlgorithm(pixels, width, height, effectId, preview, listener);
            }
        }

        return algorithm == null ? new EffectAlgorithm(pixels, listener,  width, height, effectId, params, true) : algorithm;
    }

    public static boolean isPipEffect(int effectId) {
        return PipEffectStore.getInstance().getItem(effectId) != null;
    }

    @Override
    public void onError(Throwable e) {
        // The listener is cleared after the first error, so later errors and the PIP result
        // forward in run() are dropped.
        if (listener != null) {
            listener.onError(e);
            listener = null;
        }
    }

    @Override
    public void onPixelsReady(int[] pixels, int width, int height) {
        // Receives the PipEffectTask result, replacing the buffer and size that run() then
        // forwards.
        sourcePixels = pixels;
        this.width = width;
        this.height = height;
    }

    /**
     * Method does nothing. It's just a PixelTaskListener stub
     */
    @Override
    public void onMessage(String message) {}

    /**
     * Used only as the mask cache path for ForegroundMaskAlgorithm; it stays null unless
     * setOutputName was called.
     */
    private String outputName;

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    @Override
    public void run() {
        try {
            int effectId = cookie.getAlgorithmId();
            // Its type must match the branch taken: PIPEffectCookies for PIP ids, float[] for
            // every other id.
            Object cookies = cookie.getAttrs();

            if (isPipEffect(effectId)) {
                new PipEffectTask(sourcePixels, width, height, (PIPEffectCookies) cookies, null, this).run();
                if (listener != null) {
                    listener.onPixelsReady(sourcePixels, width, height);
                }
            } else {
                // The native bridge is attached only when LITE_VERSION is set.
                if (FeatureFlags.LITE_VERSION && ndkBridge == null) {
                    ndkBridge = new NDKBridge();
                }
                EffectAlgorithm effectAlgorithm = createEffectImpl(sourcePixels, width, height, effectId, (float[]) cookies, preview, listener);
                if (effectAlgorithm instanceof ForegroundMaskAlgorithm) {
                    ((ForegroundMaskAlgorithm) effectAlgorithm).setMaskCachePath(outputName);
                }
                if (ndkBridge != null) {
                    // The encoder is reset from the current algorithm id's pack key on every run,
                    // even when the bridge is reused.
                    ndkBridge.setEncoder(EffectStore.getPackKey(cookie.getAlgorithmId()));
                    effectAlgorithm.setBridge(ndkBridge);
                }
                new MaskedImageAlgorithm(effectAlgorithm, cookie).run();
            }
        } catch (Throwable e) {
            Logger2.error(e, "::::Effects algorithm error: ");
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
