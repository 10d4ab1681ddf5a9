package com.ixlevia.telmelix.algorithm;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixlevia.telmelix.data.cookies.SvgCookies;

/**
 * Draws one saved sticker onto a mutable bitmap in place, as the stickers screen does when it
 * applies its stickers to the photo.
 */
public final class StickerRenderer {

    private StickerRenderer() {
    }

    /** Returns false when the sticker could not be drawn; the bitmap then stays as it was. */
    public static boolean render(Context context, Bitmap bitmap, SvgCookies cookies) {
        return SvgRenderAlgorithm.drawSvg(bitmap, cookies);
    }
}
