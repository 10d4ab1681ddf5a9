/*
 * Shows a background (the photo, a loaded picture, a tiled texture, a gradient or a solid colour)
 * with a masked piece of the photo laid over it, and lets the user move, scale, rotate and flip
 * that clone or pan and pinch-zoom the background. The undo history comes in through
 * setUndoHistory or setCloneCookie. scheduleRefresh waits for layout, then submits a rebuild to a
 * shared single-thread executor; the rebuild renders the history into a mask, cuts the masked
 * photo to the cloned area and applies a pending cookie once. onDraw, onTouchEvent and the rebuild
 * callback all synchronize on the view, so touches and draws never see a half-built clone.
 * renderResult composes the output at background pixel size, and getCookie saves the same state
 * normalised by the background size. setPhoto must be called before the first layout, because
 * markReady reads the photo bitmap.
 */
package com.ixlevia.cloningstamp.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.R;
import listeners.TrimAreaListener;

import mitador.MitaDorRenderTask;

import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.telmelix.algorithm.MaskRenderer;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ShadowCookie;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.data.PointVector;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PolygonShape;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.SerializableRectF;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.RotationDetector;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.components.ShadowsContainer;

import collections.SegmentationAlgorithm;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import callbacks.EditorCallback;

public class EditorCloneAreaView extends ShadowsContainer implements RotationDetector.RotationListener {
    /**
     * Cached from getContext in initView; used later to reload the handle bitmap and to read the
     * screen size.
     */
    private Context context;
    /**
     * Saved state waiting to be applied. onCloneRebuilt applies it after the first rebuild and
     * then clears it; while it is non-null, isCloneEmpty treats the clone as not empty.
     */
    protected CloneCookie cloneCookie;

    /**
     * Background bitmap drawn when there is no texture or colour. It starts as a mutable copy of
     * the photo and is replaced by loadBgFromPath, which frees the old one only when it is not the
     * photo's own bitmap.
     */
    private Bitmap originalBitmap;
    /**
     * Masked crop of the photo, drawn scaled by cloneScale at offsetX/offsetY. It is null between
     * startCloneTask and the end of the rebuild, and every draw path checks for that.
     */
    private Bitmap cloneBitmap;
    /**
     * Only its height is used: it sets how far each handle hit box reaches around a frame corner.
     * drawForeground reloads it if it has been recycled.
     */
    private Bitmap handleBitmap2;

    // Operation state.
    private final RectF clonedAreaRect = new RectF(); // Source area of the photo that is cloned.
    private final RectF cloneRect = new RectF(); // Frame drawn around the clone on screen.

    /**
     * The clone frame rotated by rotateAngle about its centre. Its points give the four handle
     * corners, and its contains() is the hit test for selecting the clone.
     */
    private PolygonShape cloneTransform;

    /**
     * Frame origin captured at ACTION_DOWN; a drag moves the frame by the finger delta from this
     * point rather than by accumulating steps.
     */
    private float startRectLeft, startRectTop;
    private final Rect visibleRect = new Rect(); // Visible content bounds in view coordinates.

    /**
     * Solid background colour, where 0 means none. Panning the background is allowed only while
     * this is 0.
     */
    private int bgColor;
    /**
     * Centre of the displayed clone in view coordinates, kept by updatePivot. One-finger rotation
     * and scaling both measure against it.
     */
    private float pivotX;
    private float pivotY;

    // Bitmap wrapper.
    private EditableImage photo;
    /**
     * Undo history that renderPathMask turns into the clone mask. It is read on the worker thread
     * during a rebuild, and a Vector's methods are synchronized.
     */
    private final Vector<ColorSplashPath> colorSplashPaths = new Vector<>();

    /* Clone area handle icons and touch zones. */
    private RectF moveHandleRectA;
    private RectF moveHandleRectB;
    private RectF rotateHandleRectA;
    private RectF rotateHandleRectB;

    /**
     * Last known positions of the first and second pointers for panning and pinching the
     * background. They are refreshed on every move, so each step uses only the change since the
     * previous event.
     */
    private float firstTouchX;
    private float firstTouchY;
    private float secondTouchX;
    private float secondTouchY;

    /**
     * Clone offset committed at the end of the last gesture. A drag computes offset = dragStart +
     * (finger - down).
     */
    private float dragStartX;
    private float dragStartY;
    /**
     * Top-left corner of the unrotated clone in view coordinates; drawing, the pivot and the saved
     * cookie are all derived from it.
     */
    private float offsetX;
    private float offsetY;
    private boolean scaling;
    private float startRotateAngle;
    private boolean rotating;
    private float rotateAngle;
    /**
     * View pixels per clone-bitmap pixel, so it includes zoomScale: setCloneScale multiplies by
     * zoomScale and getCookie divides by it.
     */
    private float cloneScale = 1.0F;
    private float baseCloneScale = 1.0F; // scale at gesture start
    /**
     * Finger position at ACTION_DOWN; drag, rotate and handle-scale all measure from it.
     */
    private float downX, downY;
    /**
     * Photo size captured in loadOriginalBitmap, -1 until then; stored in the cookie for picture
     * backgrounds.
     */
    private int originalWidth = -1;
    private int originalHeight = -1;

    /**
     * Used both to stroke frames and to draw bitmaps with alpha. Each drawing path sets its alpha
     * first, because the previous path may have left it at cloneAlpha.
     */
    private final Paint borderPaint = new Paint();
    /**
     * Fills the background with either a solid colour or the tiled texture shader.
     */
    private final Paint texturePaint = new Paint();
    /**
     * View pixels per background pixel. minZoomScale is the fit-to-view scale, and a background
     * pinch can go no lower than it or above 8.
     */
    private float zoomScale = 1.0F;
    private float minZoomScale = 1.0F;
    private boolean drawControls = true;

    /**
     * Tiled shader built from bgTextureBitmap. It is also checked by renderResult to choose
     * between drawing the photo and drawing a solid colour.
     */
    private Shader bgShader;
    private Bitmap bgTextureBitmap;
    /**
     * When true, no background is drawn, every touch selects the clone, no handles are shown, and
     * renderResult returns the clone alone.
     */
    private boolean transparentBackground;
    /**
     * True while a colour or texture fills the background. drawBackground then fills through
     * texturePaint, and applyScale does nothing.
     */
    private boolean hasBgTexture;
    /**
     * Clone opacity, 0 to 255, applied through borderPaint when drawing and rendering the clone.
     */
    private int cloneAlpha = 255;
    /**
     * Negated dimension, read once when the class loads, so inset() with it grows a rect outward.
     * getShadowBounds applies the opposite inset to undo it.
     */
    private static final float handleInset = -AppCore.getAppContext().getResources().getDimension(R.dimen.clone_area_handle_inset);


    /**
     * Set as soon as a second pointer appears. It blocks the one-finger drag until the next
     * ACTION_DOWN, so lifting one finger of a pinch does not make the clone jump.
     */
    private boolean multiTouch;
    /**
     * True only while exactly two pointers are on a background pinch.
     */
    private boolean pinching;
    /**
     * Decides whether gestures and flips act on the clone or on the background.
     */
    private boolean cloneAreaSelected = true;
    private SelectionChangedListener selectionListener;
    private EditorCallback editorCallback;
    /**
     * Makes notifyAttached do its work only once.
     */
    private boolean initialized;

    public interface SelectionChangedListener {
        void onSelectionChanged();
    }
    /**
     * Stays false until markReady has loaded the bitmaps; until then handleTouch ignores every
     * touch that the parent does not handle.
     */
    private boolean enabled = false;
    /**
     * True when the background can be panned. renderResult and getCookie subtract the pan from the
     * clone position only in that case.
     */
    private boolean bgOffsetEnabled = true;
    private ScaleListener scaleListener;
    /**
     * Current background id: -1 means none, and 100001999 means a copy of the photo itself.
     */
    private int textureId = -1;
    /**
     * Background size times zoomScale. It is the content size used by viewMatrix and by scroll
     * clamping.
     */
    private int scaledBgWidth;
    private int scaledBgHeight;
    /**
     * Measured view size captured in loadOriginalBitmap; fit scales and centring margins are
     * computed from it.
     */
    private int viewWidth;
    private int viewHeight;
    private boolean bgFlipH;
    private boolean bgFlipV;
    private boolean cloneFlipH;
    private boolean cloneFlipV;
    /**
     * Background size in its own pixels, -1 until loaded. For textures it is reset to the photo
     * size.
     */
    private int bgWidth = -1;
    private int bgHeight = -1;
    /**
     * Background size at the current pinch zoom. It is the pivot for background flips and sets the
     * pan limits.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Scroll into the zoomed content; clampScroll keeps it between 0 and the scaled size minus the
     * view size.
     */
    private int scrollX;
    private int scrollY;
    private Future<?> cloneTask;
    /**
     * Static single-thread executor shared by every instance, so clone rebuilds run one at a time
     * in the order they were submitted.
     */
    private static final ExecutorService CLONE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Margin that centres the scaled background when it is smaller than the view, and 0 otherwise.
     */
    private int contentOffsetX;
    private int contentOffsetY;

    /**
     * Maps the content rect (scaled background at the content offset) onto the view bounds with
     * CENTER fit. The inverse maps touches back into content coordinates.
     */
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseViewMatrix = new Matrix();

    /**
     * Top-left corner at which the background bitmap is drawn; background pan and pinch move it.
     */
    private float bgOffsetX;
    private float bgOffsetY;
    /**
     * Set when the loaded background's orientation was ±90 degrees and the bitmap was rotated to
     * match; saved in the cookie.
     */
    private boolean bgRotated;
    private ScaleGestureDetector scaleDetector;
    private TrimAreaListener trimAreaListener;
    private RotationDetector rotationDetector;
    /**
     * Set after the first layout; both draw hooks return early until then.
     */
    private boolean ready;
    /**
     * Set by setUndoHistory when the history really changes; isCloneStale then triggers a rebuild.
     */
    private boolean historyChanged;

    /**
     * Both constructors share initView, which registers the layout callbacks that later load the
     * photo.
     */
    public EditorCloneAreaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public EditorCloneAreaView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initView();
    }

    /**
     * Runs once after the view is attached: notifies the pending {@link EditorCallback}
     * if there is one, otherwise refreshes the clone frame.
     */
    private void notifyAttached() {
        // If the hosting Context is an EditorCallback it gets onViewReady exactly once and is then
        // dropped; otherwise the pivot and handle boxes are refreshed from the current frame.
        if (!initialized && isAttachedToWindow()) {
            if (editorCallback != null) {
                editorCallback.onViewReady();
                editorCallback = null;
            } else {
                updatePivot();
                setRotateAngle(rotateAngle);
                invalidate();
            }
            initialized = true;
        }
    }

    public void setTrimAreaStateListener(TrimAreaListener trimAreaListener) {
        this.trimAreaListener = trimAreaListener;
    }

    /**
     * Must be set before a rebuild, because updateCloneBitmap places the clone over its source
     * area whenever this is true.
     */
    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    /**
     * The upper bound is applied before the lower one, so when the content is smaller than the
     * view the scroll ends at 0. Example: scaled width 800 and view 1000 give min(scrollX, -200),
     * then max(0, …) = 0.
     */
    private void clampScroll() {
        scrollX = Math.min(scrollX, scaledBgWidth - viewWidth);
        scrollY = Math.min(scrollY, scaledBgHeight - viewHeight);

        scrollX = Math.max(0, scrollX);
        scrollY = Math.max(0, scrollY);
        invalidate();
    }

    /**
     * One-finger control of the clone. ACTION_DOWN picks the mode from the handle that was hit: a
     * move box scales, a rotate box rotates, and anywhere else drags.
     */
    private void handleSingleTouch(MotionEvent ev) {
        // The switch below uses getAction(), which carries the pointer index, so a second finger
        // never reaches it; the masked action is checked here instead.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
            multiTouch = true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                multiTouch = false;
                downX = ev.getX();
                downY = ev.getY();
                if (ev.getPointerCount() == 1) {
                    startRotateAngle = rotateAngle;
                    startRectLeft = cloneRect.left;
                    startRectTop = cloneRect.top;
                    // If both kinds of box are hit, ACTION_MOVE checks rotating first.
                    scaling = moveHandleRectA.contains(downX, downY) || moveHandleRectB.contains(downX, downY);
                    rotating = rotateHandleRectA.contains(downX, downY) || rotateHandleRectB.contains(downX, downY);
                } else if (ev.getPointerCount() > 1) {
                    multiTouch = true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!multiTouch) {
                    float eventX = ev.getX();
                    float eventY = ev.getY();
                    if (rotating) {
                        float pxPaint = pivotX;
                        float pyPaint = pivotY;
                        // The new angle is the start angle minus the angle swept around the pivot
                        // from the down point to the finger. Example: start 10 and a sweep of 30
                        // give -20.
                        float degreeStart = rotationDetector.angleBetweenLines(pxPaint, pyPaint, downX, downY, pxPaint, pyPaint, eventX, eventY);
                        degreeStart -= startRotateAngle;
                        setRotateAngle(-degreeStart);
                        updatePivot();
                        updateHandlePosition();
                        invalidate();
                    } else if (scaling) {
                        // Rebuilds the polygon and the handle boxes from the current frame before
                        // the scale changes it.
                        setRotateAngle(rotateAngle);
                        updatePivot();
                        applyPinchScale(eventX, eventY);
                        updateHandlePosition();
                        invalidate();
                    } else {
                        // Absolute from the gesture start, not accumulated. Example: dragStart
                        // 100, down 50 and finger at 80 give offset 130.
                        offsetX = dragStartX + eventX - downX;
                        offsetY = dragStartY + eventY - downY;

                        float dx = eventX - downX;
                        float dy = eventY - downY;
                        // The arguments are evaluated before set(), so width() and height() are
                        // still the old ones; the frame moves without changing size.
                        cloneRect.set(startRectLeft + dx, startRectTop + dy,
                                startRectLeft + dx + cloneRect.width(),
                                startRectTop + dy + cloneRect.height());
                        setRotateAngle(rotateAngle);
                        updatePivot();
                        updateHandlePosition();
                        invalidate();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Only a plain drag commits its offset here; a handle scale has already written
                // dragStart inside applyZoom.
                if (!rotating && !multiTouch) {
                    dragStartX = offsetX;
                    dragStartY = offsetY;
                }
                startRotateAngle = rotateAngle;
                rotating = false;
                scaling = false;
                // Later handle scales multiply from this value, so consecutive gestures compound
                // instead of restarting from the old scale.
                baseCloneScale = cloneScale; // commit the new scale as the base for next gesture
                invalidate();
                break;
            }
        }
    }

    /**
     * Receives the event in content coordinates. If the parent's onTouchEvent reports it handled,
     * nothing else is done; otherwise the event goes either to the clone gestures or to background
     * pan and zoom.
     */
    private boolean handleTouch(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (!enabled || handled) return handled;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean cloneSelected = cloneAreaSelected;
            // The clone stays selected when the background is transparent, when the touch hits the
            // clone polygon or a handle, or when no texture id is set. So only with a texture set
            // can a touch away from the clone select the background.
            cloneAreaSelected = transparentBackground
                    || isTouchOnControl(ev.getX(), ev.getY())
                    || textureId == -1;
            // The listener fires only when the selection actually flips, not on every touch.
            if (selectionListener != null && cloneSelected != cloneAreaSelected) {
                selectionListener.onSelectionChanged();
            }
            invalidate();
        }

        // All three detectors see the event: the one-finger logic, the two-finger rotation (except
        // over a transparent background) and the pinch scale.
        if (cloneAreaSelected) {
            handleSingleTouch(ev);
            if (!transparentBackground) {
                rotationDetector.onTouchEvent(ev);
            }
            scaleDetector.onTouchEvent(ev);
            return true;
        }

        // Pan and pinch-zoom the background.
        if (bgOffsetEnabled && bgColor == 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    firstTouchX = ev.getX();
                    firstTouchY = ev.getY();
                    pinching = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    pinching = ev.getPointerCount() == 2;
                    secondTouchX = ev.getX(1);
                    secondTouchY = ev.getY(1);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (pinching) {
                        if (ev.getPointerCount() == 2) {
                            PointVector prevCenterVec = new PointVector(firstTouchX - secondTouchX, firstTouchY - secondTouchY);
                            PointVector currCenterVec = new PointVector(ev.getX() - ev.getX(1), ev.getY() - ev.getY(1));

                            // The ratio of the current finger distance to the previous one.
                            // Example: 200 → 220 gives a ratio of 1.1, so zoom 1.0 becomes 1.1. A
                            // step that would pass 8 is skipped, and the result never goes below
                            // minZoomScale.
                            float angleCoef = (float) (currCenterVec.length() / prevCenterVec.length());
                            float delta = angleCoef - 1;

                            if (delta * zoomScale + zoomScale <= 8) {
                                float prevW = bgWidth * zoomScale;
                                float prevH = bgHeight * zoomScale;
                                zoomScale = Math.max(minZoomScale, zoomScale + delta * zoomScale);

                                float pCurrentW = bgWidth * zoomScale;
                                float pCurrentH = bgHeight * zoomScale;
                                // Moves the origin by half the size change so the zoom stays
                                // centred. Example: bgWidth 1000 zoomed 1.0 → 1.1 makes the width
                                // 1000 → 1100, so bgOffsetX drops by 50.
                                bgOffsetX += (prevW - pCurrentW) / 2;
                                bgOffsetY += (prevH - pCurrentH) / 2;

                                displayWidth = (int) pCurrentW;
                                displayHeight = (int) pCurrentH;
                            }

                            // The second pointer is refreshed here; the first is refreshed below
                            // for both pinch and pan.
                            secondTouchX = ev.getX(1);
                            secondTouchY = ev.getY(1);

                        }
                    } else {
                        // Pans only with one pointer, by the change since the previous event.
                        if (ev.getPointerCount() == 1) {
                            bgOffsetX += ev.getX() - firstTouchX;
                            bgOffsetY += ev.getY() - firstTouchY;
                        }
                    }
                    firstTouchX = ev.getX();
                    firstTouchY = ev.getY();
                    // Clamped after every move so the background cannot be dragged or zoomed out
                    // of view.
                    clampBgOffset();
                    updateHandlePosition();
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    pinching = false;
                    break;
                }
            }
            invalidate();
        }
        return true;
    }

    /**
     * One-time setup: frame paint, gesture detectors, handle bitmap, hit-test shapes and layout
     * hooks.
     */
    private void initView() {
        context = getContext();
        // A hosting EditorCallback is kept until notifyAttached tells it the view is ready.
        if (context instanceof EditorCallback) {
            editorCallback = (EditorCallback) context;
        }

        /* Common view settings. */
        int color = ContextCompat.getColor(context, R.color.selection_highlight);
        int lineW = getResources().getDimensionPixelSize(R.dimen.selection_line_width);
        borderPaint.setStrokeWidth(lineW);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setDither(true);

        rotationDetector = new RotationDetector(this);
        scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        handleBitmap2 = BitmapUtils2.loadHandleBitmap(getResources());

        cloneTransform = new PolygonShape();
        moveHandleRectA = new RectF();
        rotateHandleRectA = new RectF();
        rotateHandleRectB = new RectF();
        moveHandleRectB = new RectF();

        // Everything is drawn into a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A layout draws nothing of its own unless told so: the photo and the clone are drawn in onDraw.
        setWillNotDraw(false);
        // The first layout calls markReady, which loads the photo bitmap, so setPhoto must already
        // have been called by then.
        ViewLayoutCallbacks.runWhenLaidOut(this, this::markReady);
        addLayoutListener();
    }

    /**
     * The clone body is tested against the rotated polygon, and the handles against their square
     * boxes.
     */
    private boolean isTouchOnControl(float x, float y) {
       return  cloneTransform.contains(x, y) ||
               moveHandleRectA.contains(x, y) ||
               rotateHandleRectA.contains(x, y) ||
               rotateHandleRectB.contains(x, y) ||
               moveHandleRectB.contains(x, y);
    }

    private boolean isTaskRunning() {
        return cloneTask != null && !cloneTask.isDone();
    }

    /**
     * Called once the view is laid out, so loadOriginalBitmap can read the measured size.
     */
    private void markReady() {
        ready = true;
        loadOriginalBitmap();
    }

    /**
     * getWidth and getHeight change with each layout, and the view matrix depends on them.
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateViewMatrix();
    }

    /**
     * A rebuild starts only when the clone is stale and none is running. notifyAttached runs right
     * after submission, so a callback may fire before the rebuild finishes.
     */
    private void rebuildCloneIfStale() {
        if (isCloneStale()) {
            startCloneTask();
            notifyAttached();
        }
    }

    /**
     * Runs on the worker thread, holding the view's lock so draws and touches wait for the whole
     * rebuild. The cookie is applied once and then dropped, so later rebuilds keep the user's
     * current position, scale and angle.
     */
    private synchronized void onCloneRebuilt(boolean isEmpty) {
        updateCloneBitmap(isEmpty);

        applyCloneCookie();
        cloneCookie = null;

        // Pairs with the onShow call in startCloneTask.
        if (trimAreaListener != null) {
            trimAreaListener.onHide();
        }

        // Runs on the worker thread, so the redraw has to be posted.
        postInvalidate();
    }

    /**
     * Loads a mutable copy of the photo as the background and fits it to the measured view. The
     * scaled size is reset to the unzoomed size first, so resetOffsetsToFit starts from zoom 1.
     * The clone starts at the fit scale, so its pixels line up with the photo on screen. Example:
     * a 2000x1000 photo in a 1000x1000 view fits at 0.5 and displays at 1000x500.
     */
    private void loadOriginalBitmap() {
        enabled = true;
        originalBitmap = photo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        scaledBgWidth = bgWidth = originalBitmap.getWidth();
        bgHeight = originalBitmap.getHeight();
        scaledBgHeight = bgHeight;
        originalHeight = originalBitmap.getHeight();
        originalWidth = originalBitmap.getWidth();

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        resetOffsetsToFit();

        visibleRect.set(contentOffsetX, contentOffsetY, Math.min(viewWidth, scaledBgWidth)
                + contentOffsetX, Math.min(viewHeight, scaledBgHeight) + contentOffsetY);
        cloneScale = minZoomScale;
        baseCloneScale = cloneScale;
        displayWidth = (int) (bgWidth * cloneScale);
        displayHeight = (int) (bgHeight * cloneScale);
    }

    /**
     * Margins that centre the fitted photo in the view. Example: 2000x1000 in 1000x1000 at scale
     * 0.5 becomes 1000x500, so the indent is (0, 250).
     */
    private PointF getIndent() {
        float originalScale = getBaseScale();
        int resizedWidth = (int) (photo.getBitmap().getWidth() * originalScale);
        int resizedHeight = (int) (photo.getBitmap().getHeight() * originalScale);
        int offsetXds = 0;
        int offsetYds = 0;

        if (resizedWidth < viewWidth) {
            offsetXds = (viewWidth - resizedWidth) / 2;
        }

        if (resizedHeight < viewHeight) {
            offsetYds = (viewHeight - resizedHeight) / 2;
        }
        return new PointF(offsetXds, offsetYds);
    }

    private boolean isCloneEmpty() {
        return cloneBitmap == null && cloneCookie == null;
    }

    private void updateClonedAreaToMatchClone() {
        updateCloneBitmap(true);
    }

    /**
     * Rebuilds the clone from the mask and crops it to the source area. When the clone is empty or
     * the background is transparent, it is placed over its source area. Otherwise it keeps its
     * centre. Example: width 200 → 300 at scale 1 moves offsetX back by 50. Without a previous
     * bitmap the sizes are -1, which is replaced by the new size so there is no shift.
     */
    private void updateCloneBitmap(boolean isEmpty) {
        float previousRectWidth = cloneBitmap == null ? -1 : cloneBitmap.getWidth() * cloneScale;
        float previousRectHeight = cloneBitmap == null ? -1 : cloneBitmap.getHeight() * cloneScale;
        Bitmap maskedClone = applyMaskToClone(renderPathMask());
        Rect area = getClonedAreaBounds();
        cloneBitmap = createCloneBitmap(maskedClone, area);
        if (isEmpty || transparentBackground) {
            placeClonedAreaFromRect(area);
        } else {
            if (previousRectWidth == -1) {
                previousRectWidth = cloneBitmap.getWidth() * cloneScale;
                previousRectHeight = cloneBitmap.getHeight() * cloneScale;
            }

            float currentWidth = cloneBitmap.getWidth() * cloneScale;
            float currentHeight = cloneBitmap.getHeight() * cloneScale;
            offsetX += (previousRectWidth - currentWidth) / 2;
            offsetY += (previousRectHeight - currentHeight) / 2;
            dragStartX = offsetX;
            dragStartY = offsetY;
            updateCloneRect();
        }
        updatePivot();
        setRotateAngle(rotateAngle);
        invalidate();
    }

    /**
     * A non-empty area is cropped from the masked photo. For an empty area, the right or bottom
     * edge is moved to MitaDorRenderTask.defaultBrushSize in place, so the caller sees the
     * enlarged rect, and a blank bitmap of that size is returned.
     */
    private Bitmap createCloneBitmap(Bitmap maskedClone, Rect area) {
        if (!area.isEmpty()) {
            return Bitmap.createBitmap(maskedClone, area.left, area.top, area.width(), area.height());
        } else {
            if (area.width() <= 0) {
                area.right = MitaDorRenderTask.defaultBrushSize;
            }
            if (area.height() <= 0) {
                area.bottom = MitaDorRenderTask.defaultBrushSize;
            }
            return Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * The content rect is the scaled background at its centring offset. Example: 1000x500 content
     * at (0, 250) in a 1000x1000 view gives scale min(1, 2) = 1 and the same position, so the
     * matrix is the identity.
     */
    private void updateViewMatrix() {
        RectF src = new RectF(0, 0, getWidth(), getHeight());
        RectF dst = new RectF(0, 0, scaledBgWidth, scaledBgHeight);
        dst.offset(contentOffsetX, contentOffsetY);

        viewMatrix.setRectToRect(dst, src, Matrix.ScaleToFit.CENTER);
        viewMatrix.invert(inverseViewMatrix);
    }


    /**
     * Fits the background to the view and puts its origin at the centring offset.
     */
    private void resetOffsetsToFit() {
        minZoomScale = getBaseScale();
        applyScale(minZoomScale, false);

        bgOffsetX = contentOffsetX;
        bgOffsetY = contentOffsetY;
    }

    /**
     * Scales the clone by how far the finger has moved away from the pivot compared with where it
     * went down. Example: 100 px at down and 150 px now give a ratio of 1.5, and base 0.5 becomes
     * 0.75. A zero start distance keeps the ratio at 1.
     */
    private void applyPinchScale(float x, float y) {
        float startDx = downX - pivotX;
        float startDy = downY - pivotY;
        float dx = x - pivotX;
        float dy = y - pivotY;
        float startDistance = (float) Math.sqrt(startDx * startDx + startDy * startDy);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float ratio = startDistance > 0 ? distance / startDistance : 1;
        scaleListener.applyZoom(baseCloneScale * ratio);
    }

    @Override
    protected void onDetachedFromWindow() {
        trimAreaListener = null;
        selectionListener = null;
        cancelTask();
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(viewMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent ev) {
        MotionEvent mapped = MotionEvent.obtain(ev);
        mapped.transform(inverseViewMatrix);

        boolean result = handleTouch(mapped);
        mapped.recycle();

        return result;
    }

    /**
     * Rebuilds the clone bitmap from the undo history on a background thread.
     */
    private void startCloneTask() {
        // Cleared before submission, so a setUndoHistory that changes the history while the task
        // runs marks the clone stale again.
        historyChanged = false;
        if (trimAreaListener != null) {
            trimAreaListener.onShow();
        }
        // Read before cloneBitmap is nulled, because isCloneEmpty checks cloneBitmap.
        boolean isEmpty = isCloneEmpty();
        HackBitmapFactory.free(cloneBitmap);
        cloneBitmap = null;
        cloneTask = CLONE_EXECUTOR.submit(() -> onCloneRebuilt(isEmpty));
    }

    public void loadBgFromPath(final PhotoPath path, final int pictureSize, int textureId) {
        this.textureId = textureId;
        Bitmap bitmap;
        // This id uses a copy of the photo instead of decoding the path.
        if (textureId == 100001999) {
            bitmap = photo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = BitmapLoader.decodeScaled(path, TextureRepository.getInstance().getPackKey(textureId), pictureSize);
        }

        // Clears any texture without refitting, which also sets hasBgTexture to false so
        // applyScale below is not skipped.
        applyBgTexture(null, false);
        // If decoding failed, the texture has already been cleared and the previous background
        // bitmap stays in place.
        if (bitmap == null) {
            return;
        }

        bgColor = 0;
        bgOffsetEnabled = true;
        bgRotated = false;

        // Only decoded pictures are rotated to their orientation; bgRotated records a quarter turn
        // for the cookie.
        if (textureId != 100001999) {
            int orientation = OrientationUtils.getRotationDegrees(path);
            bgRotated = Math.abs(orientation) == 90;
            bitmap = orientation != 0 ? BitmapUtils.rotateBitmap(bitmap, orientation) : bitmap;
        }

        // The photo's own bitmap must not be freed here.
        if (originalBitmap != null && originalBitmap != photo.getBitmap()) {
            HackBitmapFactory.free(originalBitmap);
        }
        originalBitmap = bitmap;
        bgWidth = originalBitmap.getWidth();
        bgHeight = originalBitmap.getHeight();
        bgFlipV = false;
        bgFlipH = false;

        // The fit scale is computed for the new background's size, not the photo's.
        minZoomScale = computeScaleFor(bgWidth, bgHeight);
        applyScale(minZoomScale, false);

        bgOffsetX = contentOffsetX;
        bgOffsetY = contentOffsetY;

        displayWidth = (int) (bgWidth * zoomScale);
        displayHeight = (int) (bgHeight * zoomScale);

        updateViewMatrix();
        invalidate();
    }

    /**
     * Clearing the texture sets bgColor to 0 and hasBgTexture to false; both are then overwritten,
     * so drawBackground fills with this colour through texturePaint.
     */
    public void setBgColor(int bgColor) {
        setBgTexture(null);
        textureId = -1;

        hasBgTexture = true;
        this.bgColor = bgColor;
        texturePaint.setShader(null);
        texturePaint.setColor(bgColor);

        invalidate();
    }

    private void setBgTexture(Bitmap bgTextureBitmap) {
        applyBgTexture(bgTextureBitmap, true);
    }

    /**
     * Applies a texture bitmap to the background and regenerates the internal {@link BitmapShader}.
     *
     * <p>The background texture is tiled using {@link Shader.TileMode#REPEAT}.
     * The method also resets the background offset to the content origin.</p>
     *
     * <p>If the provided bitmap is {@code null}, the texture is removed.</p>
     *
     * @param bgTextureBitmap source texture bitmap used for tiling, or {@code null}
     *                        to disable texture rendering
     * @param resetPosition   whether to refit the background scale and offsets
     */
    private void applyBgTexture(Bitmap bgTextureBitmap, boolean resetPosition) {
        if (this.bgTextureBitmap != null) {
            HackBitmapFactory.free(this.bgTextureBitmap);
        }
        bgColor = 0;
        this.bgTextureBitmap = bgTextureBitmap;
        // Textures and colours cover a photo-sized rect, whatever the loaded background's size
        // was.
        bgWidth = photo.getBitmap().getWidth();
        bgHeight = photo.getBitmap().getHeight();

        if (resetPosition) {
            resetOffsetsToFit();
        }

        // With no texture the paint keeps its previous shader; setBgColor clears it itself.
        if (bgTextureBitmap == null) {
            hasBgTexture = false;
            bgShader = null;
        } else {
            bgOffsetX = contentOffsetX;
            bgOffsetY = contentOffsetY;

            hasBgTexture = true;
            bgShader = new BitmapShader(bgTextureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            texturePaint.setShader(bgShader);
        }
        updateViewMatrix();
        invalidate();
    }

    /**
     * The alpha is applied now; the background, flips, scale, offsets and angle wait for the
     * rebuild that the copied history triggers.
     */
    public void setCloneCookie(CloneCookie cookie) {
        cloneCookie = cookie;
        setCloneAlpha(cookie.getAlpha());
        setUndoHistory(new Vector<>(cookie.getHistory()));
    }

    public void setUndoHistory(Vector<ColorSplashPath> history) {
        // The history counts as changed unless the new one equals the current one, or the current
        // one is a single SegmentationTask and the new one has two entries with a SegmentationTask
        // second.
        if (!(colorSplashPaths.size() == 1 && colorSplashPaths.firstElement() instanceof SegmentationTask && history.size() == 2 && history.get(1) instanceof SegmentationTask)
                && !colorSplashPaths.equals(history)) {
            historyChanged = true;
        }
        colorSplashPaths.clear();
        colorSplashPaths.addAll(history);
    }

    public void setPhoto(EditableImage photo) {
        this.photo = photo;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            cancelTask();
        }
    }

    /**
     * Never stale while a rebuild runs, so repeated refreshes do not queue duplicate tasks.
     */
    private boolean isCloneStale() {
        if (isTaskRunning()) return false;
        return historyChanged || cloneBitmap == null || cloneBitmap.isRecycled();
    }

    /**
     * The staleness check waits until the view is laid out.
     */
    public void scheduleRefresh() {
        ViewLayoutCallbacks.runWhenLaidOut(this, this::rebuildCloneIfStale);
    }

    /**
     * Restores the background, flips, scale, offsets and angle from the clone cookie.
     *
     * <p>If no cookie is present, the current clone state is preserved.</p>
     */
    protected void applyCloneCookie() {
        // With no cookie this does nothing, which is what lets later rebuilds keep the user's
        // changes.
        if (cloneCookie == null) {
            return;
        }

        int textureId = cloneCookie.getTextureId();
        // An id stored in the cookie is used only when it is available. Otherwise a zero colour
        // selects the photo background (id 100001999), and any other colour fills the background
        // with it.
        boolean textureHasBeenChanged = textureId != -1
                && TextureRepository.isAvailable(textureId);
        if (textureHasBeenChanged) {
            setTextureById(textureId);
        } else {
            if (cloneCookie.getBackgroundColor() == 0) {
                setTextureById(100001999);
            } else {
                setBgColor(cloneCookie.getBackgroundColor());
            }
        }

        setBgFlip(cloneCookie.isBgFlipH(), cloneCookie.isBgFlipV());
        setClonedAreaFlip(cloneCookie.isClonedAreaFlipH(), cloneCookie.isClonedAreaFlipV());
        // The scale goes before the offsets, because setCloneScale can shift offsetX/Y through
        // applyZoom and the cookie offsets must win.
        setCloneScale(cloneCookie.getScale());
        setCloneOffsetX(cloneCookie.getOffsetX());
        setCloneOffsetY(cloneCookie.getOffsetY());
        // The frame and pivot are rebuilt before the angle, because setRotateAngle builds the
        // handles from cloneRect.
        updateCloneRect();

        updatePivot();
        setRotateAngle(cloneCookie.getAngle());
    }

    /**
     * Falls back to the background size while there is no clone bitmap. Example: offset (100, 50),
     * a 200x100 bitmap and scale 0.5 give a pivot of (150, 75).
     */
    public void updatePivot() {
        int dw = cloneBitmap == null ? bgWidth : cloneBitmap.getWidth();
        int dh = cloneBitmap == null ? bgHeight : cloneBitmap.getHeight();

        pivotX = offsetX + dw * cloneScale / 2;
        pivotY = offsetY + dh * cloneScale / 2;
    }

    public boolean hasColorSplashPaths() {
        return !colorSplashPaths.isEmpty();
    }

    /**
     * Flips whichever side is selected; the flag is applied when drawing and in renderResult.
     */
    public void flipCloneHorizontal() {
        if (cloneAreaSelected) {
            cloneFlipH = !cloneFlipH;
        } else {
            bgFlipH = !bgFlipH;
        }
        invalidate();
    }

    public void flipCloneVertical() {
        if (cloneAreaSelected) {
            cloneFlipV = !cloneFlipV;
        } else {
            bgFlipV = !bgFlipV;
        }
        invalidate();
    }

    /**
     * True when the clone is selected or any background id is set.
     */
    public boolean isCloneActive() {
        return cloneAreaSelected || textureId != -1;
    }

    public boolean isPathsEmpty() {
        return colorSplashPaths.isEmpty();
    }

    /**
     * Without a texture, the background bitmap is drawn at bgOffset, flipped about its displayed
     * centre and then zoomed; nothing is drawn for a transparent background. With a texture or
     * colour, a photo-sized rect is filled at the content offset, so bgOffset is ignored. A frame
     * marks the background while it is selected.
     */
    @Override
    protected void drawBackground(Canvas canvas) {
        if (originalBitmap == null || originalBitmap.isRecycled() || !ready) {
            return;
        }

        // drawForeground may have left the paint at cloneAlpha.
        borderPaint.setAlpha(255);
        if (!hasBgTexture) {
            if (!transparentBackground) {
                canvas.save();
                canvas.translate(bgOffsetX, bgOffsetY);
                canvas.save();

                float sx = bgFlipH ? -1 : 1;
                float sy = bgFlipV ? -1 : 1;
                // The flip comes before the zoom, so its pivot is the displayed centre in view
                // pixels.
                canvas.scale(sx, sy, displayWidth / 2f, displayHeight / 2f);

                canvas.scale(zoomScale, zoomScale);

                canvas.drawBitmap(originalBitmap, 0, 0, borderPaint);

                if (!cloneAreaSelected) {
                    canvas.drawRect(0, 0, bgWidth, bgHeight, borderPaint);
                }

                canvas.restore();
                canvas.restore();

            }
        } else {
            canvas.save();

            float sx = bgFlipH ? -1 : 1;
            float sy = bgFlipV ? -1 : 1;
            float cx = contentOffsetX + bgWidth * zoomScale / 2f;
            float cy = contentOffsetY + bgHeight * zoomScale / 2f;

            canvas.scale(sx, sy, cx, cy);

            canvas.translate(contentOffsetX, contentOffsetY);
            canvas.scale(zoomScale, zoomScale);
            canvas.drawRect(0, 0, bgWidth, bgHeight, texturePaint);
            if (!cloneAreaSelected) {
                canvas.drawRect(0, 0, bgWidth, bgHeight, borderPaint);
            }

            canvas.restore();
        }
    }

    @Override
    protected void drawShadowMask(Canvas canvas, RectF shadowRect) {
        // Draws the clone stretched to the shadow rect as the shadow's mask.
        if (cloneBitmap == null || cloneBitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(cloneBitmap, new Rect(0, 0, cloneBitmap.getWidth(), cloneBitmap.getHeight()), shadowRect, null);
    }

    @Override
    protected void drawForeground(Canvas canvas) {
        // Draws the clone, then the frame and corners only when the clone is selected, controls
        // are on, the background is not transparent and the frame is not empty.
        if (originalBitmap == null || originalBitmap.isRecycled() || !ready) {
            return;
        }

        borderPaint.setAlpha(cloneAlpha);

        float width = 0;
        if (cloneBitmap != null) {
            width = cloneBitmap.getWidth() * cloneScale;
            float height = cloneBitmap.getHeight() * cloneScale;

            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.save();
            // Rotation and flip pivot on the centre of the scaled clone, so they are applied
            // before the scale, in view pixels.
            canvas.rotate(rotateAngle, width / 2, height / 2);

            float sx = cloneFlipH ? -1 : 1;
            float sy = cloneFlipV ? -1 : 1;
            canvas.scale(sx, sy, width / 2, height / 2);

            canvas.scale(cloneScale, cloneScale);
            canvas.drawBitmap(cloneBitmap, 0, 0, borderPaint);
            canvas.restore();
            canvas.restore();
        }

        if (transparentBackground || !cloneAreaSelected || !drawControls || cloneRect.isEmpty()) return;

        borderPaint.setAlpha(255);
        if (handleBitmap2.isRecycled()) {
            handleBitmap2 = BitmapUtils2.loadHandleBitmap(context.getResources());
        }

        canvas.save();

        // The frame turns about its own centre by the same angle as the clone.
        canvas.rotate(rotateAngle, cloneRect.centerX(), cloneRect.centerY());
        canvas.drawRect(cloneRect, borderPaint);
        PictureBorderRenderer.drawCorners(canvas, cloneRect);

        canvas.restore();
    }

    /**
     * Clamps the source area to the photo. Example: width 1000 and left -20, width 300 give
     * 0..300; left 900, width 300 gives 900..1000.
     */
    protected Rect getClonedAreaBounds() {
        Bitmap bitmap = photo.getBitmap();
        int offsetX = (int) Math.max(0, clonedAreaRect.left);
        int offsetY = (int) Math.max(0, clonedAreaRect.top);
        int areaWidth = (int) Math.min(bitmap.getWidth(), clonedAreaRect.width());
        int areaHeight = (int) Math.min(bitmap.getHeight(), clonedAreaRect.height());
        if (offsetX + areaWidth > bitmap.getWidth()) {
            areaWidth = bitmap.getWidth() - offsetX;
        }
        if (offsetY + areaHeight > bitmap.getHeight()) {
            areaHeight = bitmap.getHeight() - offsetY;
        }

        return new Rect(offsetX, offsetY, offsetX + areaWidth, offsetY + areaHeight);
    }

    /**
     * Composes the result at background pixel size. With a transparent background it returns the
     * view's own clone bitmap. Otherwise the background is drawn first and the clone is placed by
     * converting its view offset to background pixels. Example: offsetX 250, no scroll or margin,
     * zoom 0.5 gives bx = 500.
     */
    public Bitmap renderResult() {
        if (transparentBackground) {
            if (cloneBitmap == null) {
                updateClonedAreaToMatchClone();
            }
            cloneBitmap.setHasAlpha(true);
            return cloneBitmap;
        }

        float bx = toContentX(offsetX) / zoomScale;
        float by = toContentY(offsetY) / zoomScale;

        Bitmap result;
        Canvas c;
        // Repository textures below the user range that are not source ids, and gradients, are
        // rendered as tiles; any other id uses a flipped copy of the loaded background bitmap.
        if (textureId != -1) {
            if (bgTextureBitmap != null
                    && ((!TextureRepository.isSourceId(textureId)
                    && TextureRepository.isBelowUserRange(textureId))
                    || GradientManager.isGradientId(textureId))) {
                result = createTexturedBackground();
                c = new Canvas(result);
            } else {
                Bitmap bmp = originalBitmap;
                float sx = bgFlipH ? -1 : 1;
                float sy = bgFlipV ? -1 : 1;

                Matrix m = new Matrix();
                m.preScale(sx, sy, bmp.getWidth() / 2f, bmp.getHeight() / 2f);

                result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                c = new Canvas(result);
            }
        } else if (bgShader != null || bgColor == 0) {
            result = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            c = new Canvas(result);
            c.save();

            float sx = bgFlipH ? -1 : 1;
            float sy = bgFlipV ? -1 : 1;
            c.scale(sx, sy, result.getWidth() / 2f, result.getHeight() / 2f);

            borderPaint.setAlpha(255);
            c.drawBitmap(photo.getBitmap(), 0, 0, borderPaint);
            c.restore();

        } else {
            result = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            c = new Canvas(result);
            c.drawColor(bgColor);
        }

        // Removes the background pan, so the clone keeps its position relative to the background.
        // Example: a pan of +100 at zoom 0.5 moves bx back by 200.
        if (bgOffsetEnabled) {
            bx -= (bgOffsetX - contentOffsetX) / zoomScale;
            by -= (bgOffsetY - contentOffsetY) / zoomScale;
        }

        // Builds the clone on this thread if no rebuild has produced one yet.
        if (cloneBitmap == null) {
            updateCloneBitmap(false);
        }

        // The shadow is drawn before the clone so it lies underneath.
        ShadowCookie shadowCookie = getActiveShadowCookie();
        if (shadowCookie != null) {
            RectF shadowRect = new RectF(0, 0, cloneBitmap.getWidth(), cloneBitmap.getHeight());
            Matrix m = new Matrix();
            m.postScale(cloneScale / zoomScale, cloneScale / zoomScale);
            m.postTranslate(bx, by);
            m.mapRect(shadowRect);
            renderShadow(c, cloneBitmap, shadowRect, rotateAngle, cloneFlipH, cloneFlipV, shadowCookie);
        }

        // cloneScale / zoomScale converts view scale to background pixels. Example: 0.5 / 0.5
        // keeps the clone at its bitmap size.
        float width = cloneScale / zoomScale * cloneBitmap.getWidth();
        float height = cloneScale / zoomScale * cloneBitmap.getHeight();

        c.translate(bx, by);
        c.save();
        c.rotate(rotateAngle, width / 2, height / 2);

        float sx = cloneFlipH ? -1 : 1;
        float sy = cloneFlipV ? -1 : 1;
        c.scale(sx, sy, width / 2, height / 2);

        c.scale(cloneScale / zoomScale, cloneScale / zoomScale);
        borderPaint.setAlpha(cloneAlpha);

        c.drawBitmap(cloneBitmap, 0, 0, borderPaint);
        c.restore();

        return result;
    }

    /**
     * Copies the photo and keeps only the pixels that the mask covers. The mask is freed here, so
     * the caller must not use it afterwards.
     */
    private Bitmap applyMaskToClone(Bitmap pathsBitmap) {
        Bitmap scaledPhoto = photo.getBitmap();
        Bitmap cloneBitmap = scaledPhoto.copy(Bitmap.Config.ARGB_8888, true);
        cloneBitmap.setHasAlpha(true);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas cloneCanvas = new Canvas(cloneBitmap);

        cloneCanvas.drawBitmap(scaledPhoto, 0, 0, paint);
        // Keep only the pixels covered by the path mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cloneCanvas.drawBitmap(pathsBitmap, 0, 0, paint);

        HackBitmapFactory.free(pathsBitmap);
        return cloneBitmap;
    }

    /**
     * A pixel array is built only when the history contains a segmentation task. The mask matches
     * the photo size, so it lines up pixel for pixel in applyMaskToClone.
     */
    private Bitmap renderPathMask() {
        Bitmap scaledPhoto = photo.getBitmap();

        int[] pixels = SegmentationAlgorithm.containsSegmentationTask(colorSplashPaths) ? BitmapUtils.getPixelArray(photo.getBitmap()) : null;
        Bitmap pathMask = HackBitmapFactory.alloc(scaledPhoto.getWidth(), scaledPhoto.getHeight(), Bitmap.Config.ARGB_8888);

        try {
            MaskRenderer.renderHistoryOverArgb(
                    pixels,
                    scaledPhoto.getWidth(), scaledPhoto.getHeight(),
                    pathMask, colorSplashPaths, clonedAreaRect,
                    false, false, false, false);
        } catch (Throwable e) {
            // A failed render leaves the mask empty.
        }

        return pathMask;
    }

    /**
     * Fills a background-sized bitmap with the texture paint, flipped about its centre.
     */
    private Bitmap createTexturedBackground() {
        Bitmap result = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);

        float sx = bgFlipH ? -1 : 1;
        float sy = bgFlipV ? -1 : 1;
        c.scale(sx, sy, bgWidth / 2f, bgHeight / 2f);
        c.drawRect(0, 0, bgWidth, bgHeight, texturePaint);
        return result;
    }

    /**
     * Frames the clone at its displayed size, enlarged to at least
     * MitaDorRenderTask.defaultBrushSize (B) on the short side with the aspect ratio kept and the
     * centre fixed, then grown outward by the handle inset. Example: a 40x20 clone with a larger B
     * has aspect 2, so the frame becomes B tall and 2B wide.
     */
    private void updateCloneRect() {
        float width = cloneBitmap.getWidth() * cloneScale;
        float height = cloneBitmap.getHeight() * cloneScale;
        RectF displayRect = new RectF(0, 0, width, height);
        displayRect.offset(offsetX, offsetY);

        float rectWidth = width;
        float rectHeight = height;

        if (width < MitaDorRenderTask.defaultBrushSize
                || height < MitaDorRenderTask.defaultBrushSize) {
            float aspectRatio = width / height;

            if (aspectRatio <= 1f) {
                rectWidth = MitaDorRenderTask.defaultBrushSize;
                rectHeight = MitaDorRenderTask.defaultBrushSize / aspectRatio;
            } else {
                rectHeight = MitaDorRenderTask.defaultBrushSize;
                rectWidth = MitaDorRenderTask.defaultBrushSize * aspectRatio;
            }
        }

        cloneRect.set(
                displayRect.centerX() - rectWidth / 2f,
                displayRect.centerY() - rectHeight / 2f,
                displayRect.centerX() + rectWidth / 2f,
                displayRect.centerY() + rectHeight / 2f
        );

        cloneRect.inset(handleInset, handleInset);

    }

    /**
     * Cancels with interruption and forgets the task, so isTaskRunning becomes false.
     */
    private void cancelTask() {
        if (cloneTask != null) {
            cloneTask.cancel(true);
            cloneTask = null;
        }
    }

    /**
     * Frees the clone and texture bitmaps; the background bitmap is left.
     */
    public void releaseBitmaps() {
        if (cloneBitmap != null) {
            HackBitmapFactory.free(cloneBitmap);
            cloneBitmap = null;
        }

        if (bgTextureBitmap != null) {
            HackBitmapFactory.free(bgTextureBitmap);
            bgTextureBitmap = null;
        }
    }

    /**
     * Does nothing for an unchanged id, except custom gradients, which are rebuilt every time.
     * Repository or custom ids with a picture path are decoded; those without a path become a
     * tiled texture at screen size; gradients are built at photo size. Any other id, including -1,
     * falls back to the colour stored in the settings.
     */
    public void setTextureById(int resId) {
        if (resId != textureId || GradientManager.isCustomGradientId(resId)) {
            textureId = resId;

            if (resId != -1 && (TextureRepository.isBelowUserRange(resId)
                    || TextureRepository.isCustomId(resId))) {
                Point size = ResourceUtils.getScreenSize(context);
                PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(resId);

                if (photoPath != null) {
                    int orientation = OrientationUtils.getRotationDegrees(photoPath);
                    int pictureSize = Math.min(size.x, size.y);
                    // Decodes at the screen's short side, raised to the photo width for a
                    // quarter-turned picture over an unrotated photo. Example: screen 1080 and
                    // photo width 2000 give 2000.
                    if (!photo.isRotated() && (orientation == 90 || orientation == 270)) {
                        int photoSize = photo.getBitmap().getWidth();
                        if (pictureSize < photoSize) {
                            pictureSize = photoSize;
                        }
                    }
                    loadBgFromPath(photoPath, pictureSize, textureId);
                } else {
                    bgOffsetEnabled = false;
                    setBgTexture(TextureRepository.getInstance().getTexture(resId) != null ?
                            TextureRepository.getInstance().getBitmap(resId, size.x, size.y) : null);
                }
            } else if (GradientManager.isGradientId(resId)) {
                bgOffsetEnabled = false;
                setBgTexture(GradientManager.getInstance().getGradientTexture(resId) != null ?
                        GradientManager.getInstance().getGradientBitmap(resId, photo.getBitmap().getWidth(), photo.getBitmap().getHeight(), null) : null);
            } else {
                bgOffsetEnabled = false;
                setBgTexture(null);
                setBgColor(PSApplication.getInstance().getSettings().getInt("COLLAGE_BELNEBEX_BACKGROUND_COLOR"));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Also resets the clone scale to the new zoom through pivotByCross.
     */
    public void setScale(float scale) {
        applyScale(scale, true);
    }

    public void setCloneAlpha(int cloneAlpha) {
        this.cloneAlpha = cloneAlpha;
        invalidate();
    }

    public float getCloneScale() {
        return cloneScale;
    }

    /**
     * Fit scale of the photo in the measured view.
     */
    private float getBaseScale() {
        return computeScaleFor(photo.getBitmap().getWidth(), photo.getBitmap().getHeight());
    }

    /**
     * Takes the CENTER fit matrix and returns sqrt(scaleX² + skewY²). With no rotation the skew is
     * 0, so this is the fit scale. Example: 2000x1000 into 1000x1000 gives 0.5.
     */
    private float computeScaleFor(int width, int height) {
        RectF bounds = new RectF(0, 0, width, height);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);

        float[] values = new float[9];
        Matrix m = new Matrix();
        m.setRectToRect(bounds, viewRect, Matrix.ScaleToFit.CENTER);
        m.getValues(values);
        return (float) Math.sqrt((float) Math.pow(values[0], 2) + (float) Math.pow(values[3], 2));
    }

    /**
     * Places the clone over its source area on screen. An area smaller than B is grown around its
     * centre with the aspect ratio kept, and the growth is recorded so the smaller clone sits
     * centred inside the larger frame. Photo pixels map to view pixels by the base scale plus the
     * centring indent. Example: area left 100 at scale 0.5 with indent 0 gives a frame left of 50.
     */
    protected void placeClonedAreaFromRect(Rect area) {
        float extraX = 0;
        float extraY = 0;
        if (area.width() < MitaDorRenderTask.defaultBrushSize || area.height() < MitaDorRenderTask.defaultBrushSize) {
            float aspectRatio = (float) area.width() / area.height();
            float width;
            float height;

            if (aspectRatio <= 1f) {
                width = MitaDorRenderTask.defaultBrushSize;
                height = MitaDorRenderTask.defaultBrushSize / aspectRatio;
            } else {
                height = MitaDorRenderTask.defaultBrushSize;
                width = MitaDorRenderTask.defaultBrushSize * aspectRatio;
            }
            extraX = (width - area.width()) / 2f;
            extraY = (height - area.height()) / 2f;

            area.set((int) (area.centerX() - width / 2), (int) (area.centerY() - height / 2),
                    (int) (area.centerX() + width / 2), (int) (area.centerY() + height / 2));
        }

        PointF indent = getIndent();
        float scale = getBaseScale();

        cloneRect.left = area.left * scale;
        cloneRect.top = area.top * scale;
        cloneRect.right = area.right * scale;
        cloneRect.bottom = area.bottom * scale;
        cloneRect.offset(indent.x, indent.y);

        offsetX = cloneRect.left + extraX * scale;
        offsetY = cloneRect.top + extraY * scale;
        dragStartX = offsetX;
        dragStartY = offsetY;

        cloneRect.inset(handleInset, handleInset);
    }

    /**
     * Rebuilds the rotated polygon and the handle boxes. Points 0–1 and 4–5 are the move corners,
     * and points 2–3 and 6–7 are the rotate corners. Each box extends the handle bitmap's height
     * on every side of its corner.
     */
    public void setRotateAngle(float angle) {
        rotateAngle = angle;

        RectF tempRect = new RectF(cloneRect);
        cloneTransform.setFromRect(tempRect);
        cloneTransform.setPivot(cloneRect.centerX(), cloneRect.centerY());
        cloneTransform.rotate(rotateAngle);

        int halfWidth = handleBitmap2.getHeight();
        moveHandleRectA.set(cloneTransform.getPoints()[0] - halfWidth, cloneTransform.getPoints()[1] - halfWidth,
                cloneTransform.getPoints()[0] + halfWidth, cloneTransform.getPoints()[1] + halfWidth);
        rotateHandleRectA.set(cloneTransform.getPoints()[2] - halfWidth, cloneTransform.getPoints()[3] - halfWidth,
                cloneTransform.getPoints()[2] + halfWidth, cloneTransform.getPoints()[3] + halfWidth);
        rotateHandleRectB.set(cloneTransform.getPoints()[6] - halfWidth, cloneTransform.getPoints()[7] - halfWidth,
                cloneTransform.getPoints()[6] + halfWidth, cloneTransform.getPoints()[7] + halfWidth);
        moveHandleRectB.set(cloneTransform.getPoints()[4] - halfWidth, cloneTransform.getPoints()[5] - halfWidth,
                cloneTransform.getPoints()[4] + halfWidth, cloneTransform.getPoints()[5] + halfWidth);
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getCloneAlpha() {
        return cloneAlpha;
    }

    public void setOnSelectionChangedListener(SelectionChangedListener listener) {
        selectionListener = listener;
    }

    @Override
    public void invalidate() {
        // Callable from the rebuild worker: off the main thread it posts instead of invalidating
        // directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public boolean onRotate(RotationDetector detector) {
        rotateAngle -= detector.getAngleDelta();
        setRotateAngle(rotateAngle);
        updatePivot();
        invalidate();
        return true;
    }

    @Override
    protected RectF getShadowBounds(int index) {
        RectF result = new RectF(cloneRect);
        result.inset(-handleInset, -handleInset);
        return result;
    }

    @Override
    protected float getShadowRotation(int index) {
        return rotateAngle;
    }

    @Override
    protected boolean isShadowActive(int index) {
        // Every shadow index is treated as active.
        return true;
    }

    public void setDrawControls(boolean drawControls) {
        this.drawControls = drawControls;
        invalidate();
    }

    /**
     * Redraws only when a flip is set; clearing both flags waits for the next invalidate.
     */
    public void setBgFlip(boolean flipHorizontal, boolean flipVertical) {
        this.bgFlipH = flipHorizontal;
        this.bgFlipV = flipVertical;
        if (flipHorizontal || flipVertical) {
            invalidate();
        }
    }

    public void setClonedAreaFlip(boolean flipHorizontal, boolean flipVertical) {
        this.cloneFlipH = flipHorizontal;
        this.cloneFlipV = flipVertical;
        if (flipHorizontal || flipVertical) {
            invalidate();
        }
    }

    /**
     * Saves the clone position in background pixels, normalised by the background size. Example:
     * offsetX 250 at zoom 0.5 with no pan gives x = 500, and 500 / 2000 = 0.25. The history must
     * not be empty, because lastElement throws on an empty Vector.
     */
    public CloneCookie getCookie() {
        float screenOffsetX = bgOffsetX;
        float screenOffsetY = bgOffsetY;

        float bgContentOffsetX = toContentX(offsetX);
        float bgContentOffsetY = toContentY(offsetY);

        float x = bgContentOffsetX / zoomScale;
        float y = bgContentOffsetY / zoomScale;

        if (bgOffsetEnabled) {
            x -= (screenOffsetX - contentOffsetX) / zoomScale;
            y -= (screenOffsetY - contentOffsetY) / zoomScale;
        }

        float scale = cloneScale / zoomScale;

        CloneCookie cookie = new CloneCookie(colorSplashPaths);
        cookie.setAngle(rotateAngle);
        cookie.setOffsetX(x / bgWidth);
        cookie.setOffsetY(y / bgHeight);
        cookie.setAlpha(cloneAlpha);

        if (!transparentBackground) {
            // Picture-backed textures also store the photo size, the background size and the
            // rotation, so they can be restored at another resolution.
            if (textureId != -1 && textureId != 100001999) {
                if (TextureRepository.isBelowUserRange(textureId)
                        || GradientManager.isGradientId(textureId)) {
                    cookie.setTextureId(textureId);
                    if (TextureRepository.isBelowUserRange(textureId)) {
                        cookie.setOriginalSmallSize(originalWidth, originalHeight);
                        cookie.setBackgroundSmallSize(bgWidth, bgHeight);
                        cookie.setBackgroundRotated(bgRotated);
                    }
                } else {
                    cookie.setTextureId(textureId);
                    cookie.setOriginalSmallSize(originalWidth, originalHeight);
                    cookie.setBackgroundSmallSize(bgWidth, bgHeight);
                    cookie.setBackgroundRotated(bgRotated);
                }
            } else {
                // With the photo background (id 100001999) no colour is stored, so
                // applyCloneCookie reads 0 and restores that id.
                if (textureId != 100001999) {
                    cookie.setBackgroundColor(bgColor);
                }
            }
        } else {
            cookie.setTransparentBackground(true);
        }

        cookie.setScale(scale);
        cookie.setBgFlipH(bgFlipH);
        cookie.setBgFlipV(bgFlipV);
        cookie.setClonedAreaFlipH(cloneFlipH);
        cookie.setClonedAreaFlipV(cloneFlipV);

        cookie.setAreaRect(new SerializableRectF(clonedAreaRect.left / bgWidth, clonedAreaRect.top / bgHeight,
                clonedAreaRect.right / bgWidth, clonedAreaRect.bottom / bgHeight));
        cookie.setFilePath(colorSplashPaths.lastElement().file());

        cookie.setShadowCookie(getActiveShadowCookie());
        cookie.setMinAreaSizeRatio((float) MitaDorRenderTask.defaultBrushSize  / bgWidth);

        return cookie;
    }

    /**
     * Reverses getCookie without the pan. Example: 0.25 × 2000 × 0.5 = 250 in content coordinates,
     * then shifted by margin and scroll.
     */
    public void setCloneOffsetX(float x) {
        float contentX = x * bgWidth * zoomScale;
        float screenX = toScreenX(contentX);
        dragStartX = screenX;
        offsetX = screenX;
    }

    public void setCloneOffsetY(float y) {
        float contentY = y * bgHeight * zoomScale;
        float screenY = toScreenY(contentY);
        dragStartY = screenY;
        offsetY = screenY;
    }

    /**
     * The cookie scale is in background pixels. cloneScale is set before applyZoom, so applyZoom
     * sees no size change and only rebuilds the frame and pivot, or is skipped when out of range
     * or when there is no bitmap.
     */
    public void setCloneScale(float scale) {
        cloneScale = scale * zoomScale;
        baseCloneScale = cloneScale;
        if (scaleListener != null) {
            scaleListener.applyZoom(cloneScale);
        }

        setRotateAngle(rotateAngle);
        updateHandlePosition();
    }

    /**
     * Content and screen coordinates differ by the scroll and the centring margin; these four
     * helpers are exact inverses.
     */
    private float toScreenX(float contentX) {
        return contentX - scrollX + contentOffsetX;
    }

    private float toScreenY(float contentY) {
        return contentY - scrollY + contentOffsetY;
    }

    private float toContentX(float screenX) {
        return screenX + scrollX - contentOffsetX;
    }

    private float toContentY(float screenY) {
        return screenY + scrollY - contentOffsetY;
    }

    /**
     * Skipped when a colour or texture fills the background. The scroll is kept at the same
     * relative spot and the margins re-centre the smaller axis. Example: a 2000 wide background at
     * zoom 0.4 in a 1000 wide view scales to 800, which gives a margin of 100.
     */
    public void applyScale(float newZoom, boolean pivotByCross) {
        if (hasBgTexture) return;
        float normX = 0, normY = 0;

        if (scaledBgWidth != 0 && scaledBgHeight != 0) {
            normX = (scrollX + bgWidth / 2f) / scaledBgWidth;
            normY = (scrollY + bgHeight / 2f) / scaledBgHeight;
        }

        zoomScale = newZoom;

        scaledBgWidth = (int) (bgWidth * zoomScale);
        scaledBgHeight = (int) (bgHeight * zoomScale);

        if (normX != 0 && normY != 0) {
            scrollX = (int) (scaledBgWidth * normX) - bgWidth / 2;
            scrollY = (int) (scaledBgHeight * normY) - bgHeight / 2;
        }

        if (scaledBgWidth < viewWidth) {
            contentOffsetX = (viewWidth - scaledBgWidth) / 2;
        } else {
            contentOffsetX = 0;
        }

        if (scaledBgHeight < viewHeight) {
            contentOffsetY = (viewHeight - scaledBgHeight) / 2;
        } else {
            contentOffsetY = 0;
        }

        clampScroll();

        if (pivotByCross && scaleListener != null) {
            // Matches the clone scale to the background zoom and makes it the base for the next
            // handle gesture.
            scaleListener.applyZoom(zoomScale);
            baseCloneScale = cloneScale;
        }
    }

    private void addLayoutListener() {
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    /**
     * Keeps part of the background in view. It can go left until a quarter of the view width
     * remains covered, and right by at most a quarter of the background width past the content
     * origin. Example: view 1000, display 1500 and margin 0 allow -750 to +500 for a 2000 wide
     * background.
     */
    private void clampBgOffset() {
        if (bgOffsetX < -displayWidth + getWidth() * 0.75f - contentOffsetX) {
            bgOffsetX = -displayWidth + getWidth() * 0.75f - contentOffsetX;
        } else if (bgOffsetX > contentOffsetX + bgWidth * 0.25f) {
            bgOffsetX = contentOffsetX + bgWidth * 0.25f;
        }
        if (bgOffsetY < -displayHeight + getHeight() * 0.75f - contentOffsetY){
            bgOffsetY = -displayHeight + getHeight() * 0.75f - contentOffsetY;
        } else if (bgOffsetY > contentOffsetY + bgHeight * 0.25f) {
            bgOffsetY = contentOffsetY + bgHeight * 0.25f;
        }
    }

    /**
     * Scales the clone about its centre. applyZoom accepts scales strictly between 0.1 and 8, and
     * only when a clone bitmap exists. Example: a 200 wide bitmap going from scale 1.0 to 1.5
     * grows from 200 to 300, so offsetX drops by 50.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean applyZoom(float newScale) {
            if (newScale > 0.1F && newScale < 8.0F && cloneBitmap != null) {
                float prevWidth = cloneBitmap.getWidth() * cloneScale;
                float prevHeight = cloneBitmap.getHeight() * cloneScale;

                cloneScale = newScale;

                float currentWidth = cloneBitmap.getWidth() * cloneScale;
                float currentHeight = cloneBitmap.getHeight() * cloneScale;
                dragStartX = offsetX + (prevWidth - currentWidth) / 2;
                offsetX = dragStartX;
                dragStartY = offsetY + (prevHeight - currentHeight) / 2;
                offsetY = dragStartY;
                updateCloneRect();

                updatePivot();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the current scale by the detector's step factor and always consumes the
            // gesture, even when the new scale is rejected.
            float scale = cloneScale * detector.getScaleFactor();
            if (applyZoom(scale)) {
                invalidate();
            }

            return true;
        }
    }
}
