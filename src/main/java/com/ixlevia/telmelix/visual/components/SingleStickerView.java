/*
 * Hosts a single sticker (one TouchOverlayController) as a child of a collage layout, the sticker
 * counterpart of CollageTextEditorView. loadSticker builds the sticker's cookies from a clipart the
 * way StickersView.addClipart does and decodes its bitmap layers or its SVG. Touches go to the
 * controller while touch is enabled; a down event is taken only on the sticker's content, or on
 * its outline once it is selected. The view observes the controller and redraws on every change.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.MultiClipart;
import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BlendModeParser;
import com.ixlevia.telmelix.utils.CenteringGuide;
import com.ixlevia.telmelix.utils.StickerLogger;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import app.overlay.StickerRenderer;
import app.overlay.TouchOverlayController;
import kotlin.Unit;
import svg.SvgDocument;
import svg.SvgLoader;

public class SingleStickerView extends View implements Observer, Component {

    private final TouchOverlayController component;
    /**
     * Draws the guide lines under the sticker and snaps its bounds to them when a drag ends.
     */
    private final CenteringGuide frameRenderer = new CenteringGuide();
    private boolean touchEnabled = true;
    /**
     * The layouts turn this off around removing and adding the view again, so its bitmaps survive.
     */
    private boolean recycleOnDetach = true;
    private boolean released;

    public SingleStickerView(Context context) {
        this(context, null);
    }

    public SingleStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        component = new TouchOverlayController(context);
        component.addObserver(this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public TouchOverlayController getComponent() {
        return component;
    }

    /**
     * Runs off the main thread. Cookies given, as in cloning, are copied under a fresh unique id;
     * without them the sticker starts at the smallest positive offsets and is centred on load.
     * The shift moves the loaded sticker. Returns false when the sticker can't be decoded.
     */
    public boolean loadSticker(Clipart clipart, SvgCookies cookies, PointF shift) {
        SvgCookies svgCookies = new SvgCookies(clipart.getId());
        if (cookies != null) {
            svgCookies.copy(cookies);
            svgCookies.setUniqueId(UUID.randomUUID());
        } else {
            svgCookies.setLeftOffset(Float.MIN_VALUE);
            svgCookies.setTopOffset(Float.MIN_VALUE);
        }
        if (clipart instanceof MultiClipart) {
            svgCookies.setFileRootPath(clipart.getPath());
            svgCookies.setFileNames(((MultiClipart) clipart).getFileNames());
        } else {
            svgCookies.setFilePath(clipart.getPath());
        }
        svgCookies.setUri(clipart.getUri() != null ? Uri.parse(clipart.getUri()) : null);
        svgCookies.setResId(clipart.getResId());
        svgCookies.isImage = clipart.isImage();

        Uri uri = svgCookies.getUri();
        CookieBundle bundle = new CookieBundle(svgCookies.getId(), svgCookies.getFilePath(), uri != null ? uri.toString() : null);
        bundle.resId = svgCookies.getResId();
        bundle.svgCookies = svgCookies;
        component.setCenterOnLoad(cookies == null);
        if (svgCookies.isImage) {
            PackKey packKey = StickersStore.getKeyForStickerId(clipart.getId());
            String[] fileNames = svgCookies.getFileNames();
            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    Bitmap bitmap = StickerRenderer.decodeStickerBitmap(svgCookies.getResId(), svgCookies.getFileRootPath() + fileName, uri, getWidth(), getHeight(), packKey);
                    if (bitmap == null) {
                        StickerLogger.logSaveOnSdCardError(svgCookies);
                        return false;
                    }
                    bundle.addLayer(new CookieBundle.Layer(svgCookies.getId() + "_" + fileName, bitmap, BlendModeParser.parseMode(fileName)));
                }
            } else {
                Bitmap bitmap = StickerRenderer.decodeStickerBitmap(svgCookies.getResId(), svgCookies.getFilePath(), uri, getWidth(), getHeight(), packKey);
                if (bitmap == null) {
                    StickerLogger.logSaveOnSdCardError(svgCookies);
                    return false;
                }
                bundle.addLayer(new CookieBundle.Layer(svgCookies.getId() + "_" + svgCookies.getResId(), bitmap, null));
            }
            component.setCookies(bundle);
        } else {
            SvgDocument svgDocument = SvgLoader.load(getContext(), svgCookies.getFilePath(), uri, svgCookies.getResId());
            if (svgDocument == null) {
                StickerLogger.logSaveOnSdCardError(svgCookies);
                return false;
            }
            bundle.svgDocument = svgDocument;
            component.setCookiesNoReset(bundle);
        }
        component.setScaleHandlesVisible(StickersStore.isStickerHidden(bundle.id));
        if (shift != null) {
            component.moveBy(shift.x, shift.y);
        }
        released = false;
        postInvalidate();
        return true;
    }

    public int getStickerId() {
        return component.hasCookies() ? component.getCookieId() : -1;
    }

    public boolean isValid() {
        return component.hasCookies();
    }

    public void setBounds(Rect bounds) {
        component.setBounds(bounds);
        frameRenderer.setBounds(bounds);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean getRecycleOnDetach() {
        return recycleOnDetach;
    }

    public void setRecycleOnDetach(boolean recycleOnDetach) {
        this.recycleOnDetach = recycleOnDetach;
    }

    /**
     * Turns the sticker 90 degrees clockwise in its unrotated frame, as StickersView.setAngle does.
     */
    public void rotate() {
        component.rotateCounterClockwise();
        component.setAngle((component.getAngle() + 90f) % 360f);
        component.rotateClockwise();
        component.refreshShadowPosition();
    }

    /**
     * Drops the shadow and recycles the decoded layers; the view draws nothing until it loads again.
     */
    public void release() {
        released = true;
        component.removeShadow();
        CookieBundle bundle = component.getCookies();
        if (bundle != null && bundle.getLayers() != null) {
            for (CookieBundle.Layer layer : bundle.getLayers()) {
                if (layer.bitmap != null && !layer.bitmap.isRecycled()) {
                    layer.bitmap.recycle();
                }
            }
        }
    }

    public boolean canDrawToBitmap() {
        return isValid() && !released;
    }

    /**
     * Renders the sticker from its cookies into the output bitmap; the offsets and sizes in the
     * cookies are relative, so they fit any output size.
     */
    public void drawToBitmap(Bitmap bitmap, int[] pixels, Object cookie) {
        StickerRenderer.drawSticker(new Canvas(bitmap), (SvgCookies) cookie);
    }

    @Override
    public void refresh() {
        component.notifyChange();
    }

    @Override
    public void draw(Bitmap bitmap, int[] packedPremultipliedColorARGB, Object mutablePaint) {
        drawToBitmap(bitmap, packedPremultipliedColorARGB, mutablePaint);
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.STICKER;
    }

    /**
     * Null until a sticker is loaded.
     */
    @Override
    public Object getCookie() {
        return isValid() ? component.toCookies() : null;
    }

    /**
     * The controller's snap mark follows the view's selection, as StickersView uses it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        component.setSnapEnabled(selected);
        invalidate();
    }

    private Unit moveComponent(Float x, Float y) {
        component.moveBy(x, y);
        return Unit.INSTANCE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recycleOnDetach) {
            release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (released) {
            return;
        }
        frameRenderer.draw(canvas);
        component.draw(canvas, 0, 0, touchEnabled && isSelected(), false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isValid()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            component.setActive(component.touchesContent(event));
            if (isSelected()) {
                component.setAutoFit(component.touchesOutline(event));
                if (component.isAutoFit()) {
                    component.setActive(true);
                }
            }
        }
        if (!component.isActive()) {
            return false;
        }
        boolean result = component.dispatchTouch(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                frameRenderer.updateSnapFromRectF(component.getBounds());
                break;
            case MotionEvent.ACTION_UP:
                component.setAutoFit(false);
                frameRenderer.applySnap(component.getBounds(), this::moveComponent);
                component.setActive(false);
                GridPainter.hideGrid();
                break;
        }
        return result || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public void update(Observable observable, Object arg) {
        postInvalidate();
    }
}
