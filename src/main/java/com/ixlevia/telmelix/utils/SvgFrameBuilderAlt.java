package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.FrameCookies;

import app.effects.FrameIdTable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import svg.SvgDocument;
import svg.SvgLoader;

/**
 * Builds a frame drawn from one SVG source of its own (Frame.getSvgData, see
 * FrameIdTable.isSpecialLayout), the alternative to SvgFrameBuilder's SVG pieces: the whole
 * picture is stretched over the image, turned with it for a portrait image unless the frame keeps
 * its orientation, in the cookies' colour and opacity when they give a colour.
 */
public class SvgFrameBuilderAlt extends FrameBuilder2 {
    /**
     * A frame without an SVG source, or one that does not parse, leaves the image as it is.
     */
    @Override
    public Bitmap render(int frameId, Bitmap background, Bitmap sticker, PixelTaskListener listener, FrameCookies frameCookies) {
        this.frameType = frameId;
        Frame frame = FrameIdTable.getInstance().getItem(frameId);
        if (frame == null || frame.getSvgData() == null) {
            return background;
        }

        SvgDocument svg = SvgLoader.fromStream(new ByteArrayInputStream(frame.getSvgData().getBytes(StandardCharsets.UTF_8)));
        if (svg == null) {
            return background;
        }

        Picture picture;
        if (!drawn && frameCookies != null && frameCookies.getInnerColor() != -1) {
            picture = svg.createPicture(frameCookies.getInnerColor(), frameCookies.getOpacity());
        } else {
            picture = svg.getPicture();
        }

        int width = background.getWidth();
        int height = background.getHeight();
        flipped = !frame.isKeepOrientation() && height > width;

        Canvas canvas = new Canvas(background);
        if (flipped) {
            // The frame is laid out as landscape along the image height and turned back: a point
            // (x, y) of the layout lands at (y, height - x).
            canvas.save();
            canvas.rotate(-90);
            canvas.translate(-height, 0);
            canvas.drawPicture(picture, new RectF(0, 0, height, width));
            canvas.restore();
        } else {
            canvas.drawPicture(picture, new RectF(0, 0, width, height));
        }

        return background;
    }
}
