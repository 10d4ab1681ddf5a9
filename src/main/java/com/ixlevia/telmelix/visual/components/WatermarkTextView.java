/*
 * Shows a photo with watermark text drawn over it by a TextRenderer bound to a TextComponent.
 * loadBitmap installs the bitmap and waits until the view has a width. It then fits and centers
 * the image and builds the renderer. The view observes the component and redraws on every change,
 * and the setters forward to the component or renderer only when the value differs. getBitmap
 * draws the watermark into the current photo's bitmap at that bitmap's pixel size, after which the
 * preview stops drawing; touches are never handled.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.WatermarkCookies;
import com.ixlevia.telmelix.utils.ApiLevelUtils;
import com.ixlevia.telmelix.utils.TextRenderer;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.posters.utils.ColorUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * The Watermark Text View class
 */
public class WatermarkTextView extends EditorBasePhotoView implements Observer {
    /**
     * Null until setupRenderer runs after layout. draw and checkSizeChange check for null, but the
     * pause, resume, getter and setter methods and getBitmap dereference it directly, so they need
     * that setup to have completed.
     */
    private TextRenderer renderer;
    private int watermarkId = 0;
    /**
     * Set only by getBitmap and never cleared here; once true, draw paints nothing at all.
     */
    private boolean isExporting = false;

    private final TextComponent textComponent;

    public WatermarkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The id passed here is whatever getId returns during construction; onAttachedToWindow
        // refreshes it once the view is attached.
        textComponent = new TextComponent(context, getId());
        textComponent.addObserver(this);
        textComponent.setActive(false);
        setFocusableInTouchMode(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Order matters: the image is fitted and centered before getBounds is read, so the component
     * receives the on-screen image rectangle. The photo is handed over before initialize, and the
     * renderer is built last, sized to the current view width and height.
     */
    private void setupRenderer(Runnable after) {
        // layout
        fitToView();
        centerImage();

        textComponent.setImageBounds(getBounds());

        if (getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            textComponent.setPhoto(bitmap);
        }

        textComponent.initialize();
        textComponent.setEditable(false);

        // Width and height start as the view size; checkSizeChange and getBitmap later overwrite
        // the renderer's public width and height fields.
        renderer = new TextRenderer(textComponent, watermarkId, false, "", getWidth(), getHeight(), 1f);

        if (after != null) {
            after.run();
        }
    }

    public void loadBitmap(Bitmap bitmap, Runnable after) {
        super.setBitmap(bitmap);
        WatermarkTextView view = this;
        // setupRenderer needs a real view width, so it is handed to
        // ViewLayoutCallbacks.runOnceWidthReady rather than run here; after therefore runs only
        // once that deferred setup finishes.
        ViewLayoutCallbacks.runOnceWidthReady(this, () -> view.setupRenderer(after));
        // Redraws the bitmap now; the text appears only after the deferred setup has created the
        // renderer.
        invalidate();
    }

    public void pauseRendering() {
        renderer.pause();
    }

    public void resumeRendering() {
        renderer.update();
    }

    /**
     * Draw the canvas and text
     *
     * @param canvas the <code>canvas</code> to draw the bitmap and text.
     */
    @Override
    public void draw(Canvas canvas) {
        // do nothing to not display text in preview when exports
        if (isExporting) {
            // Returning before super.draw hides the bitmap as well as the text.
            return;
        }

        // draw the bitmap
        super.draw(canvas);

        // clipping the canvas so text doesn't go outside bitmap bounds
        canvas.clipRect(getBounds());

        // align the canvas to the bitmap, because the canvas is aligned to the view
        canvas.translate(getBounds().left, getBounds().top);

        // draw the text
        if (renderer != null) {
            renderer.draw(canvas);
        }
    }

    /**
     * Switches the view into export mode and removes every observer, so later component changes no
     * longer invalidate it. The watermark is drawn straight onto the bitmap obtained from the
     * current photo, and that same object is returned.
     */
    public Bitmap getBitmap() {
        isExporting = true;
        textComponent.deleteObservers();
        Bitmap tempBitmap = PSApplication.getCurrentPhoto().getBitmap();
        Canvas canvas = new Canvas(tempBitmap);

        // Bounds and renderer size move from preview dimensions to the photo's pixel dimensions
        // before update, so the text is laid out for the full-size bitmap.
        textComponent.setDrawingBounds(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
        renderer.height = tempBitmap.getHeight();
        renderer.width = tempBitmap.getWidth();
        renderer.update();
        renderer.draw(canvas);

        return tempBitmap;
    }

    /**
     * Stores the color with alpha forced to 0xff and the text alpha as a separate value. For a
     * custom font it also stores the font name and a URI.
     */
    public WatermarkCookies getCookie() {
        // save current watermark options
        WatermarkCookies cookies = new WatermarkCookies(watermarkId, renderer.getFontId(), ColorUtils.withAlpha(textComponent.getTextColor(), 0xff),
                textComponent.getTextAlpha(), renderer.getText(), renderer.getScale());
        CustomFont font = AppCore.getEditorCore().getFontById(renderer.getFontId());

        if (font != null) {
            cookies.setFontName(font.getName());
            if (AppCore.getEditorCore().isCustomFont(renderer.getFontId())) {
                // Under scoped storage the font's own URI is used when present. Otherwise a file
                // URI is built from its path, and with neither available no URI is set.
                if (ApiLevelUtils.isScopedStorage() && font.getUri() != null) {
                    cookies.setFontUri(font.getUri());
                } else if (font.getPath() != null) {
                    cookies.setFontUri(Uri.fromFile(new File(font.getPath())));
                }
            }
        }

        return cookies;
    }

    public int getWatermarkAlpha() {
        return textComponent.getTextAlpha();
    }

    /**
     * Alpha is forced opaque, so setWatermarkColor compares against an opaque value. For example,
     * passing 0x80FF0000 while the text color is 0xFFFF0000 counts as a change and is applied.
     */
    public int getWatermarkColor() {
        return ColorUtils.withAlpha(textComponent.getTextColor(), 0xff);
    }

    public int getWatermarkFontId() {
        return renderer.getFontId();
    }

    public float getWatermarkScale() {
        return renderer.getScale();
    }

    public String getWatermarkText() {
        return renderer.getText();
    }

    public int getWatermarkId() {
        return watermarkId;
    }

    /**
     * Assign the view id to the text component.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        textComponent.setViewId(getId());
    }

    @Override
    protected void onDetachedFromWindow() {
        textComponent.setActive(false);
        super.onDetachedFromWindow();
    }

    @Override
    public void setBitmap(Bitmap newBitmap) {
        loadBitmap(newBitmap, null);
    }

    /**
     * Each setter below writes through only when the new value differs from the current one,
     * avoiding redundant updates.
     */
    public void setWatermarkAlpha(int alpha) {
        if (textComponent.getTextAlpha() != alpha) {
            textComponent.setTextAlpha(alpha);
        }
    }

    public void setWatermarkColor(int color) {
        if (getWatermarkColor() != color) {
            textComponent.setTextColor(color);
        }
    }

    public void setWatermarkFontId(int fontId) {
        if (renderer.getFontId() != fontId) {
            renderer.setFontId(fontId, false);
        }
    }

    public void setWatermarkId(int watermarkId) {
        if (this.watermarkId != watermarkId) {
            this.watermarkId = watermarkId;
            renderer.setWatermarkId(watermarkId, false);
        }
    }

    public void setWatermarkScale(float scale) {
        if (renderer.getScale() != scale) {
            renderer.setScale(scale, false);
        }
    }

    public void setWatermarkText(String watermarkText) {
        if (!renderer.getText().equals(watermarkText)) {
            renderer.setText(watermarkText, false);
        }
    }

    public TextComponent getTextComponent() {
        return textComponent;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every observed change to the text component triggers a redraw.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves all touches unhandled, so the watermark cannot be moved through
        // this view.
        return false;
    }

    /**
     * Before setupRenderer has run there is nothing to resize. Afterwards the drawing bounds start
     * at 0,0 because draw already translates the canvas to the image's top-left corner.
     */
    @Override
    public void checkSizeChange() {
        super.checkSizeChange();
        if (renderer == null) {
            return;
        }
        Rect tempRect = getBounds();
        textComponent.setDrawingBounds(0, 0, tempRect.width(), tempRect.height());
        renderer.height = tempRect.height();
        renderer.width = tempRect.width();
        renderer.update();
    }
}
