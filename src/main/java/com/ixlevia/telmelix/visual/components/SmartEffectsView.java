/*
 * Shows a base photo and stacks movable bitmap effects over it. Each effect is a CookieBundle
 * whose SvgCookies hold its offsets as fractions of the image area, plus scale, angle, flip and
 * alpha. effectList sets both orders: onDraw paints it from first to last, touch hit-testing walks
 * it from last to first, and selecting an effect moves it to the end so it draws on top. One
 * finger drags the selected effect; two fingers pinch, rotate and pan it. Gestures write
 * svgCookies relative to a baseline kept in previewCookies. Layout values from onMeasure and
 * updateImageMatrix go into imageSize and offsetX/offsetY, which most rect and touch calculations
 * use.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.algorithm.MaskRenderer;
import com.ixlevia.telmelix.algorithm.SmartEffectAlgorithm;
import com.ixlevia.telmelix.data.CompositeId;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.SmartEffectMiniature;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.data.cookies.SegmentationCookies;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BlendModeParser;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.posters.utils.ColorUtils;

import app.effects.SmartEffectStore;

import collections.SegmentationAlgorithm;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import app.overlay.EffectTransformUtils;
import app.overlay.StickerRenderer;

public class SmartEffectsView extends AppCompatImageView {
    /**
     * Shared paint for drawEffect; its alpha and xfermode are overwritten on every draw, so it
     * carries no state between effects.
     */
    private Paint paint;

    /**
     * Scratch rect in image-area coordinates, overwritten by drawEffect, updateHitArea, moveEffect
     * and the pinch code, so its contents only hold until the next of those calls.
     */
    private RectF effectRect;
    /**
     * Scratch rect in view coordinates, i.e. effectRect shifted by offsetX/offsetY;
     * getEffectRectWithOffset hands this same instance out, so callers must copy it before the
     * next layout, touch or lookup overwrites it.
     */
    private RectF touchRect;
    /**
     * Rotated outline of the last effect passed to updateHitArea, used alongside the unrotated
     * effectRect so that touches on a rotated effect's corners still count as hits.
     */
    private final com.ixlevia.telmelix.data.PolygonShape hitArea = new com.ixlevia.telmelix.data.PolygonShape();

    /**
     * Pointer ids of the two fingers in a pinch; -1 marks no active pointer after ACTION_UP.
     */
    private int primaryPointerId;
    private int secondaryPointerId;

    /**
     * Finger positions from the previous pinch step in image-area coordinates; computeAngleDelta
     * compares them with the current step, so the rotation is applied incrementally each move.
     */
    private float touchX1;
    private float touchX2;
    private float touchY1;
    private float touchY2;

    /**
     * Finger positions at the start of the current pinch; the pan during a pinch is measured from
     * their midpoint.
     */
    private float startX1;
    private float startX2;

    private float startY1;
    private float startY2;

    /**
     * Distance between the two fingers at the start of the pinch; a value of zero disables pan and
     * scale so the ratio in scaleAndRotateEffect never divides by zero.
     */
    private float startSpan;
    /**
     * Image-area position where the drag started; -1 in either coordinate means no drag is in
     * progress and blocks moveEffect.
     */
    private float grabOffsetX;
    private float grabOffsetY;

    /**
     * Pixel size of the base bitmap last passed to setBitmap.
     */
    private int lastWidth;
    private int lastHeight;

    /**
     * Width and height of the area effects are laid out in. First the measured view size, then the
     * scaled bitmap size from updateImageMatrix; effect offsets are fractions of it.
     */
    private Point imageSize;

    /**
     * Copy-on-write so onDraw can read it while other calls add or remove ids; as a List it can
     * hold the same id more than once.
     */
    private final List<CompositeId> hiddenIds = new CopyOnWriteArrayList<>();

    /**
     * Set by any touch or added effect while effects exist, and cleared only when
     * deleteSelectedEffect empties the list.
     */
    private boolean modified;

    private GuideOverlay selectionFrame;
    /**
     * Starts as a placeholder bundle so selectedEffect is never null, but the public getters
     * report no selection while effectList is empty.
     */
    private CookieBundle selectedEffect = new CookieBundle(0, 0);
    /**
     * Second-topmost effect under the last ACTION_DOWN; a quick tap selects it, which cycles
     * through effects that overlap at that point.
     */
    private CookieBundle pendingEffect;

    private OnViewMatrixChangeListener matrixChangeListener;
    private OnSelectViewListener selectListener;

    /**
     * Left/top shift that centers the image area inside the view; subtracted from touch
     * coordinates and added to rects reported outside.
     */
    private int offsetX, offsetY;
    private long touchDownTime;

    /**
     * Makes the view size become imageSize only once, on the first measure with a positive width.
     */
    private boolean sizeInitialized = false;
    /**
     * Makes the first initEffect read the scaled bitmap size from the image matrix; later effects
     * reuse that imageSize.
     */
    private boolean needsLayout = true;

    /**
     * Set on each finger-down so the next two-finger move records new baselines instead of
     * applying a jump.
     */
    private boolean pinchPending;

    private float pivotX = 0.0F;
    private float pivotY = 0.0F;

    /**
     * Base bitmap's rect in view coordinates, refreshed by setBitmap through updateImageBounds.
     */
    private final Rect imageBounds = new Rect();

    /**
     * Draw order from bottom to top; copy-on-write so removals during iteration, as in
     * removeMissingEffects, do not throw.
     */
    private final List<CookieBundle> effectList = new CopyOnWriteArrayList<>();

    public SmartEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartEffectsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by both constructors so every instance starts with no active pointer, no drag and
     * empty rects.
     */
    private void init() {
        primaryPointerId = -1;
        grabOffsetX = -1.0F;
        grabOffsetY = -1.0F;
        imageSize = new Point();
        effectRect = new RectF();
        touchRect = new RectF();
        selectionFrame = new GuideOverlay();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public RectF getEffectRect(CompositeId combinedId) {
        return getEffectRectWithOffset(combinedId, true);
    }

    /**
     * Returns the shared touchRect for the first bundle with a matching id, or null if none
     * matches; withOffset chooses view coordinates over image-area coordinates.
     */
    public RectF getEffectRectWithOffset(CompositeId combinedId, boolean withOffset) {
        for (CookieBundle it : effectList) {
            if (it.compositeId.equals(combinedId)) {
                EffectTransformUtils.computeRect(it, imageSize.x, imageSize.y, touchRect);
                if (withOffset) {
                    touchRect.offset(offsetX, offsetY);
                }
                return touchRect;
            }
        }
        return null;
    }

    /**
     * Sets an absolute angle on the selected effect, unlike the pinch path, which adds deltas; it
     * does nothing when no effect exists.
     */
    public void setAngle(float angle) {
        if (effectList.isEmpty() || selectedEffect.svgCookies == null) {
            return;
        }
        selectedEffect.svgCookies.setAngle(angle);
        invalidate();
    }

    /**
     * Only the first matching bundle changes; an unknown id leaves the view untouched and does not
     * repaint.
     */
    public void setEffectAlpha(CompositeId combinedId, int alpha) {
        for (CookieBundle effect : effectList) {
            if (effect.compositeId.equals(combinedId)) {
                effect.svgCookies.setAlpha(alpha);
                invalidate();
                break;
            }
        }
    }

    public void setEffectBitmap(CompositeId combinedId, Bitmap effectBitmap) {
        setEffectBitmapAndRefresh(combinedId, effectBitmap, true);
    }

    /**
     * Decodes a new bitmap from the effect's file path with the pack key for its effect id,
     * passing lastWidth, the base bitmap width; the layer bitmap already held is not changed.
     */
    public Bitmap loadEffectBitmap(CompositeId combinedId) {
        for (CookieBundle effect : effectList) {
            if (effect.compositeId.equals(combinedId)) {
                PackKey packKey = SmartEffectStore.getKey6(combinedId.getEffectId());
                return BitmapLoader.decodeScaled(PhotoPath.create(effect.filePath), packKey, lastWidth);
            }
        }
        return null;
    }

    /**
     * Falls back to 255 when the id is not found, the same value drawEffect restores after each
     * draw.
     */
    public int getEffectAlpha(CompositeId combinedId) {
        for (CookieBundle effect : effectList) {
            if (effect.compositeId.equals(combinedId)) {
                return effect.svgCookies.getAlpha();
            }
        }
        return 255;
    }

    /**
     * Replaces the bitmap used for a given effect, keeping its blend mode.
     * @param combinedId identifier of the effect whose bitmap should change
     * @param effectBitmap new bitmap for the effect
     * @param refresh whether to redraw the view afterwards
     */
    public void setEffectBitmapAndRefresh(CompositeId combinedId, Bitmap effectBitmap, boolean refresh) {
        // All layers are dropped and replaced by one, so an effect with several layers keeps only
        // the new bitmap; with no existing layer the mode is null.
        for (CookieBundle effect : effectList) {
            if (effect.compositeId.equals(combinedId)) {
                // preserve existing blend mode when replacing the bitmap
                CookieBundle.Layer existing = effect.getLayer(0);
                PorterDuff.Mode mode = (existing != null) ? existing.mode : null;
                effect.getLayers().clear();
                effect.addLayer(new CookieBundle.Layer(effectBitmap, mode));
                if (refresh) {
                    invalidate();
                }
                break;
            }
        }
    }
    /**
     * List.add always reports true, so hiding an id always repaints and hiding it twice stores it
     * twice; each unhide removes one occurrence and repaints only if one was found.
     */
    public void setEffectHidden(CompositeId combinedId, boolean isHidden) {
        if (isHidden) {
            if (hiddenIds.add(combinedId)) {
                invalidate();
            }
        } else {
            if (hiddenIds.remove(combinedId)) {
                invalidate();
            }
        }
    }

    /**
     * Moves the cookies by a fifth of the shorter side of their rect, in one of four diagonal
     * directions chosen at random. For a 200x100 rect in a 1000x800 area, shift is 20, so the left
     * offset changes by ±0.02 and the top offset by ±0.025.
     */
    public void shiftCookiesRandomly(SvgCookies cookies) {
        int offset = imageSize.x;
        int offsetY = imageSize.y;

        // get the current position of the cookie
        RectF cookieRect = EffectTransformUtils.computeRect(cookies, offset, offsetY, cookies.getX(), cookies.getY());
        touchRect.set(cookieRect);
        touchRect.offset(this.offsetX, this.offsetY);
        // get the minimum side of the cookie boundary and take 20% offset
        // to move the cookie one of the 4 directions randomly
        final float shift = Math.min(touchRect.width(), touchRect.height()) * 0.2f;
        final Random random = new Random(System.currentTimeMillis());

        float xOffset = shift;
        float yOffset = shift;

        // Case 0 keeps both shifts positive (down-right); the other cases flip the sign of y, of
        // both, or of x.
        switch (random.nextInt(4)) {
            case 0:
                break;
            case 1:
                yOffset = -shift;
                break;
            case 2:
                yOffset = -shift;
                xOffset = -shift;
                break;
            default:
                xOffset = -shift;
                break;
        }

        // The pixel shift is divided by the image-area size because offsets are stored as
        // fractions of it.
        cookies.setLeftOffset(cookies.getLeftOffset() + (xOffset / imageSize.x));
        cookies.setTopOffset(cookies.getTopOffset() + (yOffset / imageSize.y));
    }

    /**
     * Only stores the cookie; no repaint happens and the bitmap is not re-masked here.
     */
    public void setEffectMask(CompositeId combinedId, MaskAlgorithmCookie cookie) {
        CookieBundle effect = findEffect(combinedId);
        if (effect == null) {
            return;
        }
        effect.svgCookies.setMaskAlgorithmCookie(cookie);
    }

    public void setOnSelectViewListener(OnSelectViewListener l) {
        selectListener = l;
    }

    public void setOnViewMatrixChangeListener(OnViewMatrixChangeListener l) {
        matrixChangeListener = l;
    }

    public boolean isModified() {
        return modified;
    }

    private void notifyAngleChanged(float angle) {
        if (matrixChangeListener != null) {
            matrixChangeListener.onAngleChanged(angle);
        }
    }

    private void notifyRectChanged(RectF rect) {
        if (matrixChangeListener != null) {
            matrixChangeListener.onRectChanged(rect);
        }
    }

    private void notifyFlipChanged(RectF rect, boolean flipHorizontal, boolean flipVertical) {
        if (matrixChangeListener != null) {
            matrixChangeListener.onFlipChanged(rect, flipHorizontal, flipVertical);
        }
    }

    public Rect getImageBounds() {
        return imageBounds;
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable, which onDraw takes as a reason
     * to skip the base image.
     */
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public CompositeId getFirstEffect() {
        return !effectList.isEmpty() ? effectList.get(0).compositeId : null;
    }

    /**
     * Returns the selected effect, which selectEffect and deleteSelectedEffect keep at the end of
     * effectList.
     */
    public CompositeId getLastEffect() {
        return !effectList.isEmpty() ? selectedEffect.compositeId : null;
    }

    /**
     * Maps the base bitmap's pixel rect through the image matrix into view coordinates and
     * truncates it to ints. With a 0.5 scale and a 100px translate, a 2000px-wide bitmap gives
     * left 100 and right 1100.
     */
    private void updateImageBounds() {
        RectF dst = new RectF(0, 0, lastWidth, lastHeight);
        getImageMatrix().mapRect(dst);
        imageBounds.set((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
    }

    /**
     * Drops every bundle whose id is no longer in SmartEffectStore and returns their composite
     * ids. Removing inside the loop works because the copy-on-write iterator walks a snapshot.
     */
    public List<CompositeId> removeMissingEffects() {
        List<CompositeId> removeIds =  new ArrayList<>();
        Iterator<CookieBundle> it = effectList.iterator();
        while (it.hasNext()) {
            CookieBundle effect = it.next();
            SmartEffectMiniature mini = (SmartEffectMiniature) SmartEffectStore.getInstance().getItem(effect.id);
            if (mini == null) {
                effectList.remove(effect);
                removeIds.add(effect.compositeId);
            }
        }
        return removeIds;
    }

    /**
     * Returns the live list itself, so changes by callers show up in the next draw and in
     * hit-testing.
     */
    public List<CookieBundle> getEffectList() {
        return effectList;
    }

    /**
     * Removes the selected effect and selects the new last one, the topmost. Image effects are
     * also dropped from hiddenIds so a hidden id does not remain after its effect is gone.
     */
    public void deleteSelectedEffect() {
        if (!effectList.isEmpty()) {
            effectList.remove(selectedEffect);
            if (selectedEffect.svgCookies != null) {
                if (selectedEffect.svgCookies.isImage) {
                    setEffectHidden(selectedEffect.compositeId, false);
                }
                invalidate();
            }
            // An empty list resets modified, so removing every effect counts as no change.
            if (effectList.isEmpty()) {
                modified = false;
            } else {
                selectedEffect = effectList.get(effectList.size() - 1);
            }
        }
    }

    public int getSelectedId() {
        return (effectList.isEmpty()) ? -1 : selectedEffect.id;
    }

    public CompositeId getSelectedCombinedId() {
        return effectList.isEmpty() ? null : selectedEffect.compositeId;
    }

    /**
     * The view is measured first so that its size is known before offsets are centered around the
     * current imageSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Centers the image area: for a 1080-wide view and a 1000-wide area, offsetX is 40.
        offsetX = (width - imageSize.x) / 2;
        offsetY = (height - imageSize.y) / 2;

        // Listeners get the selected effect's rect again after each measure because the centering
        // offset may have moved it.
        CookieBundle effect = getSelectedViewInfo();
        if (effect != null) {
            EffectTransformUtils.computeRect(effect, imageSize.x, imageSize.y, effectRect);
            touchRect.set(effectRect);
            touchRect.offset(offsetX, offsetY);
            notifyRectChanged(touchRect);
        }
        // Until updateImageMatrix runs, the whole measured view becomes the image area; this
        // happens only once.
        if (width > 0 && !sizeInitialized) {
            sizeInitialized = true;
            imageSize = new Point(width, height);

            selectionFrame.updateBitmap(width);
            if (!effectList.isEmpty()) {
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips the base draw when the bitmap is missing or recycled, because drawing a recycled
        // bitmap throws.
        Bitmap imageBitmap = getImageBitmap();
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            super.onDraw(canvas);
        }

        // List order is paint order, so later bundles cover earlier ones and the selected one,
        // kept last, is on top.
        for (int i = 0; i < effectList.size(); i++) {
            CookieBundle cookieBundle = effectList.get(i);
            if (hiddenIds.contains(cookieBundle.compositeId)) continue;
            if (cookieBundle.svgCookies == null) continue;

            drawEffect(canvas, offsetX, offsetY, imageSize.x, imageSize.y, cookieBundle, false);
        }

        // The guide frame is placed at the base bitmap's on-screen corner and sized to the image
        // area.
        if (selectionFrame.isEnabled()) {
            selectionFrame.setOffset(imageBounds.left, imageBounds.top);
            selectionFrame.setSize(imageSize.x, imageSize.y);
            selectionFrame.draw(canvas);
        }
    }

    /**
     * Static counterpart of drawEffect: it takes its own paint and rect, so it touches no view
     * state and never draws a focus frame.
     */
    public static void drawEffectLayer(Canvas canvas, int offsetX, int offsetY, int imageW, int imageH, CookieBundle bundle) {
        if (canvas == null || bundle == null) return;

        CookieBundle.Layer primary = bundle.getLayer(0);
        if (primary == null || primary.bitmap == null) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(bundle.svgCookies.getAlpha());
        paint.setXfermode(primary.xfermode);

        RectF dst = new RectF();
        EffectTransformUtils.computeRect(bundle, imageW, imageH, dst);
        dst.offset(offsetX, offsetY);

        float scaleX = bundle.svgCookies.isFlipHorizontal() ? -1f : 1f;
        float scaleY = bundle.svgCookies.isFlipVertical() ? -1f : 1f;

        // Rotation and flip both pivot on the rect center; the flip happens inside the rotated
        // frame, so mirroring does not move the effect.
        canvas.save();
        canvas.rotate(bundle.svgCookies.getAngle(), dst.centerX(), dst.centerY());
        canvas.scale(scaleX, scaleY, dst.centerX(), dst.centerY());
        canvas.drawBitmap(primary.bitmap, null, dst, paint);
        canvas.restore();
    }

    /**
     * Draws the first layer with the effect's alpha and blend mode, rotated and flipped about its
     * center. It writes the view-coordinate rect into the shared effectRect.
     */
    public void drawEffect(Canvas canvas, int offsetX, int offsetY, int imageW, int imageH, CookieBundle bundle, boolean isFocused) {
        if (canvas == null || bundle == null) return;

        CookieBundle.Layer primary = bundle.getLayer(0);
        if (primary == null || primary.bitmap == null) return;

        EffectTransformUtils.computeRect(bundle, imageW, imageH, effectRect);
        effectRect.offset(offsetX, offsetY);

        float scaleX = bundle.svgCookies.isFlipHorizontal() ? -1f : 1f;
        float scaleY = bundle.svgCookies.isFlipVertical() ? -1f : 1f;

        canvas.save();
        canvas.rotate(bundle.svgCookies.getAngle(), effectRect.centerX(), effectRect.centerY());
        canvas.save(); // preserve rotation for flip handling
        canvas.scale(scaleX, scaleY, effectRect.centerX(), effectRect.centerY());

        paint.setXfermode(primary.xfermode);
        paint.setAlpha(bundle.svgCookies.getAlpha());

        canvas.drawBitmap(primary.bitmap, null, effectRect, paint);
        // Alpha is reset because the paint is shared; the xfermode is left in place since every
        // draw sets it again.
        paint.setAlpha(255);

        // The focus frame is drawn inside the rotated and flipped canvas so it follows the
        // effect's outline.
        if (isFocused) {
            StickerRenderer.drawFrame(canvas, effectRect, false, false, false, false, false);
        }
        canvas.restore(); // undo scale
        canvas.restore(); // undo rotation
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent motionEvent;
        // Returning false with no effects lets touches pass through to views underneath.
        if (effectList.isEmpty()) {
            return false;
        } else {
            modified = true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Down time is kept so ACTION_UP can tell a quick tap from a drag.
                    touchDownTime = System.currentTimeMillis();
                    float screenX = event.getX();
                    float screenY = event.getY();
                    touchX2 = screenX - (float) offsetX;
                    touchY2 = screenY - (float) offsetY;
                    primaryPointerId = event.getPointerId(event.getActionIndex());
                    pinchPending = true;
                    pendingEffect = null;
                    int hit = -1;
                    // Walks from the end of the list, the topmost effect, so hit becomes the
                    // topmost effect under the finger and pendingEffect the next one below it.
                    for (int i = effectList.size() - 1; i >= 0; i--) {
                        CookieBundle it = effectList.get(i);
                        if (it.svgCookies == null) {
                            continue;
                        }
                        if (!hiddenIds.isEmpty() && !hiddenIds.contains(it.compositeId)) {
                            continue;
                        }
                        if (!isPointInEffect(it, screenX, screenY)) {
                            continue;
                        }
                        if (hit == -1) {
                            hit = i;
                        } else if (pendingEffect == null) {
                            pendingEffect = it;
                        }
                    }
                    // The drag anchor is the down position whether or not an effect was hit;
                    // moveEffect measures movement from here.
                    grabOffsetX = touchX2;
                    grabOffsetY = touchY2;
                    if (hit != -1) {
                        // updateHitArea runs before selection so hitArea matches the new top
                        // effect; selection then moves that bundle to the end of the list.
                        CookieBundle target = effectList.get(hit);
                        updateHitArea(target);
                        setActiveViewByIndex(hit);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // A release within 500 ms selects the effect under the previous top, so
                    // repeated taps step down through overlapping effects.
                    if (System.currentTimeMillis() - touchDownTime <= 500L &&
                            pendingEffect != null) {
                        setActiveViewById(pendingEffect.compositeId);
                        pendingEffect = null;
                    }
                    // Clearing the anchors stops any later MOVE from dragging until a new
                    // ACTION_DOWN.
                    primaryPointerId = -1;
                    secondaryPointerId = -1;
                    grabOffsetX = -1.0F;
                    grabOffsetY = -1.0F;

                    // Saves the final position into previewCookies, which becomes the baseline for
                    // the next drag or pinch.
                    if (selectedEffect.svgCookies != null && selectedEffect.previewCookies != null) {
                        selectedEffect.previewCookies.setLeftOffset(selectedEffect.svgCookies.getLeftOffset() );
                        selectedEffect.previewCookies.setTopOffset(selectedEffect.svgCookies.getTopOffset());
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectedEffect.svgCookies == null || selectedEffect.previewCookies == null) {
                        return true;
                    }
                    // Two fingers pinch, rotate and pan; one finger drags only while the finger
                    // stays over the selected effect.
                    if (event.getPointerCount() == 2) {
                        scaleAndRotateEffect(event, selectedEffect);
                    } else if (hiddenIds.isEmpty() && grabOffsetX != -1.0F && grabOffsetY != -1.0F && isPointInEffect(selectedEffect, event.getX(), event.getY())) {
                        moveEffect(event, selectedEffect);
                    }

                    invalidate();
                    return true;
                // Stores the second finger's id and position; the case then falls into default and
                // returns true.
                case MotionEvent.ACTION_POINTER_DOWN:
                    pinchPending = true;
                    motionEvent = event;

                    secondaryPointerId = motionEvent.getPointerId(event.getActionIndex());
                    float x2 = event.getX() - (float) offsetX;
                    float y2 = event.getY() - (float) offsetY;
                    this.touchX1 = x2;
                    this.touchY1 = y2;
                default:
                    return true;
            }
        }
        return true;
    }

    /**
     * Moves the bundle at activeIndex to the end of the list, making it both the topmost drawn and
     * the first hit-tested, then tells the listener.
     */
    private void selectEffect(int activeIndex, boolean updateUI) {
        CookieBundle it = effectList.remove(activeIndex);
        selectedEffect = it;
        effectList.add(selectedEffect);
        if (selectListener != null) {
            selectListener.onEffectSelected(selectedEffect.compositeId);
        }
        if (updateUI) {
            invalidate();
        }
    }

    /**
     * Lists with fewer than two effects return early with no listener call, since the only effect
     * is already last; an unknown id only repaints.
     */
    public void setActiveViewById(CompositeId viewId) {
        int index = 0;
        if (effectList.size() < 2) {
            return;
        }
        for (CookieBundle it : effectList) {
            if (it.compositeId.equals(viewId)) {
                selectEffect(index, false);
                break;
            }
            index++;
        }
        invalidate();
    }

    private void setActiveViewByIndex(int viewIndex) {
        selectEffect(viewIndex, true);
    }

    public CookieBundle getSelectedViewInfo() {
        return effectList.isEmpty() ? null : selectedEffect;
    }

    /**
     * The copy stores the effect's relative width and height in its X and Y, the same fields
     * syncCookies fills.
     */
    public SvgCookies getSelectedCookiesCopy() {
        CookieBundle info = getSelectedViewInfo();
        if (info == null) {
            return null;
        }
        SvgCookies copy = info.svgCookies.cloneObject();
        copy.setX(info.relativeWidth);
        copy.setY(info.relativeHeight);
        return copy;
    }

    /**
     * Writes the bundle's identity, relative size and blend mode into its own svgCookies and
     * returns that same object. The mode is stored by ordinal only when the file path yields one.
     */
    public SvgCookies syncCookies(CookieBundle bundle) {
        SvgCookies c = bundle.svgCookies;
        if (c == null) {
            return null;
        }
        c.setFilePath(bundle.filePath);
        c.setResId(bundle.resId);
        c.setId(bundle.id);
        c.setX(bundle.relativeWidth);
        c.setY(bundle.relativeHeight);
        PorterDuff.Mode mode = BlendModeParser.parseMode(bundle.filePath);
        if (mode != null) {
            c.setXfermodeIndex(mode.ordinal());
        }
        return c;
    }

    /**
     * Offsets are the preview baseline plus finger movement since the grab, as a fraction of the
     * image area. Moving 50px right in a 1000px-wide area from a baseline of 0.2 gives 0.25.
     */
    private void moveEffect(MotionEvent event, CookieBundle effect) {
        float adjustedTouchX = event.getX(0) - (float) offsetX;
        float adjustedTouchY = event.getY(0) - (float) offsetY;

        float leftOffset = effect.previewCookies.getLeftOffset() + ((adjustedTouchX - grabOffsetX) / imageSize.x);
        effect.svgCookies.setLeftOffset(leftOffset);

        float topOffset = effect.previewCookies.getTopOffset() + ((adjustedTouchY - grabOffsetY) / imageSize.y);
        effect.svgCookies.setTopOffset(topOffset);

        EffectTransformUtils.computeRect(effect, imageSize.x, imageSize.y, effectRect);
        touchRect.set(effectRect);
        touchRect.offset(offsetX, offsetY);
        notifyRectChanged(touchRect);
    }


    /**
     * Uses the pointer ids saved on the down events, so it works whichever order the fingers
     * appear in the event.
     */
    private void scaleAndRotateEffect(MotionEvent event, CookieBundle effect) {
        float updatedTouchX1;
        float updatedTouchY1;
        float updatedTouchX2;
        float updatedTouchY2;

        int pointer1Index = event.findPointerIndex(primaryPointerId);
        int pointer2Index = event.findPointerIndex(secondaryPointerId);

        // findPointerIndex returns -1 for a lifted finger, and getX(-1) throws
        // IllegalArgumentException; the step is then skipped.
        try {
            updatedTouchX1 = event.getX(pointer1Index) - (float) offsetX;
            updatedTouchY1 = event.getY(pointer1Index) - (float) offsetY;
            updatedTouchX2 = event.getX(pointer2Index) - (float) offsetX;
            updatedTouchY2 = event.getY(pointer2Index) - (float) offsetY;
        } catch (IllegalArgumentException e) {
            return;
        }

        float pinchXDelta = updatedTouchX1 - updatedTouchX2;
        float pinchYDelta = updatedTouchY1 - updatedTouchY2;
        float spanDelta = (float) Math.sqrt(pinchXDelta * pinchXDelta + pinchYDelta * pinchYDelta);

        // The first two-finger move only records the baseline span, scale and finger positions, so
        // the effect does not jump when the second finger lands.
        if (pinchPending) {
            pinchPending = false;
            startSpan = spanDelta;
            effect.previewCookies.setScaleX(effect.svgCookies.getScaleX());
            effect.previewCookies.setScaleY(effect.svgCookies.getScaleY());
            startX1 = updatedTouchX1;
            startX2 = updatedTouchX2;
            startY1 = updatedTouchY1;
            startY2 = updatedTouchY2;
        } else {
            // Rotation is applied step by step, comparing this move with the positions stored at
            // the end of the previous call.
            float deltaAngle = EffectTransformUtils.computeAngleDelta(
                    touchX1, touchY1, touchX2, touchY2,
                    updatedTouchX1, updatedTouchY1, updatedTouchX2, updatedTouchY2);
            effect.svgCookies.incAngle(deltaAngle);

            // Pan follows the shift of the two fingers' midpoint from the pinch start, added to
            // the preview offsets.
            if (startSpan != 0.0F) {
                float newLeftOffset = effect.previewCookies.getLeftOffset() +
                        (((updatedTouchX1 + updatedTouchX2) / 2f) - ((startX1 + startX2) / 2f)) /
                                (float) imageSize.x;
                effect.svgCookies.setLeftOffset(newLeftOffset);

                float newTopOffset = effect.previewCookies.getTopOffset() +
                        (((updatedTouchY1 + updatedTouchY2) / 2f) - ((startY1 + startY2) / 2f)) /
                                (float) imageSize.y ;
                effect.svgCookies.setTopOffset(newTopOffset);

                // The square root damps scaling: when the span doubles from 100 to 200px, the
                // factor is about 1.414, so a 1.0 baseline becomes 1.414.
                float scaleFactor = (float) Math.sqrt(spanDelta / startSpan);
                float newScaleX = effect.previewCookies.getScaleX() * scaleFactor;
                float newScaleY = effect.previewCookies.getScaleY() * scaleFactor;

                // Each axis is kept between 0.55 and 1.75 of the baseline scale stored at pinch
                // start.
                if (newScaleX <= 0.55f) newScaleX = 0.55f;
                if (newScaleX >= 1.75f) newScaleX = 1.75f;
                if (newScaleY <= 0.55f) newScaleY = 0.55f;
                if (newScaleY >= 1.75f) newScaleY = 1.75f;

                effect.svgCookies.setScaleX(newScaleX);
                effect.svgCookies.setScaleY(newScaleY);
            }

            EffectTransformUtils.computeRect(effect, imageSize.x, imageSize.y, effectRect);
            touchRect.set(effectRect);
            touchRect.offset(offsetX, offsetY);

            notifyAngleChanged(effect.svgCookies.getAngle());
            notifyRectChanged(touchRect);
            notifyFlipChanged(touchRect, effect.svgCookies.isFlipHorizontal(), effect.svgCookies.isFlipVertical());
        }

        // Saved for the next call's angle delta, including on the baseline step.
        touchX1 = updatedTouchX1;
        touchY1 = updatedTouchY1;
        touchX2 = updatedTouchX2;
        touchY2 = updatedTouchY2;
    }

    public void flipVertical() {
        if (effectList.isEmpty()) {
            return;
        }
        SvgCookies c = selectedEffect.svgCookies;
        if (c == null) {
            return;
        }
        c.flipVertical();
        invalidate();
    }

    public void flipHorizontal() {
        if (effectList.isEmpty()) {
            return;
        }
        SvgCookies c = selectedEffect.svgCookies;
        if (c == null) {
            return;
        }
        c.flipHorizontal();
        invalidate();
    }

    /**
     * Returns null and adds nothing if the bitmap cannot be decoded. Otherwise the bundle is added
     * and selected; opacity is applied last because svgCookies exists only after initEffect.
     */
    public CookieBundle addEffect(int effectId, String resName, SvgCookies cookies, int resId) {
        PackKey packKey = SmartEffectStore.getKey6(effectId);
        Bitmap bitmap = BitmapLoader.decodeSource(getContext(), resName, null, resId, packKey);
        if (bitmap == null) {
            return null;
        }

        CookieBundle bundle = new CookieBundle(effectId, resName, "");
        bundle.addLayer(new CookieBundle.Layer(bitmap, BlendModeParser.parseMode(resName)));
        initEffect(cookies, bundle, bitmap);


        setEffectOpacity(bundle);
        return bundle;
    }

    /**
     * Appends and selects the bundle, then sets its size as a fraction of the image area.
     * imageSize must be non-zero by now, or the relative sizes become infinite.
     */
    public void initEffect(SvgCookies cookies, CookieBundle newBundle, Bitmap smartBitmap) {
        selectedEffect = newBundle;
        effectList.add(selectedEffect);
        selectedEffect.pictureScaleX = 1F;
        selectedEffect.pictureScaleY = 1F;
        // Only the first effect reads the image matrix; later ones reuse the imageSize it set.
        if (needsLayout) {
            needsLayout = false;
            updateImageMatrix();
        }
        selectedEffect.relativeWidth = ((float) smartBitmap.getWidth() / (float) imageSize.x);
        selectedEffect.relativeHeight = ((float) smartBitmap.getHeight() / (float) imageSize.y);

        // New cookies center the effect: relativeWidth 0.5 in a 1000px area gives deltaWidth 0.5,
        // offsetX 250 and a left offset of 0.25, and the same for height.
        if (cookies == null) {
            selectedEffect.svgCookies = new SvgCookies(selectedEffect.id);
            selectedEffect.previewCookies = new SvgCookies(selectedEffect.id);
            selectedEffect.svgCookies.isImage = true;
            selectedEffect.previewCookies.isImage = true;
            selectedEffect.svgCookies.isDecor = false;
            selectedEffect.previewCookies.isDecor = false;
            selectedEffect.svgCookies.setDiff(0.85F);
            selectedEffect.previewCookies.setDiff(0.85F);

            // Apply defaults using the shared transform utility
            EffectTransformUtils.applyDefaults(selectedEffect);

            float deltaWidth = 1.0F - selectedEffect.relativeWidth;
            float offsetX = (imageSize.x * deltaWidth) / 2.0F;
            float deltaHeight = 1.0F - selectedEffect.relativeHeight;
            float offsetY = (imageSize.y * deltaHeight) / 2.0F;
            selectedEffect.svgCookies.setLeftOffset(offsetX / (float) imageSize.x);
            selectedEffect.svgCookies.setTopOffset(offsetY / (float) imageSize.y);
            selectedEffect.previewCookies.setLeftOffset(offsetX / (float) imageSize.x);
            selectedEffect.previewCookies.setTopOffset(offsetY / (float) imageSize.y);
        } else {
            // Passed-in cookies keep their stored position, and the preview is built as a separate
            // object from them, so drags start from the stored state.
            selectedEffect.svgCookies = cookies;
            selectedEffect.previewCookies = new SvgCookies(cookies);
            selectedEffect.svgCookies.setDiff(0.85F);
            selectedEffect.previewCookies.setDiff(0.85F);
            EffectTransformUtils.applyDefaults(selectedEffect);
        }
        // A non-empty undo history re-applies the saved mask. The offsetX/offsetY used just below
        // are the view fields, because the locals of the same name only exist inside the if
        // branch.
        MaskAlgorithmCookie maskAlgorithmCookie = selectedEffect.svgCookies.getMaskAlgorithmCookie();
        if (maskAlgorithmCookie != null && !maskAlgorithmCookie.getUndoHistory().isEmpty()) {
            EffectTransformUtils.computeRect(selectedEffect, imageSize.x, imageSize.y, touchRect);
            touchRect.offset(offsetX, offsetY);
            applyUndoMask(selectedEffect);
        }
        modified = true;
    }

    /**
     * A null bitmap is ignored and leaves the current image. The stored size is updated before the
     * bounds are recomputed from it.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        super.setImageBitmap(bitmap);
        if (lastHeight != bitmap.getHeight() || lastWidth != bitmap.getWidth()) {
            lastHeight = bitmap.getHeight();
            lastWidth = bitmap.getWidth();
        }
        updateImageBounds();
    }

    public int getLastWidth() {
        return lastWidth;
    }

    public int getLastHeight() {
        return lastHeight;
    }

    public float[] getOffset() {
        return new float[]{offsetX, offsetY};
    }

    /**
     * Builds the inverse mapping from the segmentation layer's rect in view coordinates into
     * effect-bitmap pixels. The layer is placed within imageBounds rather than imageSize, and null
     * cookies give an identity matrix.
     */
    public Matrix createSegmentationMatrix(SegmentationCookies segmentationCookies, float relativeWidth, float relativeHeight, int bitmapWidth, int bitmapHeight) {
        if (segmentationCookies == null) {
            return new Matrix();
        }

        RectF effectRect = new RectF();
        EffectTransformUtils.computeLayerRect(
                segmentationCookies.getRelativeTopLayerLeft(),
                segmentationCookies.getRelativeTopLayerTop(),
                segmentationCookies.getRelativeTopLayerScaleX(),
                segmentationCookies.getRelativeTopLayerScaleY(),
                relativeWidth,
                relativeHeight,
                imageBounds.width(),
                imageBounds.height(),
                effectRect
        );

        effectRect.offset(offsetX, offsetY);

        return SmartEffectAlgorithm.computeInverseMatrix(effectRect, segmentationCookies.getTopLayerRotation(), bitmapWidth, bitmapHeight);
    }

    /**
     * Builds a polygon from the effect's unrotated rect and rotates it about the rect center by
     * the effect angle. It also leaves that unrotated rect in effectRect.
     */
    private void updateHitArea(CookieBundle bundle) {
        EffectTransformUtils.computeRect(bundle, imageSize.x, imageSize.y, effectRect);
        hitArea.setFromRect(effectRect);
        hitArea.setPivot(effectRect.centerX(), effectRect.centerY());
        hitArea.rotate(bundle.svgCookies.getAngle());
    }

    /**
     * Reads only the scale entries (MSCALE_X and MSCALE_Y) of the image matrix to get the
     * on-screen bitmap size, then centers it in the current view size.
     */
    private void updateImageMatrix() {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        Matrix matrix = getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);

        int scaledWidth = (int) (values[0] * bitmap.getWidth());
        int scaledHeight = (int) (values[4] * bitmap.getHeight());

        imageSize.x = scaledWidth;
        imageSize.y = scaledHeight;
        offsetX = (viewWidth - scaledWidth) / 2;
        offsetY = (viewHeight - scaledHeight) / 2;

        selectionFrame.updateBitmap(scaledWidth);
    }

    /**
     * A point counts as inside if it lies in the unrotated rect or the rotated polygon, so this
     * accepts a slightly larger area than the rotated effect alone.
     */
    public boolean isPointInEffect(CookieBundle bundle, float screenX, float screenY) {
        float x = screenX - offsetX;
        float y = screenY - offsetY;

        updateHitArea(bundle);

        return  effectRect.contains(x, y) || hitArea.contains(x, y);
    }

    public CookieBundle findEffect(CompositeId combinedId) {
        for (CookieBundle it : effectList) {
            if (it.compositeId.equals(combinedId)) {
                return it;
            }
        }
        return null;
    }

    public Bitmap getEffectBitmap(CompositeId combinedId) {
        for (CookieBundle effect : effectList) {
            if (effect.compositeId.equals(combinedId)) {
                return effect.getBitmap(0);
            }
        }
        return null;
    }

    /**
     * Rebuilds the mask from the undo history into an opaque white bitmap of the layer's size. It
     * then composites with DST_IN, which keeps layer pixels only as far as the mask's alpha
     * allows.
     */
    private void applyUndoMask(CookieBundle effectBundle) {
        try {
            CookieBundle.Layer layer = effectBundle.getLayer(0);
            if (layer == null || layer.bitmap == null) return;

            MaskAlgorithmCookie maskAlgorithmCookie = effectBundle.svgCookies.getMaskAlgorithmCookie();
            Vector<ColorSplashPath> paths = maskAlgorithmCookie.getUndoHistory();
            // The session's full photo is only used by the segmentation branch, which renders the
            // mask from its pixels through the inverse matrix.
            Bitmap bitmap = PhotoHolderManager.getInstance().obtainSession(false).getBitmap();

            // Drawing straight into layer.bitmap requires a mutable bitmap; any failure, such as
            // an immutable layer, is caught below and only logged.
            Canvas canvas = new Canvas(layer.bitmap);
            Bitmap tempBitmap = HackBitmapFactory.alloc(layer.bitmap.getWidth(), layer.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            tempBitmap.eraseColor(0xFFFFFFFF);

            if (SegmentationAlgorithm.containsSegmentationTask(paths) && maskAlgorithmCookie.getSegmentationCookies() != null) {
                RectF originalBitmapRect = new RectF(imageBounds);

                Matrix matrix = createSegmentationMatrix(maskAlgorithmCookie.getSegmentationCookies(), effectBundle.relativeWidth, effectBundle.relativeHeight, layer.bitmap.getWidth(), layer.bitmap.getHeight());

                MaskRenderer.renderHistoryToMask(BitmapUtils.getPixelArray(bitmap), bitmap.getWidth(), bitmap.getHeight(), matrix, originalBitmapRect, tempBitmap, paths, null, true, true, true, false);
            } else  {
                MaskRenderer.renderHistory(tempBitmap, paths, null, true, true, true, false);
            }

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawBitmap(tempBitmap, 0, 0, paint);

        } catch (Throwable t) {
            Logger2.e(t);
        }
    }


    /**
     * A name like "effect_60.png" yields progress 60. A missing '_', an unparsable part or 100
     * leaves alpha unchanged.
     */
    private void setEffectOpacity(CookieBundle newBundle) {
        // opacity is encoded in the file name between the last '_' and the last '.'
        String resName = newBundle.filePath;
        int startIndex = resName.lastIndexOf('_');
        int endIndex = resName.lastIndexOf('.');
        if (startIndex > 0 && endIndex > startIndex) {
            int progress = 100;
            startIndex++;
            try {
                progress = Integer.parseInt(resName.substring(startIndex, endIndex));
            } catch (Exception ignored) {}
            if (progress != 100) {
                newBundle.svgCookies.setAlpha(ColorUtils.progressToAlpha(progress));
            }
        }
    }

    /**
     * Called on detach so the effect list and the frame resources are dropped.
     */
    private void releaseResources() {
        selectionFrame.clear();
        effectList.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    /**
     * Gets updates in view coordinates while a gesture or layout moves, rotates or flips the
     * selected effect.
     */
    public interface OnViewMatrixChangeListener {
        void onRectChanged(RectF rect);
        void onFlipChanged(RectF rect, boolean horizontal, boolean vertical);
        void onAngleChanged(float angle);
    }

    /**
     * Gets the composite id each time selectEffect brings an effect to the top.
     */
    public interface OnSelectViewListener {
        void onEffectSelected(CompositeId compositeId);
    }
}
