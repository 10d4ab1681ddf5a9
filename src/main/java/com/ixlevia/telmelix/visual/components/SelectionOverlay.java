package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PictureDrawable;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CollageTemplate;
import com.ixlevia.telmelix.utils.ShapeRepository;

import svg.SvgLoader;

/**
 * The shape template of the crop tool (its ShapeRepository id): EditorSelectionView shows it over
 * the selection, and the crop keeps only the pixels the shape covers. A negative id is no template.
 */
public class SelectionOverlay {

    /** Alpha of the template shown over the selection, so the photo stays visible beneath it. */
    private static final int PREVIEW_ALPHA = 128;

    private Drawable template;

    public void setTemplate(int templateId, int width, int height) {
        template = templateId >= 0 ? loadTemplate(templateId) : null;
        if (template != null) {
            template.setBounds(0, 0, width, height);
        }
    }

    public boolean isActive() {
        return template != null;
    }

    /**
     * Draws the template stretched over the selection from (x1, y1) to (x2, y2).
     */
    public void draw(Canvas canvas, float x1, float y1, float x2, float y2) {
        template.setBounds(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2));
        canvas.saveLayerAlpha(x1, y1, x2, y2, PREVIEW_ALPHA);
        template.draw(canvas);
        canvas.restore();
    }

    /**
     * Clears every pixel of the bitmap that the template, stretched from p1 to p2 (image pixels),
     * does not cover; the bitmap must be mutable.
     */
    public static void applyTemplate(Bitmap bitmap, int templateId, PointF p1, PointF p2) {
        Drawable shape = loadTemplate(templateId);
        if (shape == null) {
            return;
        }
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        shape.setBounds(Math.round(p1.x), Math.round(p1.y), Math.round(p2.x), Math.round(p2.y));
        shape.draw(new Canvas(mask));

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(bitmap).drawBitmap(mask, 0, 0, maskPaint);
        mask.recycle();
    }

    /** The shape's SVG layers, each stretched over the bounds; null for an id that names no shape. */
    private static Drawable loadTemplate(int templateId) {
        CollageTemplate shape = ShapeRepository.getInstance().getTemplate(templateId);
        if (shape == null) {
            return null;
        }
        Drawable[] layers = new Drawable[shape.getLayerCount()];
        for (int i = 0; i < layers.length; i++) {
            layers[i] = new PictureDrawable(SvgLoader.load(AppCore.getAppContext().getResources(), shape.getLayerId(i)).getPicture()) {
                @Override
                public void draw(Canvas canvas) {
                    canvas.drawPicture(getPicture(), new RectF(getBounds()));
                }
            };
        }
        return new LayerDrawable(layers);
    }
}
