package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PIPEffectCookies;

/**
 * The PIP effect in frames mode, under the name the wizard preview uses: the frame is drawn and
 * blurred behind the photo, as history replay does for these cookies.
 */
public class FramesEffectAlgorithm extends PipEffectAlgorithm {

    public FramesEffectAlgorithm(int[] pixels, PixelTaskListener listener, int width, int height, PIPEffectCookies cookies, EditableImage ei) {
        super(pixels, listener, width, height, cookies, ei);
    }
}
