/*
 * Renders a composite frame by looking up its id in the default frame table and drawing each child
 * frame onto the given bitmap, which it returns.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.FrameCookies;

import app.effects.FrameIdTable;

public class PrimaryFrameBuilder extends FrameBuilder2 {
    @Override
    public Bitmap render(int frameId, Bitmap realFrame, Bitmap originalImage, PixelTaskListener listener, FrameCookies cKis) {
        // One builder, created with true, renders every child in list order.
        NarrowFrameBuilder frameBuilder = new NarrowFrameBuilder(true);
        Frame primaryFrame = FrameIdTable.getInstance().getItem(frameId);
        for (Frame frame : primaryFrame.getChildren()) {
            frameBuilder.render(frame, realFrame, originalImage, listener, cKis);
        }
        return realFrame;
    }
}
