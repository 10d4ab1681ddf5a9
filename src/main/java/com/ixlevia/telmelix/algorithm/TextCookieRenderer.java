package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.TextCookie;

/**
 * The text renderer under the name that history replay and the poster and preview renderers use.
 */
public class TextCookieRenderer extends TextRenderer {

    public TextCookieRenderer(int[] pixels, PixelTaskListener listener, int w, int h, TextCookie cookie) {
        super(pixels, listener, w, h, cookie);
    }
}
