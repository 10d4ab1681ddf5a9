/*
 * A view for a clone-over-background edit. It draws a background that is one of three things: a
 * zoomable, pannable area of a source bitmap, a tiled texture shader, or a solid colour. On top of
 * it sits a clone bitmap, cut out of the photo by a mask rendered from the path history, which the
 * user moves, resizes and rotates with a framed set of handles. Clone rebuilds run on a shared
 * single-thread executor through refreshCloneAsync and prepareClone, which apply and then drop any
 * pending cookies. Touches are mapped into background coordinates with the inverse of the matrix
 * used for drawing. getCookies saves the state in normalised form, and renderResult redraws it at
 * image resolution; initSource must run, after layout, before anything draws.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.MaskRenderer;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.SolteRiaAlgorithm;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.GradientTexture;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.PointVector;
import com.ixlevia.telmelix.data.PolygonShape;
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.DisplayUtils;
import com.ixlevia.telmelix.utils.GradientTextureStore;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;
import com.ixlevia.telmelix.utils.RotationDetector;
import com.ixlevia.telmelix.utils.SerializableRectF;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;

import listeners.TrimAreaListener;

import collections.SegmentationAlgorithm;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import editor.EditorCallback;

public class SolteRiaView extends ShadowsContainer implements RotationDetector.RotationListener {
    /**
     * Negative stroke inset: insetting cloneRect by it grows the frame outward, and
     * getShadowBounds insets by the opposite sign to get back the clone's own bounds.
     */
    private static final float handleInset = -AppCore.getAppContext().getResources().getDimension(R.dimen.action_handle_stroke_inset);

    /**
     * Chosen on ACTION_DOWN from which handle box was hit; they decide whether ACTION_MOVE
     * resizes, rotates or moves the clone.
     */
    private boolean resizing;
    private boolean rotating;
    private boolean multiTouch;
    /**
     * Guards the one-time first-layout step in refreshViewIfNeeded.
     */
    private boolean laidOut;
    /**
     * Set only by onViewReady; both draw passes return early until it is true.
     */
    private boolean ready;

    private EditableImage photo;
    private EditorCallback host;

    private RotationDetector rotateDetector;
    private ScaleListener scaleListener;
    private ScaleGestureDetector scaleDetector;

    /**
     * Zoom of the background area; dividing fitWidth and fitHeight by it gives the size of the
     * visible sourceRect, and pinching keeps it between fitScale and 8.
     */
    private float zoom = 1;
    /**
     * Scale that fits the photo into the measured view, as computed by computeFitScale; cookie
     * scales are stored relative to it.
     */
    private float fitScale = 1;
    private float startRotation;
    private float fitWidth;
    private float fitHeight;
    private float areaStartX;
    private float areaStartY;


    private Bitmap cloneBitmap;
    private Bitmap bgTextureBitmap;
    private Bitmap sourceBitmap;
    /**
     * Size of the current background source bitmap, or of the photo while a texture is set; -1
     * until a bitmap has been assigned.
     */
    private int baseWidth = -1;
    private int baseHeight = -1;
    private boolean rotated90;
    private boolean hasBgTexture;

    /**
     * Scale of the clone bitmap in view space; lastCloneScale holds the value at the end of the
     * last gesture and is the base that applyScaleGesture multiplies.
     */
    private float cloneScale = 1;
    private float rotation;

    private float lastCloneScale = 1;
    /**
     * Top-left of the unrotated clone in view coordinates; lastOffsetX and lastOffsetY hold the
     * committed values that a move drag adds its delta to.
     */
    private float offsetX;
    private float offsetY;

    private float lastOffsetX;
    private float lastOffsetY;

    /**
     * Touch-down point of the current clone gesture, used as the start vector for rotating and
     * resizing.
     */
    private float gestureX;
    private float gestureY;

    /**
     * Clone centre in view coordinates, refreshed by updateCenter and used as the pivot for rotate
     * and resize gestures.
     */
    private float centerX;
    private float centerY;

    /**
     * Mirror flags that apply only to the background, both on screen and in the rendered result;
     * moveArea reverses drag direction under them.
     */
    private boolean flipHorizontal2;
    private boolean flipVertical2;

    /**
     * State of the background pan and pinch gesture: the last primary and second pointer
     * positions, updated on every move so that pinch scale is incremental.
     */
    private boolean pinching;
    private float downX;

    private float downY;
    private float secondX;
    private float secondY;

    private boolean hidden;
    private boolean drawControls = true;

    private int cloneAlpha = 255;
    /**
     * Background texture id; -1 means colour mode with bgColor, and 100001999 is handled specially
     * in loadTextureBitmap and getCookies.
     */
    private int textureId = 100001999;
    private int bgColor;
    private boolean touchingArea;

    private String pixabayTag;

    private Shader bgShader;

    /**
     * Static, so clone builds from every instance of this view run one at a time on the same
     * worker thread.
     */
    private static final ExecutorService cloneExecutor = Executors.newSingleThreadExecutor();

    private Future<?> loadTask;

    /**
     * Mask history that renderPaths draws into the clone mask; setUndoHistory replaces its
     * contents rather than the reference.
     */
    private final Vector<ColorSplashPath> paths = new Vector<>();
    /**
     * Pending saved state; prepareClone applies it after the clone is built and then clears it, so
     * it takes effect once.
     */
    private SolteRiaCookies cookies;

    /**
     * Handle image whose height sets the half-size of each square hit box in setRotateAngle.
     */
    private Bitmap handleBitmap3;
    private final RectF resizeHandleStart = new RectF();
    private final RectF rotateHandleTop = new RectF();
    private final RectF rotateHandleBottom = new RectF();
    private final RectF resizeHandleEnd = new RectF();

    /**
     * cloneRect rotated by the current angle; used for hit testing the frame itself and as the
     * source of the four corner points for the handle boxes.
     */
    private final PolygonShape transformHelper = new PolygonShape();

    /**
     * Shared by frame strokes and bitmap draws; its alpha is reset before each use because
     * drawForeground switches it between cloneAlpha and opaque.
     */
    private final Paint paint = new Paint();
    private final Paint bgPaint = new Paint();

    /**
     * Base bitmap bounds fitted and centred into the view by updateDrawBounds; offsets and cookie
     * values are expressed relative to it.
     */
    private final RectF backgroundRect = new RectF();

    // Visible area of the background bitmap
    private final Rect sourceRect = new Rect();

    // Control rects
    private final RectF viewRect = new RectF();
    /**
     * Bounds of the mask content in photo pixels, taken from native bounds detection or the whole
     * photo; it is the clone's reference position.
     */
    private final RectF clonedArea = new RectF();
    /**
     * Unrotated on-screen frame of the clone, grown by the handle inset; rotation is applied only
     * when drawing and through transformHelper.
     */
    private final RectF cloneRect = new RectF();

    /**
     * Fits backgroundRect into the view; onDraw concatenates it, and onTouchEvent maps events
     * through its inverse so both use the same coordinates.
     */
    private final Matrix touchMatrix = new Matrix();
    private final Matrix inverseTouchMatrix = new Matrix();
    private TrimAreaListener trimAreaListener;
    private int viewWidth;
    private int viewHeight;

    private boolean enabled;
    /**
     * Set by setUndoHistory when the history really changes, forcing the next refreshViewIfNeeded
     * to rebuild the clone.
     */
    private boolean needsRefresh;

    public SolteRiaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SolteRiaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Whether to centre the clone is decided before the old clone is freed: centre if there was no
     * clone or the cookies carry an empty background area. The old clone is freed and nulled on
     * the calling thread, so drawForeground skips the clone until the worker assigns a new one.
     */
    private void refreshCloneAsync() {
        if (trimAreaListener != null) {
            trimAreaListener.onCloneStart();
        }
        boolean useFullBgArea = cloneBitmap == null || (cookies != null && cookies.getBackgroundSrcRect().isEmpty());
        HackBitmapFactory.free(cloneBitmap);
        cloneBitmap = null;

        loadTask = cloneExecutor.submit(() -> {
            prepareClone(useFullBgArea);
        });
    }

    /**
     * An empty area yields a blank square of emptyBitmapSize instead, so callers always get a
     * bitmap with non-zero size to scale and centre.
     */
    private Bitmap cropToArea(@NonNull Bitmap src, @NonNull Rect area) {
        Bitmap result;
        if (!area.isEmpty()) {
            result = Bitmap.createBitmap(src, area.left, area.top, area.width(), area.height());
        } else {
            int size = SolteRiaAlgorithm.emptyBitmapSize;
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        return result;
    }

    /**
     * Recomputed on every layout change because both the view size and backgroundRect can change;
     * the inverse must be kept in step for touch mapping.
     */
    private void updateTouchMatrix() {
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        RectF src = new RectF(backgroundRect);
        touchMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        touchMatrix.invert(inverseTouchMatrix);
    }

    /**
     * Resizes the visible area for the current zoom and centres it on the given source point. For
     * example, fitWidth 1000 at zoom 2 gives a 500-wide area with viewRect.left 250; moveArea(0,
     * 0) then only clamps it into the bitmap.
     */
    private void centerAreaAt(int x, int y) {
        viewRect.left = (fitWidth - fitWidth / zoom) / 2f;
        viewRect.top = (fitHeight - fitHeight / zoom) / 2f;
        viewRect.right = viewRect.left + fitWidth / zoom;
        viewRect.bottom = viewRect.top + fitHeight / zoom;

        int w = (int) viewRect.width();
        int h = (int) viewRect.height();
        sourceRect.left = x - w / 2;
        sourceRect.top = y - h / 2;
        sourceRect.right = sourceRect.left + w;
        sourceRect.bottom = sourceRect.top + h;
        moveArea(0, 0);
    }

    /**
     * Frame is built around the centre of the scaled clone at its offset. If either side is below
     * emptyBitmapSize, the shorter side is raised to that minimum at the same aspect ratio: with a
     * minimum of 100, a 40x80 clone has ratio 0.5 and gets a 100x200 frame.
     */
    private void updateCloneRect() {
        float width = cloneBitmap.getWidth() * cloneScale;
        float height = cloneBitmap.getHeight() * cloneScale;
        RectF rect = new RectF(0, 0, width, height);
        rect.offset(offsetX, offsetY);

        // Prevent too small view
        float minSize = SolteRiaAlgorithm.emptyBitmapSize;
        if (width < minSize || height < minSize) {
            float ratio = width / height;
            if (ratio <= 1) {
                width = minSize;
                height = width / ratio;
            } else {
                height = minSize;
                width = height * ratio;
            }
        }

        float halfWidth = width / 2;
        float halfHeight = height / 2;
        cloneRect.set(rect.centerX() - halfWidth,
                rect.centerY() - halfHeight,
                rect.centerX() + halfWidth,
                rect.centerY() + halfHeight);
        cloneRect.inset(handleInset, handleInset);
    }

    /**
     * Restores saved state on the worker thread after a clone exists. A stored texture wins if the
     * repository still has it; otherwise an explicit colour or transparency is used, and failing
     * both, texture 100001999. Offsets are set after the scale, and cloneRect is rebuilt only once
     * both are known, because the offset setters do not touch the rect. The centre is updated
     * before setRotateAngle so the handles follow the restored frame.
     */
    private void applyCookies() {
        if (cookies != null) {
            int textureId = cookies.getTextureId();
            setPixabayTag(cookies.getPixabaySearchQuery());

            if (textureId != -1 && TextureRepository.isAvailable(textureId)) {
                setTextureId(textureId);
            } else {
                if (cookies.isTransparentBackground() || cookies.getBackgroundColor() != Color.TRANSPARENT) {
                    setBgColor(cookies.getBackgroundColor());
                } else {
                    setTextureId(100001999);
                }
            }

            setBackgroundFlipHorizontal(cookies.isBgFlipH());
            setBackgroundFlipVertical(cookies.isBgFlipV());

            setCloneScale(cookies.getScale());
            setCloneOffsetX(cookies.getOffsetX());
            setCloneOffsetY(cookies.getOffsetY());
            updateCloneRect();

            updateCenter();
            setRotateAngle(cookies.getAngle());
            invalidate();
        }
    }

    /**
     * Draws the photo, then the mask with DST_IN, so photo pixels survive only where the mask has
     * alpha. The mask bitmap is freed here, so callers must not use it afterwards.
     */
    private Bitmap applyAlphaMask(Bitmap mask) {
        Bitmap currentBitmap = getBitmap();
        Bitmap target = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Canvas cloneCanvas = new Canvas(target);
        // Draw source bitmap in Canvas
        cloneCanvas.drawBitmap(getBitmap(), 0, 0, paint);

        // Draw mask in Canvas
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cloneCanvas.drawBitmap(mask, 0, 0, paint);
        HackBitmapFactory.free(mask);
        return target;
    }

    private float computeFitScale() {
        return computeScale(getBitmap().getWidth(), getBitmap().getHeight());
    }

    /**
     * Builds a centre-fit matrix from a w by h rect into the view and returns the length of its
     * first column. Without rotation the skew entry is 0, so this is just the fit scale: 2000x1000
     * into a 1000x1000 view gives 0.5.
     */
    private float computeScale(int w, int h) {
        RectF src = new RectF(0, 0, w, h);
        RectF dst = new RectF(0,0, viewWidth, viewHeight);

        Matrix matrix = new Matrix();
        float[] values = new float[9];
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.getValues(values);

        return (float) Math.sqrt((float) Math.pow(values[0], 2) + (float) Math.pow(values[3], 2));
    }

    /**
     * Puts the clone back at fit scale; scaleBy rebuilds the frame and centre, and setRotateAngle
     * recomputes the handle boxes for the new frame.
     */
    public void resetScale() {
        float scale = computeFitScale();
        lastCloneScale = cloneScale = scale;
        if (scaleListener != null) {
            scaleListener.scaleBy(scale);
        }
        setRotateAngle(rotation);
        updateHandlePosition();
    }

    /**
     * Returns true only when a build was still running and was interrupted, which
     * refreshViewIfNeeded treats as a reason to rebuild.
     */
    private boolean cancelLoading() {
        if (loadTask != null && !loadTask.isDone()) {
            loadTask.cancel(true);
            return true;
        }
        return false;
    }

    /**
     * Halves the drag delta and reverses it on mirrored axes, so the mirrored background tracks
     * the finger. Integer division means a 10 px drag shifts the area by 5 and a 1 px drag by 0.
     * The result is clamped into the bitmap.
     */
    private void moveArea(int offsetX, int offsetY) {
        offsetX = (flipHorizontal2 ? -1 : 1) * offsetX / 2;
        offsetY = (flipVertical2 ? -1 : 1) * offsetY / 2;
        sourceRect.offset(offsetX, offsetY);
        clampArea();
    }

    /**
     * Converts between view coordinates and coordinates relative to backgroundRect's top-left,
     * which is what cookies and renderResult store.
     */
    private float toViewX(float x) {
        return x + backgroundRect.left;
    }

    private float toViewY(float y) {
        return y + backgroundRect.top;
    }

    private float toLocalX(float x) {
        return x - backgroundRect.left;
    }

    private float toLocalY(float y) {
        return y - backgroundRect.top;
    }

    /**
     * Reads the photo pixels only when the history holds a segmentation task, then renders the
     * history into a new photo-sized mask bitmap. Any rendering error is swallowed, leaving
     * whatever the allocator returned as the mask.
     */
    private Bitmap renderPaths() {
        Bitmap currentBitmap = getBitmap();
        int w = currentBitmap.getWidth();
        int h = currentBitmap.getHeight();

        int[] argbBuffer = null;
        boolean useSegmentation = SegmentationAlgorithm.containsSegmentationTask(paths);
        if (useSegmentation) argbBuffer = BitmapUtils.getPixelArray(getBitmap());

        Bitmap src = HackBitmapFactory.alloc(w, h, Bitmap.Config.ARGB_8888);
        try {
            MaskRenderer.renderHistoryOverArgb(argbBuffer, w, h, src, paths,
                    null,
                    false,
                    false,
                    false,
                    false);
        } catch (Throwable ignored) { }
        return src;
    }

    /**
     * Draws the visible sourceRect of the background stretched over a photo-sized bitmap, mirrored
     * around its centre to match the on-screen flips.
     */
    private Bitmap renderSourceBitmap() {
        Bitmap currentBitmap = getBitmap();
        Bitmap target = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas cloneCanvas = new Canvas(target);

        // Scale to match flip
        cloneCanvas.scale(flipHorizontal2? -1 : 1, flipVertical2? -1 : 1, target.getWidth() / 2f, target.getHeight() / 2f);

        RectF dstRect = new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());

        paint.setAlpha(255);
        cloneCanvas.drawBitmap(sourceBitmap, sourceRect, dstRect, paint);
        return target;
    }

    /**
     * Needs a shader on bgPaint. Its local matrix is reset so the texture tiles at its own pixel
     * scale in the photo-sized output, and the saved view-space matrix is restored afterwards so
     * on-screen drawing is unchanged.
     */
    private Bitmap renderShader() {
        Bitmap currentBitmap = getBitmap();
        Bitmap target = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Matrix bitmapMatrix = new Matrix();
        Shader bgShader = bgPaint.getShader();
        bgShader.getLocalMatrix(bitmapMatrix);
        bgShader.setLocalMatrix(new Matrix());

        Canvas cloneCanvas = new Canvas(target);
        // Scale to match flip
        cloneCanvas.scale(flipHorizontal2? -1 : 1, flipVertical2? -1 : 1, currentBitmap.getWidth() / 2f, currentBitmap.getHeight() / 2f);

        // Draw background
        cloneCanvas.drawPaint(bgPaint);
        bgShader.setLocalMatrix(bitmapMatrix);
        return target;
    }


    /**
     * Shifts the area back inside the base bitmap while keeping its size. If the area is larger
     * than the base, the right and bottom checks run last and win: width 120 on base 100 with left
     * -5 first becomes 0..120, then -20..100.
     */
    private void clampArea() {
        int w = sourceRect.width();
        int h = sourceRect.height();

        if (sourceRect.left < 0) {
            sourceRect.left = 0;
            sourceRect.right = w;
        }
        if (sourceRect.top < 0) {
            sourceRect.top = 0;
            sourceRect.bottom = h;
        }
        if (sourceRect.right > baseWidth) {
            sourceRect.right = baseWidth;
            sourceRect.left = baseWidth - w;
        }
        if (sourceRect.bottom > baseHeight) {
            sourceRect.bottom = baseHeight;
            sourceRect.top = baseHeight - h;
        }
    }

    /**
     * Maps the top-left of a photo-pixel rect to the view, assuming the photo is fit-scaled and
     * centred with letterbox margins; isTransformed compares offsets with this point.
     */
    private PointF computeRectOrigin(Rect rect) {
        float scale = computeFitScale();
        int w = (int) (getBitmap().getWidth() * scale);
        int h = (int) (getBitmap().getHeight() * scale);
        int wi = w < viewWidth? (viewWidth - w) / 2 : 0;
        int hi = h < viewHeight? (viewHeight - h) / 2 : 0;
        return new PointF(wi + rect.left * scale, hi + rect.top * scale);
    }

    /**
     * The session photo must exist before layout because initSource and every render read its
     * bitmap. Source setup is deferred until the view is laid out, so measured sizes are valid;
     * layout changes only refresh the touch matrix.
     */
    private void init() {
        photo = PhotoHolderManager.getSession();

        if (getContext() instanceof EditorCallback) {
            host = (EditorCallback) getContext();
        }

        int color = ContextCompat.getColor(getContext(), R.color.control_line);
        final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.line_tool_stroke);
        paint.setStrokeWidth(strokeWidth);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        rotateDetector = new RotationDetector(this);
        scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);

        handleBitmap3 = BitmapUtils2.loadResourceBitmap(getResources());

        // Make sure we got correct view information
        ViewLayoutCallbacks.runWhenLaidOut(this, this::onViewReady);
        addLayoutListener();
    }

    private void addLayoutListener() {
        addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    /**
     * Sets the area to the centred fit size at the current zoom, then shifts it by the gap between
     * source and fit size, which moveArea halves. For example, source width 1200 and fitWidth 1000
     * at zoom 1 give 0..1000 shifted by 100 to 100..1100, which centres it.
     */
    private void fitAreaToBitmap() {
        sourceRect.left = (int) ((fitWidth - fitWidth / zoom) / 2f);
        sourceRect.top = (int) ((fitHeight - fitHeight / zoom) / 2f);
        sourceRect.right = sourceRect.left + (int) (fitWidth / zoom);
        sourceRect.bottom = sourceRect.top + (int) (fitHeight / zoom);
        moveArea((int) Math.abs(sourceBitmap.getWidth() - fitWidth), (int) Math.abs(sourceBitmap.getHeight() - fitHeight));
    }

    /**
     * Cookie rect is stored as fractions of the base size, so it is scaled back to pixels and
     * clamped.
     */
    private void applyCookieArea() {
        sourceRect.left = (int) (cookies.getBackgroundSrcRect().left * baseWidth);
        sourceRect.top = (int) (cookies.getBackgroundSrcRect().top * baseHeight);
        sourceRect.right = (int) (cookies.getBackgroundSrcRect().right * baseWidth);
        sourceRect.bottom = (int) (cookies.getBackgroundSrcRect().bottom * baseHeight);
        clampArea();
    }

    /**
     * Fits the base bitmap centred into the measured view: base 2000x1000 in a 1000x1000 view
     * gives backgroundRect 0,250 to 1000,750.
     */
    private void updateDrawBounds() {
        Matrix matrix = new Matrix();
        backgroundRect.set(0, 0, baseWidth, baseHeight);

        viewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        matrix.setRectToRect(backgroundRect, viewRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(backgroundRect);
    }

    // Fit texture to base bounds
    private void updateFitSize() {
        // Finds the largest region with backgroundRect's aspect ratio that fits inside the zoomed
        // base size, by scaling along whichever side is limiting, then caps both sides at the
        // zoomed size.
        float fitRatio;
        float zoomedWidth = baseWidth * zoom;
        float zoomedHeight = baseHeight * zoom;

        if (backgroundRect.width() / backgroundRect.height() >= baseWidth / (float) baseHeight) {
            fitRatio = zoomedWidth / backgroundRect.width();
        } else {
            fitRatio = zoomedHeight / backgroundRect.height();
        }

        fitWidth = backgroundRect.width() * fitRatio;
        fitHeight = backgroundRect.height() * fitRatio;
        if (fitWidth > zoomedWidth) fitWidth = zoomedWidth;
        if (fitHeight > zoomedHeight) fitHeight = zoomedHeight;
    }

    /**
     * With && binding tighter than ||, this is true for an empty history, or for a single entry
     * whose path is empty and which is not a segmentation task.
     */
    private boolean hasNoMask() {
        return paths.isEmpty() || paths.size() == 1 && paths.firstElement().path().isEmpty()
                && !(paths.firstElement() instanceof SegmentationTask);
    }

    /**
     * Coordinates are already in background space; the rotated frame polygon and all four handle
     * boxes count as hits.
     */
    private boolean hitsControl(float x, float y) {
        return transformHelper.contains(x, y) || resizeHandleStart.contains(x, y) ||
                rotateHandleTop.contains(x, y) || rotateHandleBottom.contains(x, y) ||
                resizeHandleEnd.contains(x, y);
    }

    private void onViewReady() {
        ready = true;
        initSource();
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Fix view transform when layout changed
        updateTouchMatrix();
    }

    private Bitmap getBitmap() {
        return photo.getBitmap();
    }

    /**
     * Clamps clonedArea to the photo. For example, with a photo 500 wide and an area from 450 that
     * is 100 wide, w starts at 100 and is cut to 50 so the crop stays inside the bitmap.
     */
    private Rect getClonedAreaBounds() {
        Bitmap currentBitmap = getBitmap();
        int x = (int) Math.max(0, clonedArea.left);
        int y = (int) Math.max(0, clonedArea.top);
        int w = (int) Math.min(currentBitmap.getWidth(), clonedArea.width());
        int h = (int) Math.min(currentBitmap.getHeight(), clonedArea.height());

        // Fix bounds if width or height out of bounds
        if (x + w > currentBitmap.getWidth()) w = currentBitmap.getWidth() - x;
        if (y + h > currentBitmap.getHeight()) h = currentBitmap.getHeight() - y;

        return new Rect(x, y, x + w, y + h);
    }

    /**
     * Letterbox margins of the fit-scaled photo inside the view; zero on the side that fills the
     * view.
     */
    private PointF getIndent() {
        float scale = computeFitScale();
        int w = (int) (photo.getBitmap().getWidth() * scale);
        int h = (int) (photo.getBitmap().getHeight() * scale);
        int wi = w < viewWidth? (viewWidth - w) / 2 : 0;
        int hi = h < viewHeight? (viewHeight - h) / 2 : 0;

        return new PointF(wi, hi);
    }

    /**
     * Runs on the executor thread. Cookies are applied only after cloneBitmap exists, because
     * scaling and frame rebuilding need its size. Clearing them stops a later rebuild from
     * restoring stale state.
     */
    private void prepareClone(final boolean centerViewRect) {
        if (hasNoMask()) {
            copySourceAsClone();
        } else {
            updateClone(centerViewRect, renderPaths());
        }

        applyCookies();
        cookies = null;
        if (trimAreaListener != null) {
            trimAreaListener.onCloneEnd();
        }
    }

    /**
     * Order matters: base sizes first, then the fit scale, then the draw bounds it depends on,
     * then the fit size at the current zoom, the clone scale and finally the visible area.
     */
    private void initSource() {
        enabled = true;
        sourceBitmap = BitmapUtils2.getCachedBitmap(getBitmap());
        baseWidth = sourceBitmap.getWidth();
        baseHeight = sourceBitmap.getHeight();
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        updateFitScale();
        updateDrawBounds();
        fitWidth = baseWidth * zoom;
        fitHeight = baseHeight * zoom;
        lastCloneScale = cloneScale = fitScale;
        fitAreaToBitmap();
    }

    /**
     * Used when there is no mask: the whole photo becomes the clone. Its bounds are centred
     * relative to the base size, so the offset is zero when the base equals the photo. clonedArea
     * is set to those bounds as the reference position.
     */
    private void copySourceAsClone() {
        HackBitmapFactory.free(cloneBitmap);
        cloneBitmap = getBitmap().copy(getBitmap().getConfig(), true);

        Rect bounds = new Rect(0, 0, cloneBitmap.getWidth(), cloneBitmap.getHeight());
        bounds.offset((baseWidth - cloneBitmap.getWidth()) / 2, (baseHeight - cloneBitmap.getHeight()) / 2);
        centerRect(bounds);
        updateCloneRect();
        clonedArea.set(bounds);
    }

    /**
     * A second pointer going down marks the gesture as multi-touch, so moves are ignored and
     * offsets are not committed on release. The switch uses the raw action, so only the primary
     * down, move and up events reach it.
     */
    private void handleGesture(@NonNull MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (event.getPointerCount() == 2) multiTouch = true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                gestureX = event.getX();
                gestureY = event.getY();

                if (event.getPointerCount() == 1) {
                    startRotation = rotation;
                    areaStartX = cloneRect.left;
                    areaStartY = cloneRect.top;
                    resizing = resizeHandleStart.contains(gestureX, gestureY) || resizeHandleEnd.contains(gestureX, gestureY);
                    rotating = rotateHandleTop.contains(gestureX, gestureY) || rotateHandleBottom.contains(gestureX, gestureY);
                } else if (event.getPointerCount() > 1) {
                    multiTouch = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (multiTouch) break;
                float x = event.getX();
                float y = event.getY();

                // Rotate
                if (rotating) {
                    // Angle between the centre-to-down line and the centre-to-current line,
                    // negated and taken relative to the angle at touch-down.
                    setRotateAngle(-(rotateDetector.angleBetweenLines(centerX, centerY, gestureX, gestureY, centerX, centerY, x, y) - startRotation));
                    updateCenter();
                    updateHandlePosition();
                    invalidate();

                // Scale
                } else if (resizing) {
                    setRotateAngle(rotation);
                    updateCenter();
                    applyScaleGesture(x, y);
                    updateHandlePosition();
                    invalidate();

                // Move
                } else {
                    // Offsets and the frame both move by the delta from the down point, starting
                    // from their values at touch-down, so the drag never accumulates error.
                    offsetX = lastOffsetX + x - gestureX;
                    offsetY = lastOffsetY + y - gestureY;
                    float dx = x - gestureX;
                    float dy = y - gestureY;
                    cloneRect.set(areaStartX + dx, areaStartY + dy, areaStartX + dx + cloneRect.width(), areaStartY + dy + cloneRect.height());
                    setRotateAngle(rotation);
                    updateCenter();
                    updateHandlePosition();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Offsets are committed only for plain moves; lastCloneScale is always committed
                // so the next resize starts from the current size.
                if (!rotating && !multiTouch) {
                    lastOffsetX = offsetX;
                    lastOffsetY = offsetY;
                }
                startRotation = rotation;
                rotating = false;
                resizing = false;
                lastCloneScale = cloneScale;
                invalidate();
                break;
        }
    }

    /**
     * The event is already in background coordinates. The base class handles first, and a consumed
     * event stops here. ACTION_DOWN decides whether the whole gesture goes to the clone
     * (handleGesture plus both detectors) or to the background.
     */
    private boolean dispatchTouch(@NonNull MotionEvent event) {
        boolean superDispatch = super.onTouchEvent(event);
        if (!enabled || superDispatch) return superDispatch;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchingArea = hitsControl(event.getX(), event.getY());
            invalidate();
        }

        if (touchingArea) {
            handleGesture(event);
            rotateDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            return true;
        }

        // Background pan and zoom happen only for known texture ids; other touches are consumed
        // without effect.
        if (!TextureRepository.isKnownId(textureId)) return true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pinching = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = event.getPointerCount() == 2;
                secondX = event.getX(1);
                secondY = event.getY(1);
                break;

            case MotionEvent.ACTION_UP:
                pinching = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    if (event.getPointerCount() == 2) {
                        // Pinch scale is the ratio of current to previous finger spans, because
                        // both positions are updated every move. A span going from 100 to 110
                        // gives 1.1, so zoom 1 becomes 1.1; a step that would pass 8 is skipped,
                        // and zoom never drops below fitScale.
                        PointVector from = new PointVector(downX - secondX, downY - secondY);
                        PointVector to = new PointVector(event.getX() - event.getX(1), event.getY() - event.getY(1));
                        float scale = (float) (to.length() / from.length());
                        if (zoom + (scale - 1) * zoom <= 8) {
                            zoom = Math.max(fitScale, zoom + (scale - 1) * zoom);
                        }
                        secondX = event.getX(1);
                        secondY = event.getY(1);
                        centerAreaAt(sourceRect.centerX(), sourceRect.centerY());
                    }
                } else {
                    // The delta is previous minus current, so the area moves opposite to the
                    // finger and the content follows it.
                    if (event.getPointerCount() == 1) {
                        // Drag the background area
                        moveArea((int) (downX - event.getX()), (int) (downY - event.getY()));
                    }
                }
                downX = event.getX();
                downY = event.getY();

                updateHandlePosition();
                break;

            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * A rect smaller than the minimum is grown about its centre at the same ratio. Half of the
     * growth is kept as a margin so the offset still points at the clone bitmap's origin inside
     * the larger frame. For example, 50x100 with a minimum of 100 grows to 100x200 with margins 25
     * and 50. The rect is then fit-scaled and shifted by the letterbox indent.
     */
    private void centerRect(Rect rect) {
        float centerX;
        float centerY;
        float minSize = SolteRiaAlgorithm.emptyBitmapSize;

        if (rect.width() < minSize || rect.height() < minSize) {
            float ratio = (float) rect.width() / rect.height();
            if (ratio <= 1) {
                centerX = (minSize - rect.width()) / 2f;
                centerY = (minSize / ratio - rect.height()) / 2f;
                float halfWidth = minSize / 2;
                float halfHeight = minSize / ratio / 2;
                rect.set((int) (rect.centerX() - halfWidth), (int) (rect.centerY() - halfHeight),
                        (int) (rect.centerX() + halfWidth), (int) (rect.centerY() + halfHeight));

            } else {

                centerX = (minSize * ratio - rect.width()) / 2f;
                centerY = (minSize - rect.height()) / 2f;
                float halfWidth = minSize * ratio / 2;
                float halfHeight = minSize / 2;
                rect.set((int) (rect.centerX() - halfWidth), (int) (rect.centerY() - halfHeight),
                        (int) (rect.centerX() + halfWidth), (int) (rect.centerY() + halfHeight));
            }
        } else {
            centerX = 0;
            centerY = 0;
        }

        // These locals shadow the fields of the same names; only offsetX, offsetY and cloneRect
        // are written back.
        float cloneScale = computeFitScale();

        // Center the view before editing
        PointF indent = getIndent();

        cloneRect.left = rect.left * cloneScale;
        cloneRect.top = rect.top * cloneScale;
        cloneRect.right = rect.right * cloneScale;
        cloneRect.bottom = rect.bottom * cloneScale;
        cloneRect.offset(indent.x, indent.y);

        lastOffsetX = offsetX = cloneRect.left + centerX * cloneScale;
        lastOffsetY = offsetY = cloneRect.top + centerY * cloneScale;
        cloneRect.inset(handleInset, handleInset);
    }

    /**
     * applyZoom ignores the value while a texture or colour background is active, so zoom keeps
     * its previous value then.
     */
    private void updateFitScale() {
        fitScale = computeFitScale();
        applyZoom(fitScale, false);
    }

    /**
     * Scale factor is the ratio of current to initial distance from the clone centre: 100 px at
     * touch-down and 150 px now give 1.5 times lastCloneScale. A zero initial distance gives 1 to
     * avoid dividing by zero.
     */
    private void applyScaleGesture(float currentX, float currentY) {
        float initialVectorX = gestureX - centerX;
        float initialVectorY = gestureY - centerY;
        float currentVectorX = currentX - centerX;
        float currentVectorY = currentY - centerY;

        float initialDistance = (float) Math.sqrt(initialVectorX * initialVectorX + initialVectorY * initialVectorY);
        float currentDistance = (float) Math.sqrt(currentVectorX * currentVectorX + currentVectorY * currentVectorY);

        float scaleFactor = initialDistance > 0 ? currentDistance / initialDistance : 1f;
        scaleListener.scaleBy(lastCloneScale * scaleFactor);
    }

    /**
     * Frees the previous texture, then resets the base size to the photo and restores the area
     * from cookies or the fit. The tiled shader is placed at backgroundRect's origin and scaled by
     * fitScale, so texture pixels scale like photo pixels. Passing null leaves no texture shader.
     */
    private void setBgTexture(Bitmap bitmap) {
        if (bgTextureBitmap != null) HackBitmapFactory.free(bgTextureBitmap);
        bgTextureBitmap = bitmap;

        baseWidth = getBitmap().getWidth();
        baseHeight = getBitmap().getHeight();

        if (cookies != null && !cookies.getBackgroundSrcRect().isEmpty()) {
            // Apply area from cookies
            applyCookieArea();
        } else {
            // Fit sourceRect to current image bounds
            fitAreaToBitmap();
        }

        if (bitmap == null) {
            hasBgTexture = false;
            bgShader = null;
        } else {
            hasBgTexture = true;

            Matrix shaderMatrix = new Matrix();
            shaderMatrix.preTranslate(backgroundRect.left, backgroundRect.top);
            shaderMatrix.preScale(fitScale, fitScale);
            bgShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            bgShader.setLocalMatrix(shaderMatrix);
            bgPaint.setAlpha(255);
            bgPaint.setShader(bgShader);
        }

        invalidate();
    }

    @Override
    protected boolean isShadowActive(int shadowIndex) {
        return true;
    }

    @Override
    protected RectF getShadowBounds(int shadowIndex) {
        // Undoes the handle inset so the shadow matches the clone's own bounds rather than the
        // frame.
        RectF rect = new RectF(cloneRect);
        rect.inset(-handleInset, -handleInset);
        return rect;
    }

    @Override
    protected float getShadowRotation(int shadowIndex) {
        return rotation;
    }

    /**
     * Compares angle, scale and offset with their starting values using exact float equality, so
     * any drift counts as transformed.
     */
    public boolean isTransformed() {
        if (rotation != 0) return true;
        if (cloneScale != computeFitScale()) return true;
        PointF initialOrigin = computeRectOrigin(new Rect((int) clonedArea.left, (int) clonedArea.top, (int) clonedArea.right, (int) clonedArea.bottom));
        return offsetX != initialOrigin.x || offsetY != initialOrigin.y;
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        // Nothing is drawn until ready, while hidden, or in transparent colour mode.
        if (!ready || sourceBitmap == null || sourceBitmap.isRecycled() || hidden || isTransparent()) return;

        canvas.save();

        // Texture and colour modes both go here: bgPaint carries either the shader or the colour,
        // clipped to backgroundRect and mirrored around its centre.
        if (hasBgTexture) {
            canvas.scale(flipHorizontal2? -1 : 1, flipVertical2? -1 : 1,
                    backgroundRect.centerX(),
                    backgroundRect.centerY());

            canvas.clipRect(backgroundRect);
            canvas.drawPaint(bgPaint);

        } else {
            paint.setAlpha(255);

            canvas.scale(flipHorizontal2? -1 : 1, flipVertical2? -1 : 1,
                    backgroundRect.centerX(),
                    backgroundRect.centerY());
            // Image mode: the visible sourceRect is stretched into backgroundRect.
            canvas.drawBitmap(sourceBitmap, sourceRect, backgroundRect, paint);
        }
        canvas.restore();
    }

    @Override
    protected void drawShadowMask(Canvas canvas, RectF rect) {
    }

    /**
     * True only in colour mode with a fully transparent colour.
     */
    public boolean isTransparent() {
        return textureId == -1 && bgColor == Color.TRANSPARENT;
    }

    @Override
    protected void drawForeground(Canvas canvas) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return;
        if (!ready) return;

        // The clone is drawn with translate, scale, then rotate about its own bitmap centre;
        // renderResult repeats this order so the output matches the screen.
        paint.setAlpha(cloneAlpha);
        if (cloneBitmap != null && !cloneBitmap.isRecycled()) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(cloneScale, cloneScale);
            float cx = cloneBitmap.getWidth() / 2f;
            float cy = cloneBitmap.getHeight() / 2f;
            canvas.rotate(rotation, cx, cy);
            canvas.drawBitmap(cloneBitmap, 0, 0, paint);
            canvas.restore();
        }

        // Draw controls
        if (drawControls && !cloneRect.isEmpty()) {
            paint.setAlpha(0xFF);

            if (handleBitmap3 == null || handleBitmap3.isRecycled()) {
                handleBitmap3 = BitmapUtils2.loadResourceBitmap(getResources());
            }

            canvas.save();
            canvas.rotate(rotation, cloneRect.centerX(), cloneRect.centerY());
            canvas.drawRect(cloneRect, paint);

            PictureBorderRenderer.drawCorners(canvas, cloneRect);

            canvas.restore();
        }
    }

    /**
     * newScale is relative to the fit scale, as in cookies: 1.5 with fitScale 0.5 gives 0.75.
     * scaleBy then rebuilds the frame and centre when a clone exists and the value is in range.
     */
    public void setCloneScale(float newScale) {
        lastCloneScale = cloneScale = newScale * fitScale;
        if (scaleListener != null) {
            scaleListener.scaleBy(cloneScale);
        }
        setRotateAngle(rotation);
        updateHandlePosition();
    }

    public void setCloneOffsetX(float offsetX) {
        // Cookie offsets are fractions of backgroundRect; for example 0.1 with width 1000 and left
        // 0 gives 100. getCookies does the inverse.
        lastOffsetX = this.offsetX = toViewX(offsetX * backgroundRect.width());
    }

    public void setCloneOffsetY(float offsetY) {
        lastOffsetY = this.offsetY = toViewY(offsetY * backgroundRect.height());
    }

    public void setBackgroundFlipHorizontal(boolean flipH) {
        this.flipHorizontal2 = flipH;
        invalidate();
    }

    public void setBackgroundFlipVertical(boolean flipV) {
        this.flipVertical2 = flipV;
        invalidate();
    }

    /**
     * Offsets are saved as fractions of backgroundRect, scale relative to fitScale, the areas
     * normalised, and the background area as fractions of the base size. Texture 100001999 is not
     * stored as an id. Non-gradient textures also record shader scale, sizes and rotation so the
     * background can be rebuilt later.
     */
    public SolteRiaCookies getCookies() {
        float offsetX = toLocalX(this.offsetX) / backgroundRect.width();
        float offsetY = toLocalY(this.offsetY) / backgroundRect.height();

        SolteRiaCookies cookies = new SolteRiaCookies(paths);
        cookies.setAngle(rotation);
        cookies.setOffsetX(offsetX);
        cookies.setOffsetY(offsetY);
        cookies.setAlpha(cloneAlpha);

        if (isTransparent()) {
            cookies.setTransparentBackground(true);
        } else {
            if (textureId != -1) {
                if (textureId != 100001999) {
                    cookies.setTextureId(textureId);
                    if (!GradientTextureStore.isGradientId(textureId)) {
                        Bitmap currentBitmap = getBitmap();
                        cookies.setTextureShaderScale(fitScale / backgroundRect.width());
                        cookies.setOriginalSmallSize(currentBitmap.getWidth(), currentBitmap.getHeight());
                        cookies.setBackgroundSmallSize(baseWidth, baseHeight);
                        cookies.setBackgroundRotated(rotated90);
                    }
                }
            } else {
                cookies.setBackgroundColor(bgColor);
            }
        }

        cookies.setScale(cloneScale / fitScale);
        cookies.setBgFlipH(flipHorizontal2);
        cookies.setBgFlipV(flipVertical2);
        cookies.setAreaRect(new SerializableRectF(  clonedArea.left / backgroundRect.width(),
                clonedArea.top / backgroundRect.height(),
                clonedArea.right / backgroundRect.width(),
                clonedArea.bottom / backgroundRect.height()));
        // Minimum frame size as a fraction of the base width, matching the emptyBitmapSize floor
        // used on screen.
        cookies.setMinAreaSizeRatio(SolteRiaAlgorithm.emptyBitmapSize / (float) baseWidth);
        cookies.setBackgroundSrcRect(new SerializableRectF( sourceRect.left / (float) baseWidth,
                sourceRect.top / (float) baseHeight,
                sourceRect.right / (float) baseWidth,
                sourceRect.bottom / (float) baseHeight));

        cookies.setPixabaySearchQuery(pixabayTag);
        return cookies;
    }

    public void setCloneAlpha(int alpha) {
        this.cloneAlpha = alpha;
        invalidate();
    }

    /**
     * Must follow any change to cloneRect. It rotates the frame polygon about its centre and
     * places a square hit box, twice the handle height wide, on each corner point. Points 0 and 4
     * are the resize handles; points 2 and 6 are the rotate handles.
     */
    public void setRotateAngle(float rotateAngle) {
        this.rotation = rotateAngle;

        RectF r = new RectF(cloneRect);
        transformHelper.setFromRect(r);
        transformHelper.setPivot(cloneRect.centerX(), cloneRect.centerY());
        transformHelper.rotate(rotation);

        int h = handleBitmap3.getHeight();

        resizeHandleStart.set(transformHelper.getPoints()[0] - h,
                transformHelper.getPoints()[1] - h,
                transformHelper.getPoints()[0] + h,
                transformHelper.getPoints()[1] + h);

        rotateHandleTop.set(transformHelper.getPoints()[2] - h,
                transformHelper.getPoints()[3] - h,
                transformHelper.getPoints()[2] + h,
                transformHelper.getPoints()[3] + h);

        rotateHandleBottom.set(transformHelper.getPoints()[6] - h,
                transformHelper.getPoints()[7] - h,
                transformHelper.getPoints()[6] + h,
                transformHelper.getPoints()[7] + h);

        resizeHandleEnd.set(transformHelper.getPoints()[4] - h,
                transformHelper.getPoints()[5] - h,
                transformHelper.getPoints()[4] + h,
                transformHelper.getPoints()[5] + h);
    }

    @Override
    public void invalidate() {
        // Clone builds call this from the executor thread, so calls off the main thread are posted
        // instead of invalidating directly.
        if (Thread.currentThread() !=
                Looper.getMainLooper().getThread()) {
            postInvalidate();
        } else {
            super.invalidate();
        }
    }

    @Override
    public boolean onRotate(RotationDetector detector) {
        float d = detector.getAngle();
        // Two-finger rotation subtracts the detector's angle step from the current angle.
        rotation -= d;
        setRotateAngle(rotation);

        updateCenter();
        invalidate();
        return true;
    }

    /**
     * Renders at image resolution: offsets are turned back from view space into pixels by dividing
     * by fitScale. The background is the texture shader for built-in textures and gradients, and
     * the mirrored source area otherwise. Colour mode produces a transparent canvas with the
     * mirrored photo when the colour is not transparent, or else a solid fill.
     */
    public Bitmap renderResult() {
        float offsetX = toLocalX(this.offsetX) / fitScale;
        float offsetY = toLocalY(this.offsetY) / fitScale;

        Bitmap result;
        Canvas canvas;

        if (textureId != -1) {
            if (bgTextureBitmap != null && (!TextureRepository.isCustomId(textureId) && TextureRepository.isTexture(textureId) || GradientTextureStore.isGradientId(textureId))) {
                result = renderShader();
            } else {
                result = renderSourceBitmap();
            }
            canvas = new Canvas(result);

        } else {
            if (bgShader != null || bgColor == Color.TRANSPARENT) {
                result = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                if (bgColor != Color.TRANSPARENT) {
                    canvas.save();
                    // Scale to match flip
                    canvas.scale(flipHorizontal2 ? -1 : 1, flipVertical2 ? -1 : 1, result.getWidth() / 2f, result.getHeight() / 2f);

                    // Draw source bitmap only if background not transparent
                    canvas.drawBitmap(getBitmap(), 0, 0, paint);
                    canvas.restore();
                }
            } else {
                result = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                canvas.drawColor(bgColor);
            }
        }

        // The clone is rebuilt synchronously, on the calling thread, if it was freed or never
        // built, so a result can be produced without waiting for the executor.
        if (cloneBitmap == null) {
            if (hasNoMask()) {
                copySourceAsClone();
            } else {
                updateClone(true, renderPaths());
            }
        }

        // Same translate, scale and rotate order as drawForeground, with the scale relative to fit
        // so it applies to photo pixels.
        float localScale = cloneScale / fitScale;
        canvas.translate(offsetX, offsetY);
        canvas.scale(localScale, localScale);

        float cx = cloneBitmap.getWidth() / 2f;
        float cy = cloneBitmap.getHeight() / 2f;
        canvas.rotate(rotation, cx, cy);

        paint.setAlpha(cloneAlpha);
        canvas.drawBitmap(cloneBitmap, 0, 0, paint);

        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupts a running clone build so it does not keep working for a view that has left
        // the window.
        cancelLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // ShadowsContainer then draws in background coordinates, the same space that touch
        // handling works in.
        canvas.concat(touchMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy is transformed so the caller's event stays untouched; the copy is recycled after
        // dispatch.
        MotionEvent transformed = MotionEvent.obtain(event);
        transformed.transform(inverseTouchMatrix);
        boolean result = dispatchTouch(transformed);
        transformed.recycle();
        return result;
    }

    public void setScale(float scale) {
        applyZoom(scale, true);
    }

    public void setBgColor(int color) {
        // Clearing the texture first frees it and resets the area. Setting hasBgTexture afterwards
        // makes drawBackground paint bgPaint's colour and makes applyZoom ignore zoom.
        setBgTexture(null);
        textureId = -1;
        hidden = false;
        hasBgTexture = true;

        bgColor = color;
        bgPaint.setShader(null);
        bgPaint.setColor(color);

        if (color == Color.TRANSPARENT) bgPaint.setAlpha(255);

        this.invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        // Free previous bitmap
        if (sourceBitmap != null && sourceBitmap != BitmapUtils2.getCachedBitmap(getBitmap())) {
            HackBitmapFactory.free(sourceBitmap);
        }
        sourceBitmap = bitmap;
        baseWidth = bitmap.getWidth();
        baseHeight = bitmap.getHeight();
        updateFitScale();
        updateDrawBounds();
        fitAreaToBitmap();
        invalidate();
    }

    public void setTextureId(int textureId) {
        // Reloads only when the id changes or the gradient store asks for it. Ids without a photo
        // path, other than 100001999, are loaded as tiled textures at screen size. Ids with a
        // path, and 100001999, become the source bitmap with the screen's shorter side as the
        // request size. Gradients are rendered at photo size, and any other id falls back to
        // colour 0.
        if (textureId != this.textureId || GradientTextureStore.shouldReload(textureId)) {
            this.textureId = textureId;
            bgColor = 0;
            hidden = false;
            Bitmap bitmap = null;
            if (textureId != -1 && (TextureRepository.isTexture(textureId) || TextureRepository.isPhoto(textureId))) {
                Point screenSize = DisplayUtils.getScreenSize(getContext());
                PhotoPath photoPath = TextureRepository.getInstance().getPhotoPath(textureId);
                if (photoPath == null && textureId != 100001999) {
                    setBgTexture(TextureRepository.getInstance().getTexture(textureId) != null
                            ? TextureRepository.getInstance().getTextureBitmap(textureId, screenSize.x, screenSize.y)
                            : bitmap);
                } else {
                    loadTextureBitmap(photoPath, Math.min(screenSize.x, screenSize.y), this.textureId);
                }
            } else if (GradientTextureStore.isGradientId(textureId)) {
                GradientTexture texture = GradientTextureStore.getInstance().getGradient(textureId);
                Bitmap currentBitmap = getBitmap();
                if (texture == null) {
                    setBgTexture(null);
                } else {
                    setBgTexture(GradientTextureStore.getInstance().createGradientBitmap(textureId,
                            currentBitmap.getWidth(), currentBitmap.getHeight(), null));
                }
            } else {
                setBgTexture(null);
                setBgColor(0);
            }
        }
    }

    /**
     * Loads on the calling thread; 100001999 reuses the cached photo copy. The texture shader is
     * cleared first, so a failed load leaves the previous source bitmap with no texture.
     * EXIF-style rotation is applied, rotated90 is recorded for cookies, and flips are reset for
     * the new bitmap.
     */
    public void loadTextureBitmap(PhotoPath photoPath, int reqSize, int textureId) {
        this.textureId = textureId;

        Bitmap bgBitmap = null;
        if (textureId == 100001999) {
            bgBitmap = BitmapUtils2.getCachedBitmap(getBitmap());
        } else {
            bgBitmap = BitmapLoader.loadPhotoBitmap(photoPath, TextureRepository.getInstance().getPackKey(textureId), reqSize);
        }

        setBgTexture(null);
        if (bgBitmap == null) return;

        rotated90 = false;

        if (textureId != 100001999) {
            int rotation = OrientationUtils.getRotationDegrees(photoPath);
            rotated90 = Math.abs(rotation) == 90;
            if (rotation != 0) bgBitmap = BitmapUtils.rotateBitmap(bgBitmap, rotation);
        }

        // Free previous bitmap
        if (sourceBitmap != null && sourceBitmap != BitmapUtils2.getCachedBitmap(getBitmap())) {
            HackBitmapFactory.free(sourceBitmap);
        }
        sourceBitmap = bgBitmap;
        baseWidth = bgBitmap.getWidth();
        baseHeight = bgBitmap.getHeight();

        // Reset flipping for the new bitmap
        flipVertical2 = flipHorizontal2 = false;

        updateFitSize();

        if (cookies != null && !cookies.getBackgroundSrcRect().isEmpty()) {
            // Apply area from cookies
            applyCookieArea();
        } else {
            // Fit sourceRect to current image bounds
            fitAreaToBitmap();
        }

        invalidate();
    }

    /**
     * Ignored in texture or colour mode. When forced, the value also goes to scaleBy, which adopts
     * it as cloneScale if it is in range, and lastCloneScale follows.
     */
    public void applyZoom(float newZoom, boolean force) {
        if (hasBgTexture) return; // zoom only works for image background
        this.zoom = newZoom;
        if (force && scaleListener != null) {
            scaleListener.scaleBy(newZoom);
            lastCloneScale = cloneScale;
        }
    }

    public void updateClone(boolean centerViewRect, @NonNull Bitmap source) {
        int[] bounds = new int[4];

        int w = source.getWidth();
        int h = source.getHeight();
        // Native bounds detection fills left, top, right and bottom of the mask content; the mask
        // is then applied and cropped to those bounds, clamped to the photo.
        new NDKBridge().detectBoundsARGB(BitmapUtils.getPixelArray(source), w, h, bounds);

        clonedArea.set(bounds[0], bounds[1], bounds[2], bounds[3]);

        // Fix the cloned area offset when width or height changed
        float oldWidth = cloneBitmap == null ? -1 : cloneBitmap.getWidth() * cloneScale;
        float oldHeight = cloneBitmap == null ? -1 : cloneBitmap.getHeight() * cloneScale;

        Rect clonedAreaBounds = getClonedAreaBounds();
        cloneBitmap = cropToArea(applyAlphaMask(source), clonedAreaBounds);

        if (centerViewRect) {
            centerRect(clonedAreaBounds);
        } else {
            // Without centring, the frame keeps its centre: the offset shifts by half the size
            // change, so a width going from 200 to 160 adds 20. With no previous clone the old
            // size equals the new one and nothing shifts.
            if (oldWidth == -1) {
                oldWidth = cloneBitmap.getWidth() * cloneScale;
                oldHeight = cloneBitmap.getHeight() * cloneScale;
            }

            float width = cloneBitmap.getWidth() * cloneScale;
            float height = cloneBitmap.getHeight() * cloneScale;
            lastOffsetX = offsetX = offsetX + (oldWidth - width) / 2f;
            lastOffsetY = offsetY = offsetY + (oldHeight - height) / 2f;
            updateCloneRect();
        }

        updateCenter();
        setRotateAngle(rotation);
        invalidate();
    }

    public void updateCenter() {
        // Before a clone exists, the base size stands in for it.
        int w = cloneBitmap == null ? baseWidth : cloneBitmap.getWidth();
        int h = cloneBitmap == null ? baseHeight : cloneBitmap.getHeight();

        centerX = offsetX + w * cloneScale / 2f;
        centerY = offsetY + h * cloneScale / 2f;
    }

    public void clearBackground() {
        textureId = -1;
        bgColor = Color.TRANSPARENT;
        setBgTexture(null);
    }

    public void refreshView() {
        refreshViewIfNeeded(false);
    }

    /**
     * Forcing drops the current clone reference. It returns early only when no build was
     * interrupted, no refresh is pending and a usable clone exists. On the first call after
     * layout, the host is told the editor is ready once; without a host, the centre and handles
     * are refreshed instead.
     */
    public void refreshViewIfNeeded(boolean force) {
        if (force) {
            cloneBitmap = null;
        }

        if (!cancelLoading() && !needsRefresh) {
            if (cloneBitmap != null && !cloneBitmap.isRecycled()) return;
        }

        needsRefresh = false;
        refreshCloneAsync();

        if (!laidOut && androidx.core.view.ViewCompat.isLaidOut(this)) {
            // Center the view area on editor first start
            if (host != null) {
                host.onEditorReady();
                host = null;
            } else {
                updateCenter();
                setRotateAngle(rotation);
                invalidate();
            }
            laidOut = true;
        }
    }

    public void setDrawControls(boolean drawControls) {
        this.drawControls = drawControls;
        invalidate();
    }

    /**
     * Reset rotation, scale and move view to its default position
     */
    public void resetToFit() {
        // The angle is zeroed before resetScale because resetScale reapplies the current angle.
        // centerRect then returns the clone to its starting place over clonedArea.
        rotation = 0;
        resetScale();
        centerRect(new Rect((int) clonedArea.left, (int) clonedArea.top, (int) clonedArea.right, (int) clonedArea.bottom));
        updateCenter();
        setRotateAngle(0);
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible after setup rebuilds the clone if needed; GONE interrupts any running
        // build.
        if (visibility == VISIBLE && ready) {
            refreshView();
        } else if (visibility == GONE) {
            cancelLoading();
        }
    }

    /**
     * Only alpha and history apply now; setting the history may flag a refresh. The rest is
     * applied by prepareClone on the next build.
     */
    public void setCookies(SolteRiaCookies cookies) {
        this.cookies = cookies;
        setCloneAlpha(cookies.getAlpha());
        setUndoHistory(cookies.getHistory());
    }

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

    public int getBgColor() {
        return bgColor;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Returns the live rect, so changes by the caller alter this view's layout state.
     */
    public RectF getBackgroundDstRect() {
        return backgroundRect;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only this flag gates touch handling in dispatchTouch; the base view's enabled state is
        // not changed.
        this.enabled = enabled;
    }

    public String getPixabayTag() {
        return pixabayTag;
    }

    public void setPixabayTag(String pixabayTag) {
        this.pixabayTag = pixabayTag;
    }

    public void setPhoto(EditableImage photo) {
        this.photo = photo;
    }

    public void setTrimAreaStateListener(TrimAreaListener trimAreaListener) {
        this.trimAreaListener = trimAreaListener;
    }

    public void setUndoHistory(Vector<ColorSplashPath> undoHistory) {
        // Any change of history flags a refresh. The one exception is going from a lone
        // segmentation task to a two-entry history whose second entry is a segmentation task.
        if (paths.size() != 1 || !(paths.firstElement() instanceof SegmentationTask) ||
                undoHistory.size() != 2 || !(undoHistory.get(1) instanceof SegmentationTask)) {
            if(!paths.equals(undoHistory)) needsRefresh = true;
        }
        paths.clear();
        paths.addAll(undoHistory);
    }

    /**
     * scaleBy takes an absolute clone scale and accepts it only strictly between 0.1 and 8 while a
     * clone exists; otherwise it returns false and changes nothing. It keeps the clone centred by
     * shifting the offsets by half the size change, then rebuilds the frame and centre.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean scaleBy(float scale) {
            if (scale > 0.1f && scale < 8f && cloneBitmap != null) {
                float oldCloneWidth = cloneBitmap.getWidth() * cloneScale;
                float oldCloneHeight = cloneBitmap.getHeight() * cloneScale;
                cloneScale = scale;
                float cloneWidth = cloneBitmap.getWidth() * cloneScale;
                float cloneHeight = cloneBitmap.getHeight() * cloneScale;
                lastOffsetX = offsetX = offsetX + (oldCloneWidth - cloneWidth) / 2f;
                lastOffsetY = offsetY = offsetY + (oldCloneHeight - cloneHeight) / 2f;
                updateCloneRect();
                updateCenter();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            // Pinch factors multiply the current scale; invalidate is called only when the new
            // scale was accepted.
            if (scaleBy(cloneScale * detector.getScaleFactor())) {
                invalidate();
            }
            return true;
        }
    }
}
