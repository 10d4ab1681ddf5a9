/*
 * Hosts a photo collage: an optional background image view kept at child index 0, photo views,
 * text views and stickers, over a fill that is a colour, a tiled texture or a scaled gradient
 * bitmap, with a layout-wide border on top. Every touch enters dispatchTouchEvent, which first
 * runs onInterceptTouchEvent on a copy to catch lamp and corner-handle hits, then offers the event
 * to children from topmost down to pick a selection, falls back to selecting the background, and
 * ends in onTouchEvent, which feeds corner gestures to the selected photo or drags its lamp.
 * Border commands go to every photo plus the layout border when useOwnBorders is set, otherwise to
 * the selected photo, or to the layout border when the background or a locked photo is selected.
 * computeViewLayout sizes and centres the view in its RelativeLayout parent for the current
 * AspectRatio, and CollageRenderer does shadows, export and full renders, retried at smaller sizes
 * on OutOfMemoryError.
 */
package com.ixlevia.telmelix.collage.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.data.LayerInfo;
import com.ixlevia.telmelix.collage.utils.CollageItemMoveListener;
import com.ixlevia.telmelix.collage.utils.CollageRenderer;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.BroadcastActions;
import com.ixlevia.telmelix.utils.ColorUtils;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.telmelix.visual.components.CollageTextEditorView;
import com.ixlevia.telmelix.visual.components.Component;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.telmelix.visual.components.SingleStickerView;
import com.ixlevia.belnebex.utils.AspectRatio;
import com.ixlevia.posters.utils.shift.ShiftDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import events.SizeChangeListener;
import gh.BorderDrawable;
import logging.Logger2;
import app.listeners.HistoryListener;
import com.ixlevia.posters.utils.shift.ShiftListener;
import lifecycle.DetachListener;
import wh.OnLayoutReadyListener;

public class DraggableLayout extends FrameLayout implements ShiftListener {
    /**
     * Whether the background counts as selected. It routes border commands to the layout border
     * and makes dispatchDraw add the highlight frame; setBgSelected leaves it unchanged while
     * focusBackgroundDisabled is set.
     */
    private boolean bgSelected;
    /**
     * Gates the drawing of borderDrawable and bgBorderDrawable in dispatchDraw, so neither border
     * shows until some fill or background photo is set.
     */
    private boolean hasBackgroundFill;
    /**
     * -1 means no texture; setBgColor puts it back to -1, and hasBackgroundLayer reads it.
     */
    private int textureId = -1;
    /**
     * Drawn by dispatchDraw at gradientScale and the gradient offsets; setGradientTexture and
     * clearTextures set it.
     */
    private Bitmap gradientTexture;
    /**
     * Highlight frame in the border_select colour, drawn over viewRect only while the background
     * is selected.
     */
    private BorderDrawable bgBorderDrawable;
    /**
     * Frame around the whole layout. It also receives border commands when the background or a
     * locked photo is selected, and applyBorders and saveBorderPrefs read and write its id, type
     * and width.
     */
    private BorderDrawable borderDrawable;
    /**
     * Shares one instance with both border drawables through setBorderRect; onSizeChanged refills
     * it from viewRectCache.
     */
    private RectF viewRect;
    private Rect viewRectCache;
    private Paint borderPaint;
    private boolean lampTouched = false;
    private View selectedView;
    /**
     * Set on ACTION_DOWN in dispatchTouchEvent and read on the matching ACTION_UP to decide
     * whether the background touch-up listener fires.
     */
    private boolean selectionPending;
    /**
     * Set once any event carries two pointers; while set, an ACTION_UP is not swallowed for the
     * lamp in onTouchEvent.
     */
    private boolean multiTouch = false;
    private HashSet<TouchEventListener> touchListeners;
    private Paint lampPaint;
    private Bitmap lampBitmap;
    private Bitmap cachedBitmap;
    private Drawable resizeCornerDrawable;
    private Drawable rotateCornerDrawable;
    private RectF rectCornerTopRight;
    private RectF rectCornerTopLeft;
    private RectF rectCornerBottomLeft;
    private RectF rectCornerBottomRight;
    private int cornerSize;
    private int cornerHalfSize;
    /**
     * Scratch buffer shared by computeCornerRects and drawCornerIcons; only the first eight
     * entries are used, as four x,y pairs for the padded corners in order top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] mappedPoints = new float[9];
    /**
     * Set on ACTION_DOWN when the touch lands on a corner handle; while set, onTouchEvent hands
     * every event to the selected photo, and forwardTouchToView clears it on ACTION_UP.
     */
    private boolean touchConsumed = false;
    /**
     * When true and no cached bitmap exists, dispatchDraw paints nothing at all.
     */
    public boolean drawingSuspended = false;
    /**
     * Aspect seen by the previous computeViewLayout call; the starting value makes the first call
     * report a change for any ordinary aspect.
     */
    private float lastAspectWidth = Float.MIN_VALUE;
    private float lastAspectHeight = Float.MIN_VALUE;
    /**
     * When true, border style, size and colour apply to the layout border and to every photo
     * together.
     */
    public boolean useOwnBorders;
    /**
     * Layout-wide border id and type stored by applyBorders and applyBorderStyle, and returned by
     * the getActiveBorder methods while useOwnBorders is set.
     */
    private int allBorderId = -1;
    private int allBorderType;
    private BitmapDrawable backgroundTexture;
    private int backgroundColor = 0;
    private ColorDrawable backgroundColorDrawable;
    private Context context;
    /**
     * Holds the context only when it implements HistoryListener; selectView notifies it with the
     * view that lost selection.
     */
    private HistoryListener<View> layoutListener;
    private SizeChangeListener sizeChangeListener;
    private boolean focusBackgroundDisabled;
    /**
     * Set by computeViewLayout and consumed by the next onSizeChanged, which then moves the
     * GridPainter bounds once.
     */
    private boolean aspectChanged;
    private OnBackgroundTouchUpListener backgroundTouchUpListener = null;
    private boolean borderInitialized;
    private CollageRenderer collageBitmapLoader;
    /**
     * ACTION_DOWN position, compared on ACTION_UP against a 5-pixel tolerance to tell a tap from a
     * drag.
     */
    private float downX;
    private float downY;
    private CollageTextEditorView previousTextView;
    /**
     * Scale and top-left offset that centre gradientTexture over the view; updateGradientScale
     * computes them.
     */
    private float gradientScale;
    private int gradientOffsetX;
    private int gradientOffsetY;
    private String textureAnalyticInfo;
    /**
     * A copy-on-write set, so iterating it in notifyDetachListeners tolerates listeners being
     * added meanwhile; the set is emptied after each notification.
     */
    private final Set<DetachListener> detachListeners = new CopyOnWriteArraySet<>();
    private ViewGroup parentLayout;
    /**
     * Background view removed by detachBackgroundView and kept so reattachBackgroundView can put
     * it back at index 0.
     */
    private View hiddenBackgroundView;
    /**
     * Per-photo data snapshot taken by prepareImagesForSave; restoreAfterSave uses it to give each
     * view its clone mask back.
     */
    private final java.util.Map<ImageDraggableView, ImageDraggableView.ImageDraggableViewData> savedImageData = new java.util.HashMap<>();
    private boolean fontPacksChanged;
    private boolean elementPacksChanged;
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow; it only raises
     * flags, which the panels read and clearPackChanges resets.
     */
    private final BroadcastReceiver packsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int packId = intent.getIntExtra(BroadcastActions.EXTRA_PACK_ID, -1);
            if (PackagesStore.isFontPack(packId)) {
                fontPacksChanged = true;
            } else if (PackagesStore.isStickerPack(packId) || PackagesStore.isDecorPack(packId)) {
                elementPacksChanged = true;
            }
        }
    };


    /**
     * Builds the fixed drawing resources once: the two border drawables over the shared viewRect,
     * lamp and corner icons, the corner hit size, and the renderer bound to this layout.
     */
    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchListeners = new HashSet<>();
        viewRect = new RectF();
        viewRectCache = new Rect();
        borderDrawable = new BorderDrawable(viewRect, 4, Color.WHITE, false);
        bgBorderDrawable = new BorderDrawable(viewRect, 4, getResources().getColor(R.color.border_select));
        borderPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        collageBitmapLoader = new CollageRenderer(this);
        lampPaint = new Paint();
        lampPaint.setColor(Color.YELLOW);
        backgroundColorDrawable = new ColorDrawable(Color.TRANSPARENT);
        backgroundColorDrawable.setColorFilter(new ColorFilter());
        lampBitmap = BitmapUtils2.getLampBitmap();
        rotateCornerDrawable = ContextCompat.getDrawable(context, R.drawable.ic_corner_rotate);
        resizeCornerDrawable = ContextCompat.getDrawable(context, R.drawable.ic_corner_resize);
        cornerSize = context.getResources().getDimensionPixelSize(R.dimen.ic_corner_size);
        // Half the corner size, used to centre each hit rect and icon on its corner point; for
        // example, 48 px gives 24.
        cornerHalfSize = cornerSize >> 1;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Only a context that implements HistoryListener is stored; any other context leaves
        // layoutListener null and selection changes go unreported.
        if (context instanceof HistoryListener<?>) {
            layoutListener = (HistoryListener<View>) context;
        }
        rectCornerTopRight = new RectF();
        rectCornerTopLeft = new RectF();
        rectCornerBottomLeft = new RectF();
        rectCornerBottomRight = new RectF();
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }


    /**
     * Only valid after computeCornerRects has run for the current selection. rectCornerTopLeft and
     * rectCornerBottomRight are the rects placed over the two rotate icons drawn by
     * drawCornerIcons, whatever the EXIF angle.
     */
    private boolean hitsRotateCorner(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return rectCornerTopLeft.contains(x, y) || rectCornerBottomRight.contains(x, y);
    }

    /**
     * Counterpart of hitsRotateCorner: rectCornerTopRight and rectCornerBottomLeft sit over the
     * two resize icons.
     */
    private boolean hitsResizeCorner(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return rectCornerTopRight.contains(x, y) || rectCornerBottomLeft.contains(x, y);
    }

    /**
     * Skips rescaling when saved data matches the bitmap size, so a restored transform is kept;
     * hasBackgroundFill is set either way. A square aspect covers the layout with the larger
     * ratio. Otherwise the width ratio is used for wide aspects and the height ratio for tall
     * ones. Example: layout 1000x500, bitmap 2000x2000, aspect 2:1 gives dx 0.5, dy 0.25, and the
     * chosen 0.5 makes the bitmap 1000x1000.
     */
    private void applyInitialScale(ImageDraggableView.ImageDraggableViewData data, Bitmap bitmap, ImageBackgroundView background) {
        if (data == null || data.width != bitmap.getWidth() || data.height != bitmap.getHeight()) {
            float dx = (float) getWidth() / bitmap.getWidth();
            float dy = (float) getHeight() / bitmap.getHeight();
            float ar = AspectRatio.getInstance().getWidth();
            float ab = AspectRatio.getInstance().getHeight();
            if (ar == ab) {
                background.setScaleFactor(Math.max(dx, dy));
            } else {
                background.setScaleFactor(ar > ab ? dx : dy);
            }
            background.applyScale();
        }
        hasBackgroundFill = true;
    }

    /**
     * Like applyInitialScale, but a square aspect takes the width ratio instead of the larger one.
     * Example: square layout 800x800 with a 1600x1200 bitmap gives dx 0.5, so the image is
     * 800x600.
     */
    private void applyFitScale(ImageDraggableView.ImageDraggableViewData data, Bitmap bitmap, ImageBackgroundView background) {
        if (data == null || data.width != bitmap.getWidth() || data.height != bitmap.getHeight()) {
            float dx = (float) getWidth() / bitmap.getWidth();
            float dy = (float) getHeight() / bitmap.getHeight();
            float ar = AspectRatio.getInstance().getWidth();
            float ab = AspectRatio.getInstance().getHeight();
            background.setScaleFactor(ar >= ab ? dx : dy);
            background.applyScale();
        }
        hasBackgroundFill = true;
    }

    /**
     * Same scale rule as applyFitScale, with no saved-data check and no change to
     * hasBackgroundFill.
     */
    private void applyFitScaleAlways(Bitmap bitmap, ImageBackgroundView background) {
        float dx = (float) getWidth() / bitmap.getWidth();
        float dy = (float) getHeight() / bitmap.getHeight();
        float ar = AspectRatio.getInstance().getWidth();
        float ab = AspectRatio.getInstance().getHeight();
        background.setScaleFactor(ar >= ab ? dx : dy);
        background.applyScale();
    }

    /**
     * Sizes the view to the bitmap's pixel size first, so the scale computed once this layout has
     * a width maps those pixels onto the layout.
     */
    private void setImageWithLayout(ImageBackgroundView background, Bitmap texture) {
        background.setImageBitmap(texture);
        final LayoutParams lp = (LayoutParams) background.getLayoutParams();
        lp.width = texture.getWidth();
        lp.height = texture.getHeight();
        background.setLayoutParams(lp);
        ViewLayoutCallbacks.runOnceWidthReady(DraggableLayout.this, () -> applyFitScaleAlways(texture, background));
    }

    /**
     * Moves the selected photo's lamp to the touch point; nothing happens when the selection is
     * not a photo.
     */
    private void dragSelectedView(MotionEvent event) {
        if (selectedView instanceof ImageDraggableView) {
            final ImageDraggableView view = (ImageDraggableView) selectedView;
            view.setLampCenter(event.getX(), event.getY());
            view.updateLampPosition();
            invalidate();
        }
    }

    /**
     * One-shot: listeners run once per computeViewLayout cycle and are then dropped, so each has
     * to register again for the next cycle.
     */
    private void notifyDetachListeners() {
        for (DetachListener l : detachListeners) {
            l.onDetached();
        }
        detachListeners.clear();
    }

    /**
     * Moves the event into the child's coordinates by adding scroll and subtracting the child's
     * left and top; for example, a child at left 100 with no scroll receives x 150 as 50. The copy
     * is recycled so the caller's event keeps its coordinates. Only a full ACTION_UP ends the
     * corner gesture.
     */
    private void forwardTouchToView(MotionEvent event) {
        if (selectedView instanceof ImageDraggableView) {
            float dx = getScrollX() - selectedView.getLeft();
            float dy = getScrollY() - selectedView.getTop();
            MotionEvent shiftedEvent = MotionEvent.obtain(event);
            shiftedEvent.offsetLocation(dx, dy);
            selectedView.onTouchEvent(shiftedEvent);
            shiftedEvent.recycle();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchConsumed = false;
            }
        }
    }

    /**
     * Falls back to a solid border (type 0) in the current frames colour, written as strings under
     * the given keys.
     */
    private void saveBorderSettings(String id, String type) {
        int color = PSApplication.getInstance().getSettings().getInt("COLLAGE_FRAMES_COLOR");
        PSApplication.getInstance().getSettings().putString(id, String.valueOf(color));
        PSApplication.getInstance().getSettings().putString(type, String.valueOf(0));
    }

    /**
     * Picks the scale by aspect orientation, then switches to the larger ratio when the chosen one
     * would leave a gap, and centres the result. Example: 1000x500 view, 800x800 gradient, aspect
     * 2:1 gives scaleH 1.25 and scaleV 0.625. 1.25 yields 1000x1000, which covers, so offsets are
     * x 0 and y 250 - 500 = -250.
     */
    private void updateGradientScale(int w, int h) {
        if (gradientTexture != null && !gradientTexture.isRecycled()) {
            float scaleH = (float) w / (float) gradientTexture.getWidth();
            float scaleV = (float) h / (float) gradientTexture.getHeight();
            gradientScale = AspectRatio.getInstance().getWidth() > AspectRatio.getInstance().getHeight() ? scaleH : scaleV;
            if (gradientTexture.getWidth() * gradientScale < w || gradientTexture.getHeight() * gradientScale < h)
                gradientScale = Math.max(scaleH, scaleV);
            gradientOffsetX = w / 2 - (int) (gradientTexture.getWidth() * gradientScale / 2);
            gradientOffsetY = h / 2 - (int) (gradientTexture.getHeight() * gradientScale / 2);
        }
    }

    /**
     * Maps the padded corners through the view's transformation matrix and centres a cornerSize
     * square on each. For EXIF angles that are odd multiples of 90 the rects are assigned to other
     * corners, matching where drawCornerIcons puts the rotate and resize icons. Padding is equal
     * on every side for unlocked photos (see addView), so mixing paddingRight and paddingBottom
     * into the top and left coordinates gives the same inset.
     */
    private void computeCornerRects(ImageDraggableView v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Matrix m = v.getMatrix();
        mappedPoints[0] = 0 + v.getPaddingLeft();
        mappedPoints[1] = 0 + v.getPaddingTop();
        mappedPoints[2] = w - v.getPaddingRight();
        mappedPoints[3] = 0 + v.getPaddingRight();
        mappedPoints[4] = w - v.getPaddingRight();
        mappedPoints[5] = h - v.getPaddingBottom();
        mappedPoints[6] = 0 + v.getPaddingBottom();
        mappedPoints[7] = h - v.getPaddingBottom();
        m.mapPoints(mappedPoints);
        float angle = v.getExifAngle();
        if (angle % 180 != 0) {
            rectCornerTopLeft.set(0, 0, cornerSize, cornerSize);
            rectCornerTopLeft.offset(mappedPoints[0] - cornerHalfSize, mappedPoints[1] - cornerHalfSize);
            rectCornerTopRight.set(0, 0, cornerSize, cornerSize);
            rectCornerTopRight.offset(mappedPoints[2] - cornerHalfSize, mappedPoints[3] - cornerHalfSize);
            rectCornerBottomRight.set(0, 0, cornerSize, cornerSize);
            rectCornerBottomRight.offset(mappedPoints[4] - cornerHalfSize, mappedPoints[5] - cornerHalfSize);
            rectCornerBottomLeft.set(0, 0, cornerSize, cornerSize);
            rectCornerBottomLeft.offset(mappedPoints[6] - cornerHalfSize, mappedPoints[7] - cornerHalfSize);
        } else {
            rectCornerTopRight.set(0, 0, cornerSize, cornerSize);
            rectCornerTopRight.offset(mappedPoints[0] - cornerHalfSize, mappedPoints[1] - cornerHalfSize);
            rectCornerBottomLeft.set(0, 0, cornerSize, cornerSize);
            rectCornerBottomLeft.offset(mappedPoints[4] - cornerHalfSize, mappedPoints[5] - cornerHalfSize);
            rectCornerTopLeft.set(0, 0, cornerSize, cornerSize);
            rectCornerTopLeft.offset(mappedPoints[2] - cornerHalfSize, mappedPoints[3] - cornerHalfSize);
            rectCornerBottomRight.set(0, 0, cornerSize, cornerSize);
            rectCornerBottomRight.offset(mappedPoints[6] - cornerHalfSize, mappedPoints[7] - cornerHalfSize);
        }
    }

    /**
     * Hit box of 100x100 px centred on the lamp, and only when the photo is unlocked with its lamp
     * on; when the selection is not a photo, lampTouched keeps its previous value.
     */
    private void updateLampTouch(MotionEvent event) {
        if (selectedView instanceof ImageDraggableView) {
            final ImageDraggableView v = (ImageDraggableView) selectedView;
            lampTouched = !v.locked && v.isLampOn() &&
                    v.getLampCenter().x - 50 < event.getX() && event.getX() < v.getLampCenter().x + 50 &&
                    v.getLampCenter().y - 50 < event.getY() && event.getY() < v.getLampCenter().y + 50;
        }
    }

    /**
     * Walks children in z-order. The viewport tracker and shadow are painted before each photo so
     * they sit beneath it. The selected unlocked photo then gets its corner icons, hidden while a
     * mask is active or a gesture runs, and its lamp on top.
     */
    private void drawChildren(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof ImageDraggableView) {
                final ImageDraggableView v = (ImageDraggableView) child;
                v.viewportTracker.draw(canvas);
                collageBitmapLoader.drawViewShadow(canvas, v);
            }
            drawChild(canvas, child, getDrawingTime());
            if (selectedView == child && selectedView instanceof ImageDraggableView) {
                final ImageDraggableView v = (ImageDraggableView) child;
                if (!v.locked) {
                    if (!v.isMaskActive() && !v.isGesturing()) {
                        drawCornerIcons(canvas, v);
                    }
                    if (v.isLampVisible()) {
                        drawLamp(canvas, v.getLampCenter());
                    }
                }
            }
        }
    }

    /**
     * Uses the same corner order as computeCornerRects. At EXIF 90, rotate icons sit on the first
     * and third corners turned by 270 and resize icons on the others turned by 90; at 0 or 180 the
     * icons swap corners and take no extra turn. The view's own rotation is passed along in every
     * case.
     */
    private void drawCornerIcons(Canvas canvas, ImageDraggableView v) {
        int w = v.getWidth();
        int h = v.getHeight();
        float rotE = v.getRotation();
        Matrix m = v.getMatrix();

        mappedPoints[0] = 0 + v.getPaddingLeft();
        mappedPoints[1] = 0 + v.getPaddingTop();
        mappedPoints[2] = w - v.getPaddingRight();
        mappedPoints[3] = 0 + v.getPaddingRight();
        mappedPoints[4] = w - v.getPaddingRight();
        mappedPoints[5] = h - v.getPaddingBottom();
        mappedPoints[6] = 0 + v.getPaddingBottom();
        mappedPoints[7] = h - v.getPaddingBottom();
        m.mapPoints(mappedPoints);
        final int halfSize = cornerHalfSize;
        int angle = v.getExifAngle();
        if (angle % 180 != 0) {
            PictureBorderRenderer.drawRotated(canvas, rotateCornerDrawable, mappedPoints[0], mappedPoints[1], halfSize, halfSize, 360 - angle, rotE);
            PictureBorderRenderer.drawRotated(canvas, resizeCornerDrawable, mappedPoints[2], mappedPoints[3], halfSize, halfSize, angle, rotE);
            PictureBorderRenderer.drawRotated(canvas, rotateCornerDrawable, mappedPoints[4], mappedPoints[5], halfSize, halfSize, 360 - angle, rotE);
            PictureBorderRenderer.drawRotated(canvas, resizeCornerDrawable, mappedPoints[6], mappedPoints[7], halfSize, halfSize, angle, rotE);
        } else {
            PictureBorderRenderer.drawRotated(canvas, resizeCornerDrawable, mappedPoints[0], mappedPoints[1], halfSize, halfSize, 0, rotE);
            PictureBorderRenderer.drawRotated(canvas, resizeCornerDrawable, mappedPoints[4], mappedPoints[5], halfSize, halfSize, 0, rotE);
            PictureBorderRenderer.drawRotated(canvas, rotateCornerDrawable, mappedPoints[2], mappedPoints[3], halfSize, halfSize, 0, rotE);
            PictureBorderRenderer.drawRotated(canvas, rotateCornerDrawable, mappedPoints[6], mappedPoints[7], halfSize, halfSize, 0, rotE);
        }
    }

    /**
     * Offsets by half the bitmap size so the lamp is centred on the point.
     */
    private void drawLamp(Canvas canvas, PointF center) {
        canvas.drawBitmap(lampBitmap, center.x - lampBitmap.getWidth() / 2f, center.y - lampBitmap.getHeight() / 2f, lampPaint);
    }

    /**
     * Drops the bitmaps of both the visible background view and any hidden one. With
     * removeFromParent false, the visible view stays at index 0 so setBackgroundImage can reuse
     * it.
     */
    private void clearBackgroundView(boolean removeFromParent) {
        if (hasBackgroundView()) {
            ImageView iv = (ImageView) getChildAt(0);
            iv.setImageDrawable(null);
            if (removeFromParent)
                removeViewAt(0);
        }
        if (hiddenBackgroundView != null) {
            ((ImageView) hiddenBackgroundView).setImageDrawable(null);
            hiddenBackgroundView = null;
        }
    }

    /**
     * Resets the colour and both textures first, so a tiled texture never coexists with a gradient
     * or colour. A null bitmap removes the view background and turns the fill off; otherwise the
     * bitmap tiles in both directions.
     */
    private void setBgTexture(Bitmap pic) {
        backgroundColor = 0;
        clearTextures();
        if (pic == null) {
            hasBackgroundFill = false;
            backgroundTexture = null;
            setBackgroundResource(0);
        } else {
            backgroundTexture = new BitmapDrawable(PSApplication.getInstance().getResources(), pic);
            backgroundTexture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            setBackground(backgroundTexture);
            hasBackgroundFill = true;
        }
    }

    /**
     * Computes the scale right away because computeViewLayout, which normally does it, may already
     * have run; a null bitmap turns the fill off. The redraw is requested in both cases.
     */
    private void setGradientTexture(Bitmap pic) {
        clearTextures();
        if (pic == null) {
            gradientTexture = null;
            hasBackgroundFill = false;
        } else {
            backgroundColor = 0;
            gradientTexture = pic;
            updateGradientScale(getWidth(), getHeight()); // in case we use it in already laid out view
            hasBackgroundFill = true;
        }
        invalidate();
    }

    public boolean isBackgroundSelected() {
        return bgSelected;
    }

    public boolean isFocusBackgroundDisabled() {
        return focusBackgroundDisabled;
    }

    /**
     * True when nothing at all is set or a non-transparent colour is; an empty layout therefore
     * counts as a solid background.
     */
    public boolean hasSolidBackground() {
        return isBackgroundNone() || backgroundColor != Color.TRANSPARENT;
    }

    /**
     * A background photo only counts when a texture id is also set.
     */
    public boolean hasBackgroundLayer() {
        return (hasBackgroundView() && textureId != -1) || hasAnyBackground();
    }

    public boolean hasBackgroundTexture() {
        return backgroundTexture != null || gradientTexture != null;
    }

    public boolean hasAnyBackground() {
        return hasSolidBackground() || hasBackgroundTexture();
    }

    /**
     * Relies on the background view always living at index 0; with no children getChildAt returns
     * null and the check is false.
     */
    public boolean hasBackgroundView() {
        return getChildAt(0) instanceof ImageBackgroundView;
    }

    /**
     * Reads the stored layout-wide and background border settings. A stored non-solid border whose
     * content is unavailable falls back to solid via saveBorderSettings, and its values are read
     * again. Type 0 just sets the colour. Other types get action 0 and then action 1, or 3 when
     * type is 1 and the border is disabled. The width is then applied for actions 0 and 1.
     */
    public void applyBorders(int currentColor) {
        allBorderId = PSApplication.getInstance().getSettings().getInt("COLLAGE_ALL_BORDER_ID");
        allBorderType = PSApplication.getInstance().getSettings().getInt("COLLAGE_ALL_BORDER_TYPE");
        if (allBorderType != 0 && !BorderDrawable.hasContent(allBorderId, allBorderType)) {
            saveBorderSettings("COLLAGE_ALL_BORDER_ID", "COLLAGE_ALL_BORDER_TYPE");
            allBorderId = PSApplication.getInstance().getSettings().getInt("COLLAGE_ALL_BORDER_ID");
            allBorderType = PSApplication.getInstance().getSettings().getInt("COLLAGE_ALL_BORDER_TYPE");
        }
        int borderId = PSApplication.getInstance().getSettings().getInt("COLLAGE_BG_BORDER_ID");
        int borderType = PSApplication.getInstance().getSettings().getInt("COLLAGE_BG_BORDER_TYPE");
        int borderSize = CustomScrollBar.toPercent(PSApplication.getInstance().getSettings().getInt("COLLAGE_BG_BORDER_WIDTH"));
        boolean borderEnabled = PSApplication.getInstance().getSettings().getBoolean("COLLAGE_BG_BORDER_ENABLED");
        if (borderType != 0 && !BorderDrawable.hasContent(borderId, borderType)) {
            saveBorderSettings("COLLAGE_BG_BORDER_ID", "COLLAGE_BG_BORDER_TYPE");
            borderId = PSApplication.getInstance().getSettings().getInt("COLLAGE_BG_BORDER_ID");
            borderType = PSApplication.getInstance().getSettings().getInt("COLLAGE_BG_BORDER_TYPE");
        }
        if (borderType == 0) {
            setBGBorderColor(currentColor);
        } else {
            int action = borderType == 1 && !borderEnabled ? 3 : 1;
            setBorderStyle(borderId, borderType, 0);
            setBorderStyle(borderId, borderType, action);
        }
        setBorderWidth(borderSize, 0);
        setBorderWidth(borderSize, 1);
        borderInitialized = true;
        invalidate();
    }

    // implements ShiftListener

    @Override
    public void onShift(ShiftDirection dir, float offs) {
        ShiftListener.DefaultImpls.onShift(this, dir, offs);
    }

    /**
     * Passes the end of a shift to the selected view when it listens for shifts; otherwise nothing
     * happens.
     */
    @Override
    public void onShiftEnd() {
        View view = getSelectedView();
        if (view instanceof ShiftListener) {
            ((ShiftListener) view).onShiftEnd();
        }
    }

    /**
     * Passes the shift to the selected view only when it implements ShiftListener.
     */
    @Override
    public void shiftComponent(ShiftDirection dir, float offs, boolean uniformScale) {
        View v = selectedView;
        if (v instanceof ShiftListener)
            ((ShiftListener) v).shiftComponent(dir, offs, uniformScale);
    }

    // end of ShiftListener implementation

    public boolean hasPhotoLayers() {
        // Traced cases: 0 children gives true; 1 non-background child gives false; 1 background
        // view gives true; background plus 1 child gives false; 2 children without a background
        // gives true; 3 or more gives true.
        int childCount = getChildCount();
        return (childCount != 1 || hasBackgroundView()) && (childCount != 2 || !hasBackgroundView());
    }

    /**
     * Every addView overload routes here. Unlocked photos get the corner inset as padding on all
     * four sides, which is the inset computeCornerRects and drawCornerIcons subtract; locked
     * photos keep their own padding.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof ImageDraggableView) {
            final ImageDraggableView v = (ImageDraggableView) child;
            if (!v.locked) {
                final int paddingInset = ImageDraggableView.cornerInset;
                child.setPadding(paddingInset, paddingInset, paddingInset, paddingInset);
            }
        }
        super.addView(child, index, params);
    }

    public void setBorderStyle(int borderId, int type, int action) {
        borderDrawable.applyAction(borderId, type, action, null);
    }

    public void setBorderWidth(int progress, int action) {
        borderDrawable.adjustStroke(progress, action);
    }

    /**
     * Keeps the removed view for reattachBackgroundView; its bitmap stays set until
     * clearBackgroundView or clearBackgroundViewRef drops it.
     */
    public void detachBackgroundView() {
        if (hasBackgroundView()) {
            hiddenBackgroundView = getChildAt(0);
            removeViewAt(0);
        }
    }

    /**
     * setBgSelected(false) is ignored while focusBackgroundDisabled is set, so bgSelected may stay
     * true here.
     */
    public void deselectAll() {
        setBgSelected(false);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
        selectedView = null;
        invalidate();
    }

    /**
     * Clears texture and colour even when bgImage is null. An existing background view at index 0
     * is reused; otherwise a new one is inserted there. The view is sized to the bitmap and scaled
     * once the background view has a width, keeping any transform restored from matching data.
     */
    public void setBackgroundImage(Bitmap bgImage, final ImageDraggableView.ImageDraggableViewData data) {
        setBgTexture(null); // clear background texture and color
        if (bgImage == null)
            return; // do not create an ImageDraggableView for null bitmap
        clearBackgroundView(false);
        final ImageBackgroundView background;
        if (!hasBackgroundView()) {
            background = new ImageBackgroundView(getContext(), textureId, data);
            background.getBorderDrawable().setStrokeWidth(0);
            background.setParentLayout(this);
            addView(background, 0); // it is a special child at position 0
        } else {// re-use ImageDraggableView
            background = (ImageBackgroundView) getChildAt(0);
            background.getBorderDrawable().setStrokeWidth(0);
            background.setParentLayout(this);
        }
        background.setSourceBitmap(bgImage, false);
        background.loadData();
        if (context instanceof CollageItemMoveListener) {
            background.setCollageMenuListener(((CollageItemMoveListener) context));
        }
        final LayoutParams lp = (LayoutParams) background.getLayoutParams();
        lp.width = bgImage.getWidth();
        lp.height = bgImage.getHeight();
        background.setLayoutParams(lp);
        ViewLayoutCallbacks.runOnceWidthReady(background, () -> applyInitialScale(data, bgImage, background));
    }

    /**
     * Replaces whatever background view is at index 0 with the hidden one; nothing happens when
     * none was detached.
     */
    public void reattachBackgroundView() {
        if (hiddenBackgroundView != null) {
            if (hasBackgroundView())
                removeViewAt(0);
            addView(hiddenBackgroundView, 0);
            hiddenBackgroundView = null;
        }
    }

    /**
     * Writes the current border state so applyBorders can rebuild it later.
     */
    public void saveBorderPrefs() {
        AppCore.getPreferences().putInt("COLLAGE_BG_BORDER_ID", getBGBorderId());
        AppCore.getPreferences().putInt("COLLAGE_BG_BORDER_TYPE", getBGBorderType());
        AppCore.getPreferences().putInt("COLLAGE_BG_BORDER_WIDTH", getBGBorderSize());
        AppCore.getPreferences().putBoolean("COLLAGE_BG_BORDER_ENABLED", isBorderEnabled());
        AppCore.getPreferences().putInt("COLLAGE_ALL_BORDER_ID", allBorderId);
        AppCore.getPreferences().putInt("COLLAGE_ALL_BORDER_TYPE", allBorderType);
    }

    /**
     * Exports the clone-stamped images that the render uses and returns their file paths, which
     * the caller deletes after restoreAfterSave. Each OutOfMemoryError shrinks the size by 1/16
     * and tries again. For example, 2048 becomes 1920, then 1800. Returns null once the size drops
     * below minSize, or at once if it starts below minSize.
     */
    public Set<String> prepareImagesForSave(int size, final int minSize) {
        while (size >= minSize) {
            try {
                // Emptied on each attempt so the snapshot matches the attempt that finally
                // succeeds.
                savedImageData.clear();
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof ImageDraggableView) {
                        ImageDraggableView child = (ImageDraggableView) getChildAt(i);
                        savedImageData.put(child, child.toData());
                    }
                }
                Set<String> paths = new HashSet<>();
                // The snapshot is taken before the export because restoreAfterSave needs each
                // view's clone data as it was beforehand.
                for (PhotoPath photoPath : collageBitmapLoader.exportCloneImages(size)) {
                    paths.add(photoPath.getPath());
                }
                return paths;
            } catch (OutOfMemoryError e) {
                Logger2.log(e);
                size -= size / 16;
            }
        }
        return null;
    }

    /**
     * With useOwnBorders, the layout border and every photo change. Otherwise the layout border
     * changes when the background or a locked photo is selected, since the condition reads (v is
     * locked) or bgSelected, and an unlocked selected photo changes by itself. With no selection,
     * only a redraw happens.
     */
    public void applyBorderSize(int progress, int action) {
        if (useOwnBorders) {
            borderDrawable.adjustStroke(progress, action);
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child instanceof ImageDraggableView) {
                    final ImageDraggableView v = (ImageDraggableView) child;
                    v.setBorderProgress(progress, action);
                }
            }
        } else if (selectedView instanceof ImageDraggableView || bgSelected) {
            final ImageDraggableView v = selectedView instanceof ImageDraggableView ? (ImageDraggableView) selectedView : null;
            if (v != null && v.locked || bgSelected) {
                borderDrawable.adjustStroke(progress, action);
            } else {
                v.setBorderProgress(progress, action);
            }
        }
        invalidate();
    }

    /**
     * A cached bitmap from cacheDrawing replaces all drawing. Otherwise children are drawn, then
     * the gradient, then drawChildren paints every child again above the gradient with shadows and
     * handles, and finally the borders go on top when a fill is set.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        } else if (!drawingSuspended) {
            super.dispatchDraw(canvas);
            if (gradientTexture != null && !gradientTexture.isRecycled()) {
                canvas.save();
                canvas.translate(gradientOffsetX, gradientOffsetY);
                canvas.scale(gradientScale, gradientScale);
                canvas.drawBitmap(gradientTexture, 0, 0, null);
                canvas.restore();
            }
            drawChildren(canvas);
            if (hasBackgroundFill) {
                borderDrawable.draw(canvas);
                if (bgSelected) {
                    bgBorderDrawable.setBorderRect(viewRect);
                    bgBorderDrawable.draw(canvas);
                }
            }
        }

    }

    /**
     * viewRect comes from the drawing rect, so it tracks scroll. After an aspect change,
     * GridPainter bounds are moved into parent coordinates by the centring offset; for example, a
     * parent 1080 wide with an 800-wide view gives dx 140.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        getDrawingRect(viewRectCache);
        viewRect.set(viewRectCache);
        borderDrawable.setBorderRect(viewRect);
        if (sizeChangeListener != null)
            sizeChangeListener.onSizeChanged();
        if (GridPainter.instance != null && aspectChanged) {
            aspectChanged = false;
            float dx = (getParentLayout().getWidth() - viewRect.width()) / 2;
            float dy = (getParentLayout().getHeight() - viewRect.height()) / 2;
            GridPainter.setBounds(viewRect.left + dx, viewRect.top + dy, viewRect.right + dx, viewRect.bottom + dy);
            GridPainter.instance.invalidate();
        }
    }

    /**
     * Last stage of dispatchTouchEvent. Events with a pointer index in the action fall to default.
     * While a corner gesture runs everything goes to the selected photo; lamp presses are
     * consumed, and a single-pointer move drags the lamp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getPointerCount() == 2)
            multiTouch = true;

        if (touchConsumed) {
            forwardTouchToView(e);
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (e.getPointerCount() == 1)
                    updateLampTouch(e);
                if (lampTouched)
                    return true;
                break;

            case MotionEvent.ACTION_UP:
                if (lampTouched && !multiTouch)
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() == 1 && lampTouched) {
                    dragSelectedView(e);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * dispatchTouchEvent does not call the superclass, so this runs only from there, once per
     * event, and touch listeners see every event exactly once. Only a single-pointer ACTION_DOWN
     * is inspected: a lamp hit wins first, then corner handles of an unlocked selected photo,
     * which also switch the photo into rotate or scale mode.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN && e.getPointerCount() == 1) {
            // check lamp toggle
            updateLampTouch(e);
            if (lampTouched)
                return true;
            if (selectedView instanceof ImageDraggableView) {
                ImageDraggableView v = (ImageDraggableView) selectedView;
                if (!v.locked) {
                    // The rects must be refreshed before the hit tests because the photo may have
                    // moved or rotated since the last event.
                    computeCornerRects(v);
                    boolean hitsCornerR = hitsResizeCorner(e);
                    boolean hitsCornerT = hitsRotateCorner(e);
                    touchConsumed = hitsCornerR || hitsCornerT;
                    v.setCornerRotation(hitsCornerT);
                    v.setCornerScale(hitsCornerR);
                    if (touchConsumed) {
                        for (TouchEventListener l : touchListeners) {
                            l.onTouchEvent(e);
                        }
                        return true;
                    }
                } else {
                    // A locked selection never starts a corner gesture.
                    touchConsumed = false;
                }
            }
        }
        for (TouchEventListener l : touchListeners) {
            l.onTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Always returns true, so this layout takes every gesture it sees. Child hit tests and
     * selection only run when neither the lamp nor a corner handle claimed the touch, and
     * onTouchEvent runs last in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The intercept step gets a copy, recycled afterwards, so the original stays unchanged for
        // the steps below.
        MotionEvent e = MotionEvent.obtain(motionEvent);
        onInterceptTouchEvent(e);
        e.recycle();

        final int action = motionEvent.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            downX = motionEvent.getX();
            downY = motionEvent.getY();
        }

        if (!lampTouched && !touchConsumed) {
            boolean needChangeSelection = true;
            boolean backgroundSelected = false;
            // Children are tried topmost first, each with the event moved into its coordinates.
            // backgroundSelected turns true once any child handles the event. On ACTION_DOWN that
            // child is selected and the loop stops; on other actions the loop goes on, so later
            // children still receive the event.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                float dx = getScrollX() - child.getLeft();
                float dy = getScrollY() - child.getTop();
                MotionEvent shiftedEvent = MotionEvent.obtain(motionEvent);
                shiftedEvent.offsetLocation(dx, dy);
                if (child.dispatchTouchEvent(shiftedEvent))
                    backgroundSelected = true;
                shiftedEvent.recycle();
                if (backgroundSelected) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Arms the touch-up callback only for a single-finger press on a
                        // background view that was already selected, so the first tap selects and
                        // a later tap triggers.
                        selectionPending = motionEvent.getPointerCount() == 1 && child instanceof ImageBackgroundView && child.isSelected();
                        setSelected(child);
                        needChangeSelection = false;
                        break;
                    }
                }
            }

            // Background fallback. On ACTION_DOWN with any fill, selectionPending becomes
            // bgSelected, overwriting the child result. An unselected background is selected when
            // no child took the press. On ACTION_UP the listener fires only for a tap: down
            // (100,100) and up (103,104) fires, while up (107,100) does not.
            if (!isFocusBackgroundDisabled() && hasBackgroundLayer() && motionEvent.getPointerCount() == 1) {
                if (action == MotionEvent.ACTION_DOWN) {
                    if (hasAnyBackground())
                        selectionPending = bgSelected;
                    if (!bgSelected && needChangeSelection && hasAnyBackground()) {
                        setBgSelected(true);
                        setSelected(null);
                    }
                } else if (action == MotionEvent.ACTION_UP && backgroundTouchUpListener != null) {
                    boolean doubleTouchCancel = Math.abs(downX - motionEvent.getX()) > 5 || Math.abs(downY - motionEvent.getY()) > 5;
                    if (selectionPending && !doubleTouchCancel)
                        backgroundTouchUpListener.onBackgroundTouchUp();
                }
            }
        }

        onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Always builds a new background view, removing the old one. The bitmap is rotated by its EXIF
     * angle first, so the size and scale use upright dimensions. The fit scale is applied once
     * this layout has a width.
     */
    public void setBackgroundPhoto(Bitmap bgImage, PhotoPath photoPath, int textureId, final ImageDraggableView.ImageDraggableViewData data) {
        setBgTexture(null);
        if (bgImage == null) {
            return;
        }
        clearBackgroundView(true);
        int angle = ExifUtils.getRotationDegrees(photoPath);
        if (angle != 0) {
            bgImage = BitmapUtils.rotateBitmap(bgImage, angle);
        }
        final ImageBackgroundView background = new ImageBackgroundView(getContext(), textureId, data);
        background.getBorderDrawable().setStrokeWidth(0);
        background.setParentLayout(this);
        addView(background, 0); // it is a special child at position 0
        background.setSourceBitmap(bgImage, true);
        background.setImagePath(photoPath);
        background.loadData();

        if (context instanceof CollageItemMoveListener) {
            background.setCollageMenuListener(((CollageItemMoveListener) context));
        }
        final LayoutParams lp = (LayoutParams) background.getLayoutParams();
        lp.width = bgImage.getWidth();
        lp.height = bgImage.getHeight();
        background.setLayoutParams(lp);
        Bitmap finalBgImage = bgImage;
        ViewLayoutCallbacks.runOnceWidthReady(DraggableLayout.this, () -> applyFitScale(data, finalBgImage, background));
        invalidate();
    }

    public void addTouchListener(TouchEventListener listener) {
        touchListeners.add(listener);
    }

    /**
     * After action 1 the layout-wide id and type are remembered when useOwnBorders is set;
     * otherwise allBorderId becomes -1. The same three-way routing as applyBorderSize applies.
     */
    public void applyBorderStyle(int borderId, int type, int action) {
        if (useOwnBorders) {
            borderDrawable.applyAction(borderId, type, action, null);
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child instanceof ImageDraggableView) {
                    final ImageDraggableView v = (ImageDraggableView) child;
                    v.setBorder(borderId, type, action);
                }
            }
            invalidate();
        } else if (selectedView instanceof ImageDraggableView || bgSelected) {
            final ImageDraggableView v = selectedView instanceof ImageDraggableView ? (ImageDraggableView) selectedView : null;
            if (v != null && v.locked || bgSelected) {
                borderDrawable.applyAction(borderId, type, action, null);
            } else {
                v.setBorder(borderId, type, action);
            }
            invalidate();
        }
        if (action == 1) {
            if (useOwnBorders) {
                allBorderType = borderDrawable.getMode();
                allBorderId = borderDrawable.getItemId();
            } else {
                allBorderId = -1;
            }
        }
    }

    public void addDetachListener(DetachListener l) {
        detachListeners.add(l);
    }

    /**
     * Reselecting the topmost selected view does nothing and records no history. bgSelected is
     * recomputed only for a non-null view, so selectChildAt sets it itself before passing null.
     * The history listener receives the view that lost selection.
     */
    public void selectView(View view, boolean updateHistory) {
        View oldView = findSelectedView(View.class);
        if (oldView != null) {
            // do nothing, view already selected
            if (oldView == view) return;
            oldView.setSelected(false);
        }
        if (selectedView instanceof CollageTextEditorView) {
            previousTextView = (CollageTextEditorView) selectedView;
        }
        selectedView = view;
        if (selectedView != null) {
            bgSelected = selectedView instanceof ImageBackgroundView && !isFocusBackgroundDisabled();
            selectedView.setSelected(true);
        }
        if (layoutListener != null && updateHistory)
            layoutListener.onHistoryChanged(oldView, false); // notify listener
        invalidate();
    }

    public int getActiveBorderColor() {
        return getActiveBorderDrawable().getColor();
    }

    /**
     * Mirrors the routing of the border setters, so the getters report the drawable those setters
     * would change.
     */
    public BorderDrawable getActiveBorderDrawable() {
        BorderDrawable drawable;
        if (useOwnBorders) {
            drawable = borderDrawable;
        } else if (selectedView instanceof ImageDraggableView || bgSelected) {
            final ImageDraggableView v = selectedView instanceof ImageDraggableView ? (ImageDraggableView) selectedView : null;
            drawable = (v != null && v.locked || bgSelected) ? borderDrawable : v.getBorderDrawable();
        } else {
            drawable = borderDrawable;
        }
        return drawable;
    }

    public int getActiveBorderId() {
        return useOwnBorders ? allBorderId : getActiveBorderDrawable().getItemId();
    }

    public int getActiveBorderProgress() {
        return getActiveBorderDrawable().getBorderWidth();
    }

    public float getActiveBorderSize() {
        return getActiveBorderDrawable().getStrokeWidth();
    }

    public int getActiveBorderType() {
        return useOwnBorders ? allBorderType : getActiveBorderDrawable().getMode();
    }

    public int getBGBorderId() {
        return borderDrawable.getItemId();
    }

    public int getBGBorderSize() {
        return (int) borderDrawable.getStrokeWidth();
    }

    public int getBGBorderType() {
        return borderDrawable.getMode();
    }

    public Bitmap getBackgroundBitmap() {
        return collageBitmapLoader.renderBackground();
    }


    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Checked in order: tiled texture, gradient, background photo, then the parent size for a
     * solid background with ratio id -4, and finally the aspect ratio itself.
     */
    public Pair<Float, Float> getBackgroundRatio() {
        if (backgroundTexture != null) {
            return Pair.create((float) backgroundTexture.getBitmap().getWidth(), (float) backgroundTexture.getBitmap().getHeight());
        } else if (gradientTexture != null) {
            return Pair.create((float) gradientTexture.getWidth(), (float) gradientTexture.getHeight());
        } else if (hasBackgroundView()) {
            final ImageDraggableView bg = (ImageBackgroundView) getChildAt(0);
            return Pair.create((float) bg.getBitmap().getWidth(), (float) bg.getBitmap().getHeight());

        } else if (hasSolidBackground() && AspectRatio.getInstance().getRatioId() == -4) {
            return Pair.create((float) getParentLayout().getWidth(), (float) getParentLayout().getHeight());
        }
        return Pair.create(AspectRatio.getInstance().getWidth(), AspectRatio.getInstance().getHeight());
    }

    public Bitmap getBackgroundTexture() {
        return backgroundTexture != null ? backgroundTexture.getBitmap() : null;
    }

    public ImageDraggableView getBackgroundView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageBackgroundView) {
                return (ImageDraggableView) child;
            }
        }
        return null;
    }

    // returns actual matrix used to draw the background
    public float[] getBgImageMatrixValues() {
        // Requires a background view; with none, getBackgroundView returns null and this throws.
        // Dividing by the cover scale makes 1.0 mean "just covers the layout": layout 1000x500 and
        // source 2000x2000 give base 0.5, so a drawn scale of 0.5 becomes 1.0.
        ImageDraggableView v = getBackgroundView();
        float baseScale = Math.max(getWidth() / (float) v.sourceWidth, getHeight() / (float) v.sourceHeight);
        float[] values = new float[9];
        v.getMatrix().getValues(values);
        values[Matrix.MSCALE_X] /= baseScale;
        values[Matrix.MSCALE_Y] /= baseScale;
        return values;
    }

    public BorderDrawable getBorderDrawable() {
        return borderDrawable;
    }

    /**
     * One entry per photo (the background view included) or component, in child order; other
     * children are skipped.
     */
    public ArrayList<Parcelable> getCookies() {
        ArrayList<Parcelable> params = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ImageDraggableView) {
                params.add(((ImageDraggableView) v).toData());
            } else if (v instanceof Component) {
                params.add((Parcelable) ((Component) v).getCookie());
            }
        }
        return params;
    }

    public Bitmap getGradientTexture() {
        return gradientTexture;
    }

    /**
     * The background entry comes first, preferring colour, then photo, then texture id. Photos,
     * texts and valid stickers follow with their child index, and photos flagged as background are
     * skipped. The immutable empty list is only used when there are no children, so the loop never
     * adds to it.
     */
    public List<LayerInfo> getLayerInfo() {
        final int childCount = getChildCount();
        boolean hasBackgroundLayer = hasBackgroundLayer();
        List<LayerInfo> layerInfo;
        if (childCount > 0 || hasBackgroundLayer) {
            layerInfo = new ArrayList<>(childCount);
            if (hasBackgroundLayer) {
                if (hasSolidBackground()) {
                    layerInfo.add(LayerInfo.create(LayerInfo.LayerType.BACKGROUND_COLOR, -1, backgroundColor));
                } else if (hasBackgroundView()) {
                    final ImageDraggableView bg = getBackgroundView();
                    layerInfo.add(LayerInfo.createWithBitmap(LayerInfo.LayerType.BACKGROUND, -1, bg.toData(), bg.getBitmap()));
                } else {
                    layerInfo.add(LayerInfo.create(LayerInfo.LayerType.BACKGROUND, -1, textureId));
                }
            }
        } else {
            layerInfo = Collections.emptyList();
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ImageDraggableView) {
                ImageDraggableView v = (ImageDraggableView) child;
                ImageDraggableView.ImageDraggableViewData data = v.toData();
                if (!data.isBackground) {
                    layerInfo.add(LayerInfo.createWithBitmap(LayerInfo.LayerType.PHOTO, i, data, v.getBitmap()));
                }
            } else if (child instanceof CollageTextEditorView) {
                CollageTextEditorView v = (CollageTextEditorView) child;
                layerInfo.add(LayerInfo.create(LayerInfo.LayerType.TEXT, i, v.getCookie()));
            } else if (child instanceof SingleStickerView) {
                SingleStickerView v = (SingleStickerView) child;
                if (v.isValid()) {
                    layerInfo.add(LayerInfo.create(LayerInfo.LayerType.STICKER, i, v.getCookie()));
                }
            }
        }
        return layerInfo;
    }

    /**
     * Cached on the first call that finds a parent; before attachment this returns null and tries
     * again next time.
     */
    protected ViewGroup getParentLayout() {
        if (parentLayout == null) {
            parentLayout = (ViewGroup) getParent();
        }
        return parentLayout;
    }

    public int getPicturesCount() {
        // Counts every non-background child, texts and stickers included.
        return getChildCount() - (hasBackgroundView() ? 1 : 0);
    }

    public CollageTextEditorView getPreviousSelectedTextView() {
        return previousTextView;
    }

    public View getSelectedView() {
        return selectedView;
    }

    /**
     * Index 0 stands for the background when any fill exists, so child indices shift up by one;
     * this is the inverse of selectChildAt. With nothing selected it also returns 0.
     */
    public int getSelectedViewIndex() {
        if (selectedView != null) {
            int index = indexOfChild(selectedView);
            return index + (hasAnyBackground() ? 1 : 0);
        }
        return 0;
    }

    public String getTextureAdditionalInfoForAnalytic() {
        return textureAnalyticInfo;
    }

    public int getTextureId() {
        return textureId;
    }

    public Rect getViewRect() {
        return viewRectCache;
    }

    /**
     * Fits the aspect inside the parent: parent 1080x1920 with 4:3 gives fitHeight 810 and
     * fitWidth 2560, and since 2560 > 1080 the result is 1080x810.
     */
    public Pair<Integer, Integer> getViewSize() {
        float w = AspectRatio.getInstance().getWidth();
        float h = AspectRatio.getInstance().getHeight();
        ViewGroup parent = getParentLayout();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int fitHeight = (int) (parentWidth * (h / w));
        int fitWidth = (int) (parentHeight * (w / h));
        if (fitWidth > parentWidth) { // fix vertical length
            return Pair.create(parentWidth, fitHeight);
        } else {// fix horizontal length
            return Pair.create(fitWidth, parentHeight);
        }
    }

    /**
     * Index 0 means the background whenever a fill exists, and other indices shift down by one;
     * indices out of range are ignored.
     */
    public void selectChildAt(int index, boolean updateHistory) {
        if (index == 0 && hasAnyBackground()) {
            bgSelected = !isFocusBackgroundDisabled();
            selectView(null, updateHistory);
        } else {
            index -= hasAnyBackground() ? 1 : 0;
            if (index >= 0 && index < getChildCount())
                selectView(getChildAt(index), updateHistory);
        }
    }

    /**
     * Zero parent sizes become -1, the MATCH_PARENT value. For a square aspect that yields -1 for
     * both sides and no margin, so the view fills the parent until it is measured.
     */
    public ViewGroup.LayoutParams computeLayoutParams() {
        ViewGroup parent = getParentLayout();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        if (parentWidth == 0)
            parentWidth = -1;
        if (parentHeight == 0)
            parentHeight = -1;
        return computeViewLayout(parentWidth, parentHeight);
    }

    public void applyTexture(int textureId, ImageDraggableView.ImageDraggableViewData data) {
        // An unchanged id is skipped, except custom gradient ids, which are always reapplied.
        if (textureId != this.textureId || GradientManager.isCustomGradientId(textureId)) {
            this.textureId = textureId;
            if (textureId != -1 && (TextureRepository.isBelowUserRange(textureId) || TextureRepository.isCustomId(textureId))) {
                Point maxSize = ColorUtils.getDisplaySize(context);
                PhotoPath pp = TextureRepository.getInstance().getPhotoPathOf(textureId);
                if (pp != null) {
                    // Photo-backed textures are decoded to the shorter display side; others become
                    // a tiled bitmap at display size, or no texture when the repository has none.
                    int size = Math.min(maxSize.x, maxSize.y);
                    setBackgroundPhoto(BitmapLoader.decodeScaled(pp, TextureRepository.getInstance().getPackKey(textureId), size), pp, this.textureId, data);
                } else {
                    setBgTexture(TextureRepository.getInstance().getTexture(textureId) != null ? TextureRepository.getInstance().getBitmap(textureId, maxSize.x, maxSize.y) : null);
                }
            } else if (GradientManager.isGradientId(textureId)) {
                setGradientTexture(GradientManager.getInstance().getGradientBitmap(textureId, getWidth(), getHeight(), null));
            } else {
                setBgTexture(null);
                // setBgColor sets textureId back to -1, so the id assigned above does not survive
                // this branch.
                setBgColor(PSApplication.getInstance().getSettings().getInt("COLLAGE_BELNEBEX_BACKGROUND_COLOR"));
            }
        }
    }

    /**
     * Detach listeners are scheduled for after the next layout. The aspect is compared with the
     * last call to set aspectChanged. Zero aspect sides and zero results fall back to the parent
     * size. Example: parent 1080x1920 with 1:1 gives fitWidth 1920 > 1080, so the view is
     * 1080x1080 with top margin (1920 - 1080) / 2 = 420.
     */
    public ViewGroup.LayoutParams computeViewLayout(int parentWidth, int parentHeight) {
        ViewLayoutCallbacks.runWhenLaidOut(this, () -> notifyDetachListeners());
        float w = AspectRatio.getInstance().getWidth();
        float h = AspectRatio.getInstance().getHeight();
        aspectChanged = w != lastAspectWidth || h != lastAspectHeight;
        lastAspectWidth = w;
        lastAspectHeight = h;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        int fitHeight = w == 0 ? parentHeight : (int) (parentWidth * (h / w));
        if (fitHeight == 0)
            fitHeight = parentHeight;
        int fitWidth = h == 0 ? parentWidth : (int) (parentHeight * (w / h));
        if (fitWidth == 0)
            fitWidth = parentWidth;
        if (fitWidth > parentWidth) { // fix vertical length
            lp.width = parentWidth;
            lp.height = fitHeight;
            setLayoutParams(lp);
            lp.setMargins(0, (parentHeight - fitHeight) / 2, 0, 0);
            lp.setMarginStart(0);
        } else { // fix horizontal length
            lp.width = fitWidth;
            lp.height = parentHeight;
            setLayoutParams(lp);
            int margin = (parentWidth - fitWidth) / 2;
            lp.setMargins(margin, 0, 0, 0);
            lp.setMarginStart(margin);
        }
        // The gradient is rescaled for the new size immediately, not in onSizeChanged.
        updateGradientScale(lp.width, lp.height);
        return lp;
    }

    /**
     * Only runs when child 0 is a photo. A locked child 0 is treated as the background and stays
     * put. The other children are removed and appended in shuffled order of their old indices; for
     * example, background plus A, B, C at 1 to 3 shuffled to [3, 1, 2] becomes C, A, B.
     */
    public boolean shuffleChildren() {
        View v = getChildAt(0);
        if (v instanceof ImageDraggableView) {
            boolean hasBackground = ((ImageDraggableView) v).isLocked();
            if ((hasBackground && getChildCount() > 1) || (!hasBackground && getChildCount() > 0)) {
                // save views and positions
                ArrayList<View> children = new ArrayList<>();
                ArrayList<Integer> indexes = new ArrayList<>();
                for (int i = hasBackground ? 1 : 0; i < getChildCount(); i++) {
                    children.add(getChildAt(i));
                    indexes.add(i);
                }
                for (View child : children) {
                    removeView(child);
                }
                // randomly reinsert them
                Collections.shuffle(indexes);
                for (int i : indexes) {
                    addView(children.get(i - (hasBackground ? 1 : 0)));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Once this is set, dispatchDraw paints only the cached bitmap; onDetachedFromWindow drops it.
     */
    public void cacheDrawing() {
        setDrawingCacheEnabled(true);
        cachedBitmap = getDrawingCache(false);
    }

    public void clearBackgroundViewRef() {
        hiddenBackgroundView = null;
    }

    /**
     * When the drawable already has size w x h, the pixels are written into its bitmap in place.
     * Otherwise a new bitmap is built and the view swap is posted to the view's handler. pixels
     * must hold at least w * h values, row stride w. postInvalidate requests the redraw from any
     * thread.
     */
    public void fillBackgroundPixels(int[] pixels, int w, int h) {
        ImageBackgroundView ibv = (ImageBackgroundView) getBackgroundView();
        if (ibv == null)
            return;
        Drawable d = ibv.getDrawable();
        if (d == null || d.getIntrinsicWidth() != w || d.getIntrinsicHeight() != h) {
            final Bitmap bitmap = HackBitmapFactory.alloc(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            getHandler().post(() -> {
                DraggableLayout.this.setImageWithLayout(ibv, bitmap);
            });
        } else {
            ((BitmapDrawable) d).getBitmap().setPixels(pixels, 0, w, 0, 0, w, h);
        }
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(packsReceiver, new IntentFilter(BroadcastActions.ACTION_PACKS_UPDATED));
    }

    /**
     * Stops pack broadcasts, drops all listeners, frees each child's bitmaps and the background,
     * and turns off the drawing cache.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(packsReceiver);
        touchListeners.clear();
        layoutListener = null;
        backgroundTouchUpListener = null;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof ImageDraggableView) {
                ((ImageDraggableView) child).releaseBitmaps();
            } else if (child instanceof CollageTextEditorView) {
                ((CollageTextEditorView) child).release();
            } else if (child instanceof SingleStickerView) {
                ((SingleStickerView) child).release();
            }
        }
        cachedBitmap = null;
        setDrawingCacheEnabled(false);
        setBgTexture(null);
        detachListeners.clear();
    }

    /**
     * The first attempt uses size even below minSize. After an OutOfMemoryError the size shrinks
     * by 1/16 per try, e.g. 2048, 1920, 1800, until it drops below minSize; null comes back when
     * every attempt fails.
     */
    public Bitmap renderBitmap(int size, final int minSize) {
        Bitmap result = null;
        try {
            result = collageBitmapLoader.render(size);
        } catch (OutOfMemoryError e) {
            Logger2.log(e);
            size -= size / 16;
        }
        if (result == null) {
            while (size >= minSize) {
                try {
                    return collageBitmapLoader.render(size);
                } catch (OutOfMemoryError e) {
                    Logger2.log(e);
                    size -= size / 16;
                }
            }
        }
        return result;
    }

    @Override
    public void removeView(View child) {
        // Stickers are kept from recycling while they are removed, so shuffleChildren can add them
        // back; the flag is restored afterwards for later detaches.
        boolean avoidRecycle = child instanceof SingleStickerView;
        if (avoidRecycle)
            ((SingleStickerView) child).setRecycleOnDetach(false);
        super.removeView(child);
        if (avoidRecycle)
            ((SingleStickerView) child).setRecycleOnDetach(true);
    }

    @Override
    public void removeViewAt(int index) {
        // Same sticker guard as removeView, for removal by index.
        View child = getChildAt(index);
        boolean avoidRecycle = child instanceof SingleStickerView;
        if (avoidRecycle)
            ((SingleStickerView) child).setRecycleOnDetach(false);
        super.removeViewAt(index);
        if (avoidRecycle)
            ((SingleStickerView) child).setRecycleOnDetach(true);
    }

    /**
     * Gives the image views back the clone masks they had before prepareImagesForSave pointed them
     * at the exported files.
     */
    public void restoreAfterSave() {
        // Each photo gets the clone mask and cookie from its own snapshot; the map is emptied
        // afterwards, so a second call does nothing.
        for (java.util.Map.Entry<ImageDraggableView, ImageDraggableView.ImageDraggableViewData> entry : savedImageData.entrySet()) {
            entry.getKey().setCloneMask(entry.getValue().cloneMaskPath, entry.getValue().cloneCookie);
        }
        savedImageData.clear();
    }

    /**
     * Sizes and centres the layout in its parent for the current aspect ratio; the parent must
     * already be laid out.
     */
    public void initLayout() {
        ViewGroup parent = getParentLayout();
        computeViewLayout(parent.getWidth(), parent.getHeight());
    }

    /**
     * The listener runs once the layout is measured and laid out, at once when it already is.
     */
    public void doOnLayoutReady(OnLayoutReadyListener listener) {
        ViewLayoutCallbacks.runWhenLaidOut(this, listener::onLayoutReady);
    }

    /**
     * Font or element packs installed since the flags were last cleared: the open text and
     * element panels reload their lists.
     */
    boolean isFontPacksChanged() {
        return fontPacksChanged;
    }

    boolean isElementPacksChanged() {
        return elementPacksChanged;
    }

    /**
     * Both flags stay cleared until the receiver sees the next pack broadcast.
     */
    void clearPackChanges() {
        fontPacksChanged = false;
        elementPacksChanged = false;
    }

    public void setBGBorderColor(int borderColor) {
        borderDrawable.setSolidColor(borderColor);
    }

    /**
     * Order matters: setGradientTexture(null) turns hasBackgroundFill off and it is set back on
     * afterwards, even for a transparent colour.
     */
    public void setBgColor(int color) {
        textureId = -1;
        setBgTexture(null);
        setGradientTexture(null);
        hasBackgroundFill = true;
        backgroundColor = color;
        backgroundColorDrawable.setColor(color);
        setBackground(backgroundColorDrawable);
        invalidate();
    }

    /**
     * Ignored while focusBackgroundDisabled is set.
     */
    public void setBgSelected(boolean selected) {
        if (isFocusBackgroundDisabled()) {
            return;
        }
        bgSelected = selected;
        invalidate();
    }

    public void setBorderInternalSize(int progress) {
        // Starts past index 0 when a background view is present, so only photos above it change.
        for (int i = hasBackgroundView() ? 1 : 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageDraggableView) {
                final ImageDraggableView view = (ImageDraggableView) child;
                view.setBordureSize(progress);
                view.invalidate();
            }
        }
    }

    public void setBorderSize(int size) {
        borderDrawable.setStrokeWidth(size);
        invalidate();
    }

    public void setFocusBackgroundDisabled(boolean focusDisabled) {
        this.focusBackgroundDisabled = focusDisabled;
    }

    /**
     * Same routing as applyBorderSize: all photos and the layout border, the layout border alone,
     * or the selected photo.
     */
    public void setFramesColor(int color) {
        if (useOwnBorders) {
            borderDrawable.setSolidColor(color);
            for (int i = 0; i < getChildCount(); i++) {
                final View view = getChildAt(i);
                if (view instanceof ImageDraggableView) {
                    ((ImageDraggableView) view).setFrameColor(color);
                }
            }
            invalidate();
        } else if (selectedView instanceof ImageDraggableView || bgSelected) {
            final ImageDraggableView v = selectedView instanceof ImageDraggableView ? (ImageDraggableView) selectedView : null;
            if (v != null && v.locked || bgSelected) {
                borderDrawable.setSolidColor(color);
            } else {
                v.setFrameColor(color);
            }
            invalidate();
        }
    }

    public void setOnBackgroundTouchUpListener(OnBackgroundTouchUpListener listener) {
        backgroundTouchUpListener = listener;
    }

    /**
     * Selecting by view always records history.
     */
    public void setSelected(View view) {
        selectView(view, true);
    }

    public void setSizeChangeListener(SizeChangeListener l) {
        this.sizeChangeListener = l;
    }

    public void setTextureAdditionalInfoForAnalytic(String textureAnalyticInfo) {
        this.textureAnalyticInfo = textureAnalyticInfo;
    }

    public void setTextureById(int textureId) {
        applyTexture(textureId, null);
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Frees child resources but leaves the children attached, and clears the textures without
     * requesting a redraw.
     */
    public void resetBackground() {
        clearTextures();
        for (int i = 0; i < getChildCount(); i++) {
            releaseView(getChildAt(i));
        }
    }

    public void clearTextures() {
        backgroundTexture = null;
        gradientTexture = null;
    }

    public void releaseView(final View v) {
        if (v instanceof ImageDraggableView) {
            ((ImageDraggableView) v).releaseBitmaps();
        } else if (v instanceof CollageTextEditorView) {
            ((CollageTextEditorView) v).release();
        } else if (v instanceof SingleStickerView) {
            ((SingleStickerView) v).release();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findSelectedView(Class<T> clazz) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v.isSelected()) {
                if (clazz == null || clazz.isAssignableFrom(v.getClass())) {
                    return (T) v;
                } else {
                    // the topmost selected view has another type
                    break;
                }
            }
        }
        return null;
    }

    public boolean hasContent() {
        int childCount = getChildCount();
        // False for no children or only a background view.
        return !(childCount == 0 || (childCount == 1 && hasBackgroundView()));
    }

    public boolean isBorderEnabled() {
        return borderDrawable.isReady();
    }

    public boolean isBackgroundNone() {
        // True only when no texture, gradient, background view or non-transparent colour is set.
        return gradientTexture == null && backgroundTexture == null && !hasBackgroundView() && backgroundColor == Color.TRANSPARENT;
    }

    /**
     * Called on ACTION_UP of a short tap on an already selected background, moved at most 5 px on
     * each axis.
     */
    public interface OnBackgroundTouchUpListener {
        void onBackgroundTouchUp();
    }

    /**
     * Receives every event through onInterceptTouchEvent before any child sees it.
     */
    public interface TouchEventListener {
        void onTouchEvent(MotionEvent e);
    }
}
