/*
 * Shows a photo with a filtered copy blended over it through a mask, and lets the user paint that
 * mask with a brush, pan and pinch-zoom the view, or move and scale an imported mask shape or the
 * filter layer, depending on Mode. Layout drives loading: the layout listener calls
 * updateViewSize, whose first call with a nonzero height runs onLayoutReady, which loads the
 * source, builds the layers and restores any history. Touches pass through inverseViewMatrix into
 * onTouchEvent, where startStroke, addPaintPoint, applyStroke and commitStroke record a stroke as
 * relative points in undoHistory and bake it into sourceBitmap. The inner HistoryManager writes
 * sourceBitmap to JPEG snapshots after about every 30 recorded points and rebuilds it for undo,
 * redo and restore from those files plus stroke replays, on one worker thread when a restored
 * history needs rebuilding. onDraw composes source, filter, mask and overlays each frame from the
 * shared layer bitmaps, matrices and pan offsets.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.ai.segmentation.Segmentation;
import com.ixlevia.colorsplash.components.ManualCorrectionPath;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.colorsplash.components.HistoryItem;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.data.PointVector;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.BlendPorterDuff;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.SegmentationMaskCache;
import com.ixlevia.telmelix.utils.ResultWrapper;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.utils.MaskBitmapCache;
import com.ixlevia.telmelix.utils.RotationDetector;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import logging.Logger2;
import progress.ProgressCallback;
import collections.SegmentationAlgorithm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Double-tap callbacks are implemented but each returns false, so they consume nothing; rotation
 * gestures reach onRotate, which turns the filter layer. Empty protected hooks such as
 * applyBrushStamp, drawOverlay, prepareLayers and setFilterLayerPixelsPlaceholder do nothing in
 * this class.
 */
public class BaseLayersPhotoView extends View implements GestureDetector.OnDoubleTapListener, RotationDetector.RotationListener {
    /**
     * Number of recorded stroke points after which HistoryManager writes a new JPEG snapshot of
     * sourceBitmap; restoreAllPaths also counts a rebuilt segmentation as this many points so a
     * snapshot follows it at once.
     */
    private static final int HISTORY_PATHS_SIZE = 30;

    /**
     * MODE_EDIT_MASK paints strokes, MODE_SCALE pans and zooms the view (a held finger hides the
     * edits for comparison), MODE_SCALE_MASK drags and pinches the imported mask through
     * maskTransform, and MODE_TRANSFORM_FOREGROUND moves, scales and rotates the filter layer
     * through filterTransform.
     */
    public enum Mode {
        MODE_SCALE,
        MODE_EDIT_MASK,
        MODE_SCALE_MASK,
        MODE_TRANSFORM_FOREGROUND
    }

    /**
     * One worker thread, so the history rebuild from restoreHistoryIfNeeded and the work from
     * startSegmentation run one at a time in the order submitted; release shuts it down, after
     * which nothing more can be submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Owns the snapshot counter and the undo, redo and restore logic; it reads and writes the
     * view's history vectors and sourceBitmap directly.
     */
    private final HistoryManager historyManager = new HistoryManager();

    protected Mode mode;
    /**
     * Mode captured by reloadSourceBitmap; restoreHistoryIfNeeded and reloadSource switch back to
     * it after a history rebuild forced MODE_EDIT_MASK.
     */
    private Mode savedMode;
    /**
     * Future of the running history rebuild; written under the view's lock on the main thread and
     * read under it by reloadSource on the worker, so a cancelled rebuild skips its completion
     * callbacks.
     */
    private Future<?> pendingTask;

    /**
     * Pixel size of sourceBitmap, set by reloadSourceBitmap; the mask, result and static mask
     * layers are allocated at this size, and the allocating code checks it for zero because it
     * stays zero until the first load.
     */
    protected int maskWidth;
    protected int maskHeight;
    /**
     * Zoom at which the whole photo fits the view, from updateScaleFactor; for example a 4000x3000
     * photo in a 1000x1000 view gives 0.25. It is the lower bound of pinch zoom and the unit of
     * the layer transforms.
     */
    protected float baseScale = 1.0f;
    /**
     * Default brush radius in screen pixels; dividing it by getScale gives the radius in mask
     * pixels, so the brush keeps its on-screen size at any zoom.
     */
    private float scaledBrushRadius;
    private int viewWidth;
    private int viewHeight;
    /**
     * Current zoom from mask pixels to layout pixels; scaledWidth and scaledHeight are the mask
     * size times this value.
     */
    protected float viewScale = 1.0f;
    /**
     * Zoom used inside the magnifier, set in applyScale to viewScale plus 0.7 times baseScale so
     * the magnifier shows more detail than the view.
     */
    private float magnifierScale = 1.0f;

    /**
     * Id of the imported mask shape; 1 means none, and larger ids are loaded through
     * MaskBitmapCache in updateStaticMask.
     */
    protected int staticMaskId = 1;
    /**
     * Set by setWorking; while true, holding a finger in scale mode no longer hides the edits.
     */
    protected boolean previewMode;

    /**
     * Source photo bitmap
     */
    protected Bitmap sourceBitmap;

    /**
     * Source photo undo history canvas.
     */
    protected Canvas sourceCanvas;

    /**
     * Paint pixels on this layer into mask bitmap
     */
    protected Bitmap maskBitmap;

    /**
     * Filter-processed layer
     */
    protected Bitmap filterBitmap;

    /**
     * Result bitmap for deferred rendering
     */
    protected Bitmap resultBitmap;

    /**
     * Painting canvas on mask layer
     */
    protected Canvas maskCanvas;

    /**
     * Static mask bitmap for imported mask shapes
     */
    protected Bitmap staticMaskBitmap;

    /**
     * Canvas on static mask
     */
    protected Canvas staticMaskCanvas;

    /**
     * Painting canvas on result layer
     */
    protected Canvas resultCanvas;
    /**
     * Stroke being painted, in mask pixel coordinates; drawMaskPath renders it each frame and
     * commitStroke or cancelCurrentStroke resets it.
     */
    protected Path strokePath;
    /**
     * Touch state shared by onTouchEvent and handleLayerTouch: lastX and lastY hold the first
     * pointer's previous position, secondTouchX and secondTouchY the second pointer's, and
     * multiTouch stays set from a second finger until the next ACTION_DOWN or ACTION_UP.
     */
    protected boolean touchDown;
    protected float lastX;
    protected float lastY;
    private float secondTouchX;
    private float secondTouchY;
    private boolean multiTouch;
    /**
     * Composes the mask onto the result layer; DST_IN keeps only the result pixels where the mask
     * is opaque, and setBlackWhiteCellsGridVisible can swap it to DST_OUT.
     */
    protected Paint maskPaint;
    protected Paint filterLayerPaint;
    /**
     * Used only by updateMagnifier for the brush outline and crosshair; that method sets them to
     * stroke style and back to fill.
     */
    private Paint whitePaint;
    private Paint blackPaint;
    /**
     * When false, a second finger neither zooms the view nor scales a layer.
     */
    private boolean pinchToZoomAllowed = true;
    /**
     * Optional guide grid drawn over the photo; onDraw positions and scales it to the visible mask
     * area each frame.
     */
    private GuideOverlay gridOverlay;

    /**
     * When false, onDraw shows the source only; onTouchEvent clears it while a finger is held in
     * scale mode, and resetDirty sets it again.
     */
    protected boolean drawEnabled = true;

    /**
     * The current touched brush
     */
    protected MCBrush brush;

    /**
     * Brush picked from MCBrushStore or by the caller; its radius, blur, opacity and shape seed
     * each brush rebuilt in setColorRadiusScale.
     */
    protected MCBrush defaultBrush;

    /**
     * Set when a stroke ends or filter pixels are written; scale mode uses it to decide whether a
     * held finger should hide the edits.
     */
    protected boolean modified;
    /**
     * Set by onLayoutReady so the load runs once per view.
     */
    protected boolean initialized;
    /**
     * Set by a view pinch in onTouchEvent; the next ACTION_UP in edit mode recomputes the brush
     * radius for the new zoom and clears it.
     */
    private boolean scaled;
    /**
     * Brush radius in mask pixels times magnifierScale, the circle radius drawn in the magnifier.
     */
    private float brushRadius;

    /**
     * brush size relatively to the mask dimensions
     */
    private float brushRelativeSize;
    /**
     * Event time of the last redraw during a stroke; moves more than 55 ms after it trigger
     * invalidate, so a fast stroke redraws about 18 times a second.
     */
    private long lastSampleTime;
    /**
     * True from startStroke or setSegmentationMask until commitStroke or cancelCurrentStroke;
     * commitStroke does nothing while it is false.
     */
    private boolean strokeActive;
    /**
     * The stroke starts on the first move or release rather than on ACTION_DOWN, so a second
     * finger landing first turns the gesture into a pinch without leaving a stroke in the history.
     */
    private boolean startPending;
    /**
     * Blur, shape and opacity for rebuilt brushes; setDefaultBrush overwrites these defaults.
     */
    private int brushBlur = -50;
    private MCBrush.Shape brushShape = MCBrush.Shape.CIRCLE;
    private int brushOpacity = 255;

    /**
     * Checkerboard at the zoomed mask size from createCheckerboard; onDraw scales it up to the
     * result layer.
     */
    private Bitmap gridBitmap;
    private boolean blackWhiteGrid;
    /**
     * Theme colour that fills the magnifier behind the photo.
     */
    private int overlayColor;
    /**
     * Ordinal of the BlendPorterDuff mode set on filterPaint; MULTIPLY needs the source drawn
     * under the filter, so several draw paths test for it.
     */
    protected int blendModeIndex;

    /**
     * Top-left of the previous brush stamp in mask pixels, or -1 before the first stamp of a
     * stroke, which makes that stamp's step zero.
     */
    private int lastPointX = -1;
    private int lastPointY = -1;
    /**
     * Magnifier bitmap and canvas are made once by setColorRadiusScale; magnifierX and magnifierY
     * are where drawMagnifier places it in layout coordinates.
     */
    private Bitmap magnifierBitmap;
    private Canvas magnifierCanvas;
    protected Paint filterPaint;
    /**
     * Set while a stroke adds points and cleared on release; magnifierEnabled comes from the
     * DISPLAY_MAGNIFIER preference.
     */
    private boolean magnifierVisible;
    private boolean magnifierEnabled;
    private float magnifierX;
    private float magnifierY;

    /**
     * staticMaskMatrix flips and scales the imported mask into mask pixels; filterMatrix places
     * the filter layer in mask pixels and filterViewMatrix in layout pixels; filterTouchMatrix
     * mirrors touches for a flipped layer; viewMatrix stretches dstRect over the whole view and
     * inverseViewMatrix maps touches back.
     */
    protected Matrix staticMaskMatrix;
    protected Matrix filterMatrix;
    protected Matrix filterViewMatrix;
    protected Matrix filterTouchMatrix;
    protected Matrix viewMatrix;
    protected Matrix inverseViewMatrix;

    /**
     * Square inscribed in the round magnifier, its side magnifierSize over the square root of two;
     * drawMagnifier clips to it.
     */
    private final Rect magnifierRect = new Rect();
    /**
     * srcRect is the visible part of the mask in mask pixels and dstRect where it lands in layout
     * pixels; onDraw recomputes both each frame.
     */
    protected Rect srcRect;
    protected Rect dstRect;
    /**
     * Rectangle reused by replayStroke for each replayed stroke's bounds.
     */
    private Rect dirtyRect;
    /**
     * Side of the square magnifier bitmap, twice the app's magnifier radius.
     */
    private final int magnifierSize = PSApplication.getMagnifierRadius() * 2;
    /**
     * Oldest entry first, each holding a stroke's relative points and, when one was written, its
     * snapshot file; redoHistory holds undone entries with the most recently undone last.
     */
    protected Vector<ColorSplashPath> undoHistory;
    private Vector<ColorSplashPath> redoHistory;
    /**
     * Told through onHistoryUpdate after each commit and restore.
     */
    private List<history.HistoryListener> historyListeners;

    /**
     * Editable image shared through PSApplication; its bitmap is the unedited photo used for
     * loading and segmentation.
     */
    protected EditableImage photoSource;

    protected PhotoPath filterPhotoPath;

    protected boolean fitToScreen;

    /**
     * When 0, a new static mask starts transparent instead of white.
     */
    private int staticMaskFillMode = -1;
    /**
     * Inversion requested for the imported mask; isStaticMaskInverted prefers the flag of the
     * latest history entry.
     */
    protected boolean staticMaskInverted;

    /**
     * Position of the first move of a stroke, -1 when none; reset on release.
     */
    private float lastTouchX = -1;
    private float lastTouchY = -1;

    /**
     * Margins that centre the zoomed photo when it is smaller than the view; zero on an axis where
     * it is larger.
     */
    protected int paddingX;
    protected int paddingY;

    /**
     * Set by markDirty when a history set from outside must be rebuilt; while set, onDraw leaves
     * out the result layer, and restoreHistoryIfNeeded clears it at once or reloadSource clears it
     * after the worker's rebuild.
     */
    private boolean pendingRefresh;
    /**
     * Mask size times viewScale, in layout pixels.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Pan position in zoomed pixels, kept by clampPan between 0 and the zoomed size minus the view
     * size.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Factors multiplied into getScale; fitScale and densityScale are set to 1 here, and
     * filterFitScale is the view matrix's scale from updateViewSize.
     */
    protected float fitScale = 1.0f;
    protected float densityScale = 1.0f;
    private float filterFitScale = 1.0f;
    /**
     * View size at the previous layout; updateViewSize rebuilds the view matrix only when the size
     * differs.
     */
    private float lastViewWidth;
    private float lastViewHeight;
    private LoadListener loadListener;
    private HistoryRestoreListener historyRestoreListener;
    /**
     * Told when automatic segmentation starts and ends.
     */
    private ProgressCallback segmentationStateListener;

    /**
     * Told the filter angle when it is reset or rotated.
     */
    protected FilterRotationListener rotationListener;
    protected RotationDetector rotationDetector;

    /**
     * Entry being recorded; startStroke, addMaskPath and setSegmentationMask set it, and
     * addPaintPoint appends points to it.
     */
    protected ColorSplashPath currentPath;

    /**
     * Placement of a movable layer. scale is in layout pixels per layer pixel and so includes
     * baseScale; minScale and maxScale bound pinches in zoomAt, the maximum defaulting to 8.
     */
    protected static class LayerTransform {
        float scale = 1.0f;
        float minScale;
        float maxScale = 1.0f * 8;
        float angle;
        float offsetX;
        float offsetY;
        boolean flipH;
        boolean flipV;
    }

    /**
     * maskTransform places the imported mask and filterTransform the filter layer; each is changed
     * by touches in its own mode.
     */
    protected LayerTransform maskTransform = new LayerTransform();
    protected LayerTransform filterTransform = new LayerTransform();

    /**
     * Both constructors run initView, so layers and history stay empty until the first layout.
     */
    public BaseLayersPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BaseLayersPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Makes the matrices, paints, rectangles and history vectors. setScale runs here before any
     * photo is loaded, so the zoomed size is zero and the brush update returns early because no
     * default brush is set yet.
     */
    private void initView() {
        mode = Mode.MODE_EDIT_MASK;
        staticMaskMatrix = new Matrix();
        filterMatrix = new Matrix();
        filterViewMatrix = new Matrix();
        filterTouchMatrix = new Matrix();
        viewMatrix = new Matrix();
        inverseViewMatrix = new Matrix();
        setScale(1f, true);
        undoHistory = new Vector<>();
        redoHistory = new Vector<>();
        historyListeners = new ArrayList<>();

        filterLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_IN: the mask's alpha cuts the result layer down to the painted area.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        photoSource = PSApplication.getEditableImage();
        dirtyRect = new Rect();
        whitePaint = new Paint();
        blackPaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        blackPaint.setColor(Color.BLACK);

        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        filterPaint.setAlpha(255);

        srcRect = new Rect();
        dstRect = new Rect();

        // Preference read once per view.
        magnifierEnabled = PSApplication.getInstance().getPreferences().getBoolean("DISPLAY_MAGNIFIER");

        strokePath = new Path();

        // Primary dark colour of the theme, used as the magnifier background.
        overlayColor = ResourceUtils.resolveThemeAttr(getContext(), com.zalnenor.android.R.attr.colorPrimaryDark);

        // Feeds rotation gestures back to onRotate.
        rotationDetector = new RotationDetector(this);

        gridOverlay = new GuideOverlay();

        // Loading waits for layout because the fit zoom and view matrix need the view's measured
        // size.
        addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged());
    }

    /** Runs after each layout, with the view's new size. */
    protected void onLayoutChanged() {
        // The first call with a nonzero height loads the photo; later calls only refit the view
        // matrix when the size changed.
        updateViewSize(getWidth(), getHeight());
    }

    /**
     * Loads the photo into sourceBitmap and rebuilds what is sized from it: scale factors, the
     * destination rectangle, the edit layers when painting or rebuilding a multi-step history, the
     * grid, and the imported mask when a subclass supports one. Returns without changes when no
     * usable bitmap is available.
     */
    public void reloadSourceBitmap() {
        if (!loadSourceBitmap())
            return;
        // Strokes and restored snapshots are drawn into sourceBitmap through this canvas.
        sourceCanvas = new Canvas(sourceBitmap);

        maskWidth = sourceBitmap.getWidth();
        maskHeight = sourceBitmap.getHeight();

        updateScaleFactor();
        // Back to the fit zoom without redrawing; the destination rectangle below depends on the
        // new margins.
        applyScale(baseScale, true, false);
        // Set before the first draw so updateViewSize can fit it to the view.
        dstRect.set(paddingX, paddingY, Math.min(viewWidth, scaledWidth) + paddingX, Math.min(viewHeight, scaledHeight) + paddingY);

        // Remembered so the mode can come back after a history rebuild switches to editing.
        savedMode = mode;
        // A dirty history with more than one entry is replayed onto the edit layers, so they are
        // made even when the view is in another mode.
        if (mode == Mode.MODE_EDIT_MASK || (pendingRefresh && hasMultipleStrokes())) {
            prepareEditLayers();
        }
        gridOverlay.updateBitmap(maskWidth);
        // An imported shape or an inverted plain mask needs edit mode and a fresh static mask;
        // edit mode is set without redrawing because reapplyMask redraws.
        if (isStaticMaskSupported() && (staticMaskId > 1 || staticMaskInverted)) {
            setModeInternal(Mode.MODE_EDIT_MASK, false);
            reapplyMask();
            // With no imported shape but inversion on, the result and static layers are made
            // directly; a new static layer starts transparent while inverted.
            if (staticMaskInverted && staticMaskId == 1) {
                ensureFilterBitmap();
                ensureStaticMaskLayer(maskWidth, maskHeight);
            }
        } else {
            invalidate();
        }
    }

    /**
     * Draws in layout coordinates stretched by viewMatrix: first the visible part of the source,
     * then, unless a held finger disabled drawing, the filter layer either through the result
     * layer and mask or straight over the source, then the guide grid and magnifier.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a photo is loaded or after it is recycled.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return;

        canvas.save();
        canvas.concat(viewMatrix);

        int srcLeft, srcTop, srcRight, srcBottom;

        // When the zoomed photo fits on an axis the whole axis is shown; otherwise the window
        // starts at the pan offset in mask pixels. For example viewScale 2, offsetX 400 and a 1000
        // pixel view give source columns 200 to 700.
        if (scaledWidth <= viewWidth) {
            srcLeft = 0;
            srcRight = maskWidth;
        } else {
            srcLeft = (int) (offsetX / viewScale);
            srcRight = (int) ((offsetX + viewWidth) / viewScale);
        }
        if (scaledHeight <= viewHeight) {
            srcTop = 0;
            srcBottom = maskHeight;
        } else {
            srcTop = (int) (offsetY / viewScale);
            srcBottom = (int) ((offsetY + viewHeight) / viewScale);
        }

        srcRect.set(srcLeft, srcTop, srcRight, srcBottom);
        // The destination is at most the view size and is shifted by the centring margins.
        dstRect.set(paddingX, paddingY, Math.min(viewWidth, scaledWidth) + paddingX, Math.min(viewHeight, scaledHeight) + paddingY);
        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, filterLayerPaint);

        if (drawEnabled) {
            // Rebuilds maskBitmap from the imported mask and the live stroke before composing.
            drawMaskPath();
            boolean mul = blendModeIndex == BlendPorterDuff.Mode.MULTIPLY.ordinal();
            if (resultBitmap != null) {
                // A history still being rebuilt would show a stale result layer, so only the
                // source is shown.
                if (pendingRefresh) {
                    canvas.restore();
                    return;
                }
                // The result layer is composed fresh each frame: filter layer through
                // filterMatrix, then the optional checkerboard, then the mask cuts it with
                // maskPaint.
                resultBitmap.eraseColor(Color.TRANSPARENT);
                if (filterBitmap != null) {
                    if (mul) {
                        // Multiply needs the source underneath so filterPaint's blend mode has
                        // something to blend with.
                        resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
                    }
                    resultCanvas.save();
                    resultCanvas.drawBitmap(filterBitmap, filterMatrix, mul ? filterPaint : null);
                    resultCanvas.restore();
                }
                if (maskBitmap != null) {
                    // The checkerboard was made at the zoomed size; for example a 4000 pixel wide
                    // result and a 1000 pixel grid give a factor of 4.
                    if (blackWhiteGrid && gridBitmap != null && !gridBitmap.isRecycled()) {
                        float gridScale = (float) resultBitmap.getWidth() / gridBitmap.getWidth();
                        resultCanvas.save();
                        resultCanvas.scale(gridScale, gridScale);
                        resultCanvas.drawBitmap(gridBitmap, 0f, 0f, null);
                        resultCanvas.restore();
                    }
                    resultCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
                } else if (staticMaskBitmap != null) {
                    resultCanvas.save();
                    resultCanvas.translate(maskTransform.offsetX, maskTransform.offsetY);
                    resultCanvas.drawBitmap(staticMaskBitmap, staticMaskMatrix, maskPaint);
                    resultCanvas.restore();
                }
                // filterPaint carries the layer alpha and blend mode; for multiply they were
                // already applied inside the result layer.
                canvas.drawBitmap(resultBitmap, srcRect, dstRect, mul ? null : filterPaint);
                // Subclass overlays appear in every mode except mask painting.
                if (mode != Mode.MODE_EDIT_MASK) {
                    drawOverlay(canvas);
                }
            } else if (filterBitmap != null) {
                // Without a result layer the filter goes straight over the source; saveLayer keeps
                // multiply blending against the source only inside dstRect.
                if (mul) {
                    canvas.saveLayer(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);
                } else {
                    canvas.save();
                }

                // In scale mode the filter uses the same crop as the source so it pans with it; in
                // other modes it uses its own transform, clipped to the photo.
                if (mode == Mode.MODE_SCALE) {
                    canvas.drawBitmap(filterBitmap, srcRect, dstRect, filterPaint);
                } else {
                    canvas.clipRect(dstRect);
                    canvas.drawBitmap(filterBitmap, filterViewMatrix, filterPaint);
                }
                canvas.restore();
                drawOverlay(canvas);
            }

            if (gridOverlay.isEnabled()) {
                // Grid origin follows the pan: the margin minus the pan offset.
                gridOverlay.setOffset(paddingX - offsetX, paddingY - offsetY);
                gridOverlay.setScale(viewScale);
                gridOverlay.setSize(maskWidth, maskHeight);
                gridOverlay.draw(canvas);
            }

            // Drawn last so it covers everything else.
            drawMagnifier(canvas);
        }
        canvas.restore();
    }

    /**
     * Hook called after the filter is drawn outside edit mode; empty here.
     */
    protected void drawOverlay(Canvas canvas) {

    }

    /**
     * Draws the magnifier only while a one-finger stroke adds points and the preference allows it,
     * clipped to the inscribed square.
     */
    private void drawMagnifier(Canvas canvas) {
        if (magnifierEnabled && magnifierVisible && !multiTouch) {
            canvas.save();
            canvas.translate(magnifierX, magnifierY);
            canvas.clipRect(magnifierRect);
            canvas.drawBitmap(magnifierBitmap, 0, 0, filterLayerPaint);
            canvas.restore();
        }
    }

    /**
     * Places the magnifier one magnifierSize up and left of the finger. Near the top-left corner
     * it moves right of the finger at the top edge; near one edge it is pinned so the inscribed
     * square starts at 0. For example magnifierSize 200 gives an inset of 29, and a finger at
     * (100, 300) gives dx -100, so magnifierX becomes -29.
     */
    private void updateMagnifierPosition(float x, float y) {
        float dx = x - magnifierSize;
        magnifierX = dx;
        float dy = y - magnifierSize;
        magnifierY = dy;
        int top = magnifierRect.top;
        if (dy < -top && dx < -magnifierRect.left) {
            magnifierX = x + (magnifierRect.width() / 2f);
            magnifierY = -magnifierRect.top;
        } else {
            int left = magnifierRect.left;
            if (dx < -left) {
                magnifierX = -left;
            } else if (dy < -top) {
                magnifierY = -top;
            }
        }
    }

    /**
     * Redraws the magnifier around a point in mask pixels: source and result are drawn so that
     * point sits at the centre and scaled by magnifierScale about the centre, then the brush
     * circle and a crosshair as wide as the brush are drawn in black shifted 2 pixels up and left,
     * then in white, as a shadow.
     */
    private void updateMagnifier(float x, float y) {
        if (magnifierVisible && !multiTouch && magnifierEnabled && resultBitmap != null) {
            float cx = (magnifierSize / 2f) - x;
            float cy = (magnifierSize / 2f) - y;

            // Areas outside the photo show the theme colour.
            magnifierBitmap.eraseColor(overlayColor);
            whitePaint.setStyle(Paint.Style.STROKE);
            whitePaint.setStrokeWidth(2);
            blackPaint.setStyle(Paint.Style.STROKE);
            blackPaint.setStrokeWidth(2);

            magnifierCanvas.save();
            magnifierCanvas.scale(magnifierScale, magnifierScale, magnifierSize >> 1, magnifierSize >> 1);
            magnifierCanvas.drawBitmap(sourceBitmap, cx, cy, null);
            magnifierCanvas.drawBitmap(resultBitmap, cx, cy, null);
            magnifierCanvas.restore();

            magnifierCanvas.drawCircle((magnifierSize - 4) >> 1, (magnifierSize - 4) >> 1, brushRadius, blackPaint);
            magnifierCanvas.drawCircle(magnifierSize >> 1, magnifierSize >> 1, brushRadius, whitePaint);
            magnifierCanvas.drawLine((magnifierSize - brushRadius) / 2.0f, (magnifierSize - 4) >> 1, (magnifierSize + brushRadius) / 2.0f, (magnifierSize - 4) >> 1, blackPaint);
            magnifierCanvas.drawLine((magnifierSize - 4) >> 1, (magnifierSize - brushRadius) / 2.0f, (magnifierSize - 4) >> 1, (magnifierSize + brushRadius) / 2.0f, blackPaint);
            magnifierCanvas.drawLine((magnifierSize - brushRadius) / 2.0f, (magnifierSize) >> 1, (magnifierSize + brushRadius) / 2.0f, (magnifierSize) >> 1, whitePaint);
            magnifierCanvas.drawLine((magnifierSize) >> 1, (magnifierSize - brushRadius) / 2.0f, (magnifierSize) >> 1, (magnifierSize + brushRadius) / 2.0f, whitePaint);

            // The shared paints go back to fill style after the outlines.
            whitePaint.setStyle(Paint.Style.FILL);
            blackPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Runs once, on the first layout with a height while attached: marks the view initialized,
     * picks a default brush so a brush exists before layers are made, loads the photo, then calls
     * the subclass hook and the load listener before any pending history is restored.
     */
    private void onLayoutReady() {
        if (!androidx.core.view.ViewCompat.isAttachedToWindow(this)) return;
        initialized = true;
        ensureDefaultBrush();
        reloadSourceBitmap();

        onSourceLoaded();

        if (loadListener != null) {
            loadListener.onLoaded();
        }
        restoreHistoryIfNeeded();
    }

    /**
     * Refits viewMatrix so dstRect fills the view, centred, when the size changed since the last
     * layout. filterFitScale takes the larger axis factor; for example a 1000x750 dstRect in a
     * 1080x810 view gives 1.08. The brush radius is recomputed because getScale includes that
     * factor.
     */
    private void updateViewSize(int width, int height) {
        if (!initialized && height != 0) {
            onLayoutReady();
        }
        if (!dstRect.isEmpty() && (lastViewWidth != width || lastViewHeight != height)) {
            viewMatrix.reset();
            viewMatrix.setRectToRect(new RectF(dstRect), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            viewMatrix.getValues(values);
            filterFitScale = Math.max(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
            viewMatrix.invert(inverseViewMatrix);
            updateBrushRadius();
        }
        lastViewWidth = width;
        lastViewHeight = height;
    }

    /**
     * Picks the store's default brush only when none is set, so a caller's brush survives reloads.
     */
    private void ensureDefaultBrush() {
        if (defaultBrush == null) {
            int brushId = MCBrushStore.getInstance().getDefaultBrushId();
            setDefaultBrush(MCBrushStore.getInstance().getBrushById(brushId));
        }
    }

    /**
     * Zooms, clamps the pan and redraws; fitMask also recomputes the brush radius for the new
     * zoom.
     */
    public void setScale(float scale, boolean fitMask) {
        applyScale(scale, fitMask, true);
    }

    /**
     * Records the pan as a fraction of the zoomed size, resizes, then restores the fraction. For
     * example mask width 1000 at zoom 2 with offsetX 500 gives 1000/2000 = 0.5; at zoom 3 the new
     * offsetX is 1500 - 500 = 1000. The margins are recomputed and the pan always clamped;
     * clampOffsets only decides whether to redraw.
     */
    private void applyScale(float scale, boolean fitMask, boolean clampOffsets) {
        float px = 0;
        float py = 0;
        if (scaledWidth != 0 && scaledHeight != 0) {
            px = (offsetX + maskWidth / 2.0f) / scaledWidth;
            py = (offsetY + maskHeight / 2.0f) / scaledHeight;
        }

        this.viewScale = scale;
        magnifierScale = scale + (baseScale * 0.7f);
        scaledWidth = (int) (maskWidth * scale);
        scaledHeight = (int) (maskHeight * scale);

        // Skipped while no zoomed size existed yet, when the fractions stay zero.
        if (px != 0 && py != 0) {
            offsetX = (int) (scaledWidth * px) - maskWidth / 2;
            offsetY = (int) (scaledHeight * py) - maskHeight / 2;
        }

        if (scaledWidth < viewWidth) {
            paddingX = (viewWidth - scaledWidth) / 2;
        } else {
            paddingX = 0;
        }

        if (scaledHeight < viewHeight) {
            paddingY = (viewHeight - scaledHeight) / 2;
        } else {
            paddingY = 0;
        }

        clampPan(0, 0, clampOffsets);

        if (fitMask) {
            updateBrushRadius();
        }
    }

    /**
     * Builds a checkerboard at the zoomed mask size. The column count is made odd, shrinking the
     * cell to fill the width; when space remains, two extra columns or rows are added and the grid
     * is shifted by half the rest minus a cell. For example width 1000 and cell 50 give 20
     * columns, made 21 with cell 47, leaving 13 pixels, so 23 columns start 40.5 pixels left of
     * the edge.
     */
    private void createCheckerboard() {
        int cellSize = getResources().getDimensionPixelSize(R.dimen.transparent_background_cell_size);
        int cellsCountX = scaledWidth / cellSize;
        if (cellsCountX % 2 == 0) {
            cellsCountX++;
            cellSize = scaledWidth / cellsCountX;
        }
        int cellsCountY = scaledHeight / cellSize;
        float remainingHorizontalSpace = scaledWidth - (cellsCountX * cellSize);
        float remainingVerticalSpace = scaledHeight - (cellsCountY * cellSize);
        if (remainingHorizontalSpace > 0) {
            cellsCountX += 2;
        }
        if (remainingVerticalSpace > 0) {
            cellsCountY += 2;
        }

        Paint cell = new Paint(Paint.ANTI_ALIAS_FLAG);
        cell.setColor(ResourceUtils.resolveThemeAttr(getContext(), 2130968940));

        Rect rect = new Rect(0, 0, cellSize, cellSize);

        gridBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(gridBitmap);
        // Background in the primary dark colour; every other cell is drawn over it.
        canvas.drawColor(ResourceUtils.resolveThemeAttr(getContext(), com.zalnenor.android.R.attr.colorPrimaryDark));
        canvas.translate(remainingHorizontalSpace / 2f - cellSize, remainingVerticalSpace / 2f - cellSize);
        for (int j = 0; j < cellsCountY; j++) {
            // k starts one step later on odd rows, so the cells alternate in both directions.
            int k = j % 2 == 0 ? 0 : 1;
            for (int i = 0; i < cellsCountX; i++) {
                if (k % 2 == 0) {
                    canvas.drawRect(rect, cell);
                }
                k += 1;
                rect.offset(cellSize, 0);
            }
            // Back to the left edge, one row down.
            rect.set(0, rect.bottom, cellSize, rect.bottom + cellSize);
        }
    }

    /**
     * Hook after the photo and layers load, before the load listener; empty here.
     */
    protected void onSourceLoaded() {
    }

    /**
     * Bakes the finished stroke into sourceBitmap: the filter is drawn through the mask onto the
     * whole result layer, that is drawn onto the source, and the mask is cleared. Snapshots are
     * taken of sourceBitmap, so this runs before commitStroke.
     */
    protected void applyStroke() {
        drawMaskLayers(sourceBitmap, sourceCanvas, null, strokePath, brush);
    }

    /**
     * Canvas that subclasses paint brush dots on; here the mask canvas.
     */
    protected Canvas getDotPaintCanvas() {
        return maskCanvas;
    }

    /**
     * Reloads the shared editable image when its bitmap is gone, then takes an editable version of
     * it; false tells reloadSourceBitmap to stop.
     */
    protected boolean loadSourceBitmap() {
        Bitmap currentBitmap = photoSource.getBitmap();
        if (currentBitmap == null) {
            photoSource = PSApplication.reloadEditableImage(true);
        }
        sourceBitmap = BitmapUtils2.prepareForEditing(photoSource.getBitmap());
        return sourceBitmap != null && !sourceBitmap.isRecycled();
    }

    /**
     * Rebinds the history canvas to sourceBitmap; needed after the bitmap is replaced or refilled
     * in place by a loader.
     */
    protected void resetHistoryCanvas() {
        sourceCanvas.setBitmap(null);
        sourceCanvas = new Canvas(sourceBitmap);
    }

    /**
     * Fit zoom from the measured size: the scale of a matrix fitting the mask into the view. With
     * no rotation the skew term is zero, so the result is the x scale, for example 1080/4000 =
     * 0.27 for a 4000x3000 photo in a 1080x1920 view.
     */
    public void updateScaleFactor() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        RectF maskRect = new RectF(0, 0, maskWidth, maskHeight);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        Matrix mat = new Matrix();
        mat.setRectToRect(maskRect, viewRect, Matrix.ScaleToFit.CENTER);
        float[] values = new float[9];
        mat.getValues(values);
        // Scale that fits the photo into the view.
        baseScale = (float) Math.sqrt((float) Math.pow(values[Matrix.MSCALE_X], 2) + (float) Math.pow(values[Matrix.MSKEW_Y], 2));
    }

    /**
     * Converts the default brush's screen radius into mask pixels: 40 screen pixels at a total
     * scale of 0.5 give an 80 pixel radius. Does nothing without a default brush.
     */
    public void updateBrushRadius() {
        if (defaultBrush == null) {
            return;
        }
        scaledBrushRadius = defaultBrush.getRadius();
        int radius = (int) (scaledBrushRadius / getScale());
        setColorRadiusScale(radius);
    }

    /**
     * Total scale from mask pixels to screen: zoom times the fitting factors.
     */
    public float getScale() {
        return viewScale * fitScale * densityScale * filterFitScale;
    }

    public void clearPaths() {
        clearAllPaths();
    }

    public void setFilterLayerPhotoPath(PhotoPath filterPhotoPath) {
        this.filterPhotoPath = filterPhotoPath;
    }

    /**
     * Receives mask pixels from segmentation; empty here.
     */
    protected void setFilterLayerPixelsPlaceholder(int[] maskPixels) {

    }

    /**
     * Scratch pixel array at mask size, from BitmapUtils2.getTempPixels.
     */
    protected int[] getMaskPixels() {
        return getMaskPixelsFor(maskWidth, maskHeight);
    }

    protected int[] getMaskPixelsFor(int w, int h) {
        return BitmapUtils2.getTempPixels(w, h);
    }

    /**
     * New filter pixels of any size, keeping the layer's transform and redrawing.
     */
    public void updateFilteredLayer(int[] pixels, int width, int height) {
        setFilterLayerPixels(pixels, width, height, false, true);
    }

    /**
     * Writes pixels into the filter layer, first recreating it and refitting its zoom if the size
     * differs; resetTransform also re-centres it and clears rotation and flips. pixels must hold
     * at least width times height values.
     */
    public void setFilterLayerPixels(int[] pixels, int width, int height, boolean resetTransform, boolean render) {
        Logger2.debug("::::update filtered layer, w: %s h: %s", width, height);
        if (filterBitmap != null) {
            Logger2.debug("::::current filtered layer w: %s h: %s", filterBitmap.getWidth(), filterBitmap.getHeight());
        }

        ensureFilteredLayer(width, height);
        if (resetTransform) {
            updateFilterLayerMatrix();
        }

        filterBitmap.setPixels(pixels, 0, filterBitmap.getWidth(), 0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
        // Counts as an edit for press-to-compare in scale mode.
        modified = true;
        if (render) {
            invalidate();
        }
    }

    /**
     * Drops references only; the bitmaps are not recycled, and onDraw and composeResultBitmap then
     * take the paths without these layers.
     */
    private void clearStaticLayers() {
        staticMaskBitmap = null;
        staticMaskCanvas = null;
    }

    private void clearResultLayers() {
        resultBitmap = null;
        resultCanvas = null;
    }

    /**
     * Computes the cover zoom for a w by h filter layer at the fit zoom, because computeFitScale
     * reads the fit-zoom margins, then goes back to the previous zoom and pan. The pan is restored
     * by hand because applyScale moves it.
     */
    protected void fitFilterLayer(int w, int h) {
        float prevScale = viewScale;
        int offX = offsetX;
        int offY = offsetY;
        applyScale(baseScale, false, false);
        float scale = computeFitScale(w, h);
        if (scale != 0) {
            filterTransform.scale = scale;
            filterTransform.maxScale = scale * 8;
        }
        applyScale(prevScale, false, false);
        offsetX = offX;
        offsetY = offY;
    }

    /**
     * Zoom at which a w by h layer covers the photo area between the margins: the larger of the
     * two axis ratios, so it may overflow one axis. For example a 1000x750 area and a 2000x1000
     * layer give max(0.5, 0.75) = 0.75.
     */
    private float computeFitScale(float w, float h) {
        RectF imgRect = new RectF(0, 0, w, h);
        RectF viewRect = new RectF(paddingX, paddingY, viewWidth - paddingX, viewHeight - paddingY);
        Matrix mat = new Matrix();
        mat.setRectToRect(imgRect, viewRect, Matrix.ScaleToFit.CENTER);
        return Math.max(viewRect.width() / w, viewRect.height() / h);
    }

    /**
     * Offset that centres the filter layer over the zoomed photo; for example a 1000 pixel photo
     * at zoom 1 and a 2000 pixel layer at scale 0.75 give (1000 - 1500) / 2 = -250.
     */
    private float getDefaultFilterLayerOffsetX() {
        return ((maskWidth * viewScale) - filterBitmap.getWidth() * filterTransform.scale) / 2.0f;
    }

    private float getDefaultFilterLayerOffsetY() {
        return ((maskHeight * viewScale) - filterBitmap.getHeight() * filterTransform.scale) / 2.0f;
    }

    /**
     * Keeps the imported mask covering the photo: each offset is held between the negative
     * overhang of the scaled mask and 0, then staticMaskMatrix is rebuilt as a flip about the mask
     * centre followed by its zoom relative to the fit. For example mask width 1000, baseScale 0.5
     * and a 1000 pixel mask at scale 1 give minX (500 - 1000) / 0.5 = -1000. Does nothing without
     * an imported mask.
     */
    private void clampFilterOffsets() {
        if (!hasStaticMask()) return;
        float minX = (maskWidth * baseScale - staticMaskBitmap.getWidth() * maskTransform.scale) / baseScale;
        float minY = (maskHeight * baseScale - staticMaskBitmap.getHeight() * maskTransform.scale) / baseScale;

        if (maskTransform.offsetX < minX) {
            maskTransform.offsetX = (int) minX;
        } else if (maskTransform.offsetX > 0) {
            maskTransform.offsetX = 0;
        }

        if (maskTransform.offsetY < minY) {
            maskTransform.offsetY = minY;
        } else if (maskTransform.offsetY > 0) {
            maskTransform.offsetY = 0;
        }

        staticMaskMatrix.reset();
        staticMaskMatrix.preScale(
                maskTransform.flipH ? -1f : 1f,
                maskTransform.flipV ? -1f : 1f,
                staticMaskBitmap.getWidth() >> 1, staticMaskBitmap.getHeight() >> 1
        );
        staticMaskMatrix.postScale(maskTransform.scale / baseScale, maskTransform.scale / baseScale);
    }

    /**
     * Hook for painting one brush stamp; gets the target layer, the stamp rectangle in mask pixels
     * and the step from the previous stamp. Empty here.
     */
    protected void applyBrushStamp(Bitmap sourceBitmap, Bitmap mask,
                                   int x, int y, int width, int height,
                                   int blurPadding, int opacityApplyThreshold,
                                   ColorSplashPath path) {

    }

    /**
     * Rebuilds the brush for a radius in mask pixels, keeping the current brush's mode and the
     * stored blur, opacity and shape, and stores the diameter relative to the mask width for
     * history, e.g. radius 20 on a 1000 pixel mask gives 0.04. Radii of zero or less are ignored;
     * a brush or default brush must exist. The magnifier is allocated the first time.
     */
    public void setColorRadiusScale(int radius) {
        if (radius > 0) {
            brushRadius = radius * magnifierScale;
            int diameter = radius * 2;
            if (maskWidth != 0) {
                brushRelativeSize = (float) diameter / maskWidth;
            }

            MCBrush anotherBrush = brush == null ? defaultBrush : brush;
            MCBrush.Mode brushMode = anotherBrush.getMode();
            brush = new MCBrush(diameter, brushBlur, brushOpacity, brushShape);
            brush.setMode(brushMode);

            if (magnifierBitmap == null) {
                magnifierBitmap = Bitmap.createBitmap(magnifierSize, magnifierSize, Bitmap.Config.ARGB_8888);
                magnifierCanvas = new Canvas(magnifierBitmap);
                int insetSize = (int) (magnifierSize / Math.sqrt(2));
                magnifierRect.set((magnifierSize - insetSize) >> 1, (magnifierSize - insetSize) >> 1, (magnifierSize + insetSize) >> 1, (magnifierSize + insetSize) >> 1);
            }
        }
    }

    /**
     * Used by replayStroke, so the mask holds only the replayed stroke.
     */
    protected void drawMaskPath(ColorSplashPath propertiesHolder, Path path, Paint paint) {
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawPath(path, paint);
    }

    /**
     * Converts the imported mask into a new bitmap through NDKBridge; an imported mask must exist.
     */
    public Bitmap getAlphaMask() {
        int[] pixels = new int[staticMaskBitmap.getWidth() * staticMaskBitmap.getHeight()];
        NDKBridge nDKBridge = new NDKBridge();
        nDKBridge.setJPEGMaskToAlphaMask(staticMaskBitmap, pixels, staticMaskBitmap.getWidth(), staticMaskBitmap.getHeight(), false);
        return Bitmap.createBitmap(pixels, staticMaskBitmap.getWidth(), staticMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Same precondition as getAlphaMask, with a black and white conversion.
     */
    public Bitmap getBlackWhiteMask() {
        int[] pixels = new int[staticMaskBitmap.getWidth() * staticMaskBitmap.getHeight()];
        new NDKBridge().jpegMaskBlue2White(staticMaskBitmap, pixels, false);
        return Bitmap.createBitmap(pixels, staticMaskBitmap.getWidth(), staticMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public MCBrush.Mode getBrushMode() {
        return brush.getMode();
    }

    public void addHistoryListener(history.HistoryListener listener) {
        if (historyListeners.contains(listener)) {
            return;
        }
        historyListeners.add(listener);
    }

    public void removeHistoryListener(history.HistoryListener listener) {
        historyListeners.remove(listener);
    }

    public void setBrushMode(MCBrush.Mode mode) {
        if (brush != null && mode != brush.getMode()) {
            brush.setMode(mode);
        }
    }

    public MCBrush getDefaultBrush() {
        return defaultBrush;
    }

    /**
     * Ignores the same instance; otherwise copies the brush's blur, opacity and shape, rebuilds
     * the brush at its radius, then applies its draw or erase mode.
     */
    public void setDefaultBrush(MCBrush defaultBrush) {
        if (this.defaultBrush != null && this.defaultBrush == defaultBrush) {
            return;
        }
        this.defaultBrush = defaultBrush;
        brushBlur = defaultBrush.getBlurLevel();
        brushOpacity = this.defaultBrush.getOpacity();
        brushShape = this.defaultBrush.getShape();
        updateBrushRadius();
        setBrushMode(defaultBrush.getMode());
    }

    public int getStaticMaskId() {
        return staticMaskId;
    }

    /**
     * Restores a saved placement given relative to the photo: scale as a multiple of the fit zoom
     * and offsets as fractions of the mask size at that zoom. NaN keeps the scale or centres the
     * layer. For example offsetX 0.1 with baseScale 0.25 and mask width 4000 gives 100.
     */
    public void setFilterLayerTransform(float offsetX, float offsetY, float scale, float angle, boolean flipH, boolean flipV) {
        if (!Float.isNaN(scale)) {
            filterTransform.scale = scale * baseScale;
            filterTransform.maxScale = baseScale * 8;
        }
        filterTransform.flipH = flipH;
        filterTransform.flipV = flipV;
        if (!Float.isNaN(offsetX)) {
            filterTransform.offsetX = offsetX * baseScale * maskWidth;
        } else if (filterBitmap != null) {
            filterTransform.offsetX = getDefaultFilterLayerOffsetX();
        }
        if (!Float.isNaN(offsetY)) {
            filterTransform.offsetY = offsetY * baseScale * maskHeight;
        } else if (filterBitmap != null) {
            filterTransform.offsetY = getDefaultFilterLayerOffsetY();
        }
        filterTransform.angle = angle;
        updateFilterMatrices();
    }

    /**
     * Adopts a loaded bitmap as the source and points the history canvas at it.
     */
    protected void setCurrentBitmapForHistory(Bitmap bitmap) {
        sourceBitmap = bitmap;
        resetHistoryCanvas();
    }

    /**
     * Sets the imported mask's placement from relative values, offsets as fractions of the mask
     * size and scale as a multiple of the fit zoom, then clamps it and rebuilds its matrix;
     * callers redraw.
     */
    public void setMaskTransform(float offsetX, float offsetY, float scale, boolean flipH, boolean flipV) {
        maskTransform.offsetX = offsetX * maskWidth;
        maskTransform.offsetY = offsetY * maskHeight;
        maskTransform.scale = scale * baseScale;
        maskTransform.maxScale = baseScale * 8;
        maskTransform.flipH = flipH;
        maskTransform.flipV = flipV;
        clampFilterOffsets();
    }

    /** Puts the imported mask back at its fitted place, unflipped. */
    public void resetMaskTransform() {
        setMaskTransform(0, 0, 1, false, false);
        invalidate();
    }

    public boolean hasFilterBitmap() {
        return filterBitmap != null && !filterBitmap.isRecycled();
    }

    /** Renders the imported mask again from its id, fit and inversion. */
    public void updateMask() {
        reapplyMask();
    }

    /** Makes sure the edit layers match the current history, then draws the mask again. */
    public void redrawMask() {
        if (mode == Mode.MODE_EDIT_MASK) {
            prepareEditLayers();
        }
        invalidate();
    }

    public boolean hasBrush() {
        return brush != null;
    }

    /**
     * redo and undo read the last entry of their vector, which throws NoSuchElementException when
     * it is empty, so callers check hasRedoHistory or the undo history first.
     */
    public void redo() {
        historyManager.redo();
    }

    public void undo() {
        historyManager.undo();
    }

    /**
     * Re-centres the filter horizontally and reports whether it moved; the matrices are not
     * rebuilt here.
     */
    public boolean syncFilterOffsetX() {
        if (filterBitmap != null && filterTransform.offsetX != getDefaultFilterLayerOffsetX()) {
            filterTransform.offsetX = getDefaultFilterLayerOffsetX();
            return true;
        }
        return false;
    }

    public boolean syncFilterOffsetY() {
        if (filterBitmap != null && filterTransform.offsetY != getDefaultFilterLayerOffsetY()) {
            filterTransform.offsetY = getDefaultFilterLayerOffsetY();
            return true;
        }
        return false;
    }

    /**
     * Shows the edits again and redraws.
     */
    public void resetDirty() {
        drawEnabled = true;
        invalidate();
    }

    /**
     * Only flags the history for rebuilding; applyHistory or the first layout does the work.
     */
    public void markDirty() {
        pendingRefresh = true;
    }

    /**
     * Rebuilds the mask from a history set from outside, as from a restored cookie. Before the
     * first layout the rebuild waits for the source to load.
     */
    public void applyHistory() {
        markDirty();
        if (initialized) {
            restoreHistoryIfNeeded();
        }
    }

    /**
     * Deletes every snapshot file of both histories, empties them and tells the listeners.
     */
    public void clearAllPaths() {
        Context context = AppCore.getAppContext();
        int size = redoHistory.size();
        for (int i = 0; i < size; i++) {
            ColorSplashPath path = redoHistory.elementAt(i);
            FileIOTools.removeFile(context, path.file());
        }
        size = undoHistory.size();
        for (int i = 0; i < size; i++) {
            ColorSplashPath path = undoHistory.elementAt(i);
            FileIOTools.removeFile(context, path.file());
        }
        undoHistory.clear();
        redoHistory.clear();
        notifyHistoryChanged();
    }

    /**
     * Deletes redo snapshot files and empties redo without telling listeners; commitStroke does
     * the same before each new step.
     */
    public void clearRedoHistory() {
        Context context = getContext();
        for (ColorSplashPath path : redoHistory) {
            FileIOTools.removeFile(context, path.file());
        }
        redoHistory.clear();
    }

    /**
     * Draws the filter through the mask into the result layer, then the result onto canvas; with a
     * dirtyRect only that region is copied at each step. The mask is cleared afterwards so the
     * next stroke starts empty.
     */
    protected void drawMaskLayers(Bitmap current, Canvas canvas, Rect dirtyRect, Path path, MCBrush brush) {
        if (dirtyRect == null) {
            resultCanvas.drawBitmap(filterBitmap, 0, 0, filterLayerPaint);
            resultCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            canvas.drawBitmap(resultBitmap, 0, 0, null);
        } else {
            resultCanvas.drawBitmap(filterBitmap, dirtyRect, dirtyRect, filterLayerPaint);
            resultCanvas.drawBitmap(maskBitmap, dirtyRect, dirtyRect, maskPaint);
            canvas.drawBitmap(resultBitmap, dirtyRect, dirtyRect, null);
        }
        maskBitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Bitmap that snapshots are written from and restored into.
     */
    protected Bitmap getCurrentBitmapForHistory() {
        return sourceBitmap;
    }

    /**
     * Extra layer replayStroke stamps onto instead of the history bitmap; none here.
     */
    protected Bitmap getCurrentLayerBitmap() {
        return null;
    }

    /**
     * Replays a recorded stroke onto current. Points are stored as fractions of the mask size;
     * each becomes mask pixels and widens the union of brush rectangles. The brush comes from the
     * first point's width and erase flag and the entry's blur, opacity and shape. For example
     * (0.5, 0.25) on a 2000x1000 mask is (1000, 250); with visible radius 30 its rectangle is
     * 970..1030 by 220..280.
     */
    protected void replayStroke(ColorSplashPath path, Bitmap current, Bitmap initialLayer) {
        Path strokePath = new Path();

        Vector<HistoryItem> points = path.path();
        MCBrush brush = null;

        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;

        for (int i = 0; i < points.size(); i++) {
            HistoryItem brushCenter = points.elementAt(i);

            float x = brushCenter.getX();
            float y = brushCenter.getY();
            float spotWidth = brushCenter.getSpotWidth() * maskWidth;

            if (brush == null) {
                brush = new MCBrush((int) spotWidth, path.getBrushBlurLevel(), path.getBrushOpacity(), path.getBrushShape() == 0 ? MCBrush.Shape.CIRCLE : MCBrush.Shape.SQUARE);
                brush.setMode(brushCenter.getIsRevert() ? MCBrush.Mode.ERASE : MCBrush.Mode.DRAW);
            }

            int sx = (int) (x * maskWidth);
            int sy = (int) (y * maskHeight);
            int l = Math.max(0, sx - brush.getVisibleRadius());
            int t = Math.max(0, sy - brush.getVisibleRadius());
            int r = Math.min(maskWidth, sx + brush.getVisibleRadius());
            int b = Math.min(maskHeight, sy + brush.getVisibleRadius());
            if (points.size() == 1 || i == 0) {
                strokePath.moveTo(sx, sy);
            }
            strokePath.lineTo(sx, sy);

            if (left < 0) {
                left = l;
                top = t;
                right = r;
                bottom = b;
            } else {
                if (l < left) {
                    left = l;
                }
                if (t < top) {
                    top = t;
                }
                if (r > right) {
                    right = r;
                }
                if (b > bottom) {
                    bottom = b;
                }
            }
        }
        // A single point has no line to draw; only the stamp below paints it.
        if (points.size() > 1) {
            drawMaskPath(path, strokePath, brush.getPathPaint());
        }
        // Stamps onto the subclass layer when there is one, else onto current.
        applyBrushStamp((initialLayer != null ? initialLayer : current), filterBitmap, left, top, right - left, bottom - top, 0, 0, path);
        Canvas mask = new Canvas(current);
        dirtyRect.set(left, top, right, bottom);
        // The flips stored with the entry apply while composing it.
        maskTransform.flipH = path.isStaticMaskFlipH();
        maskTransform.flipV = path.isStaticMaskFlipV();
        drawMaskLayers(current, mask, dirtyRect, strokePath, brush);
    }

    /**
     * More than one entry, because an empty history gets a base entry when the edit layers are
     * prepared.
     */
    public boolean hasMultipleStrokes() {
        return undoHistory.size() > 1;
    }

    public void eraseFilterLayer() {
        if (filterBitmap != null) {
            filterBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    /**
     * Copies an entry keeping its subclass, so moves between undo and redo keep segmentation and
     * correction data.
     */
    protected ColorSplashPath copyPath(ColorSplashPath colorSplashPath) {
        if (colorSplashPath instanceof SegmentationTask) {
            return new SegmentationTask((SegmentationTask) colorSplashPath);
        } else if (colorSplashPath instanceof ManualCorrectionPath) {
            return new ManualCorrectionPath((ManualCorrectionPath) colorSplashPath);
        }
        return new ColorSplashPath(colorSplashPath);
    }

    public void setModified(boolean modified) {
        if (this.modified != modified) {
            this.modified = modified;
            invalidate();
        }
    }

    /**
     * Re-fits and centres the filter layer and redraws.
     */
    public void refreshFilterLayer() {
        updateFilterLayerMatrix();
        invalidate();
    }

    /** Puts the filter layer back in its fitted place and the view back in its starting modes. */
    public void reset() {
        onReset();
    }

    /**
     * Back to mask painting with a drawing brush, then re-fits the filter layer.
     */
    public void onReset() {
        resetMode();
        resetBrushMode();
        refreshFilterLayer();
    }

    protected void resetMode() {
        setMode(Mode.MODE_EDIT_MASK);
    }

    protected void resetBrushMode() {
        setBrushMode(MCBrush.Mode.DRAW);
    }

    /** Whether touches in this mode paint the mask. */
    protected boolean isMaskEditMode(Mode mode) {
        return mode == Mode.MODE_EDIT_MASK;
    }

    /** Whether holding a finger in scale mode shows the original for comparison. */
    protected boolean isInteractive() {
        return true;
    }

    /**
     * Resets the filter layer to cover the photo, centred, unrotated and unflipped, with an
     * eightfold zoom limit, tells the rotation listener angle 0 and rebuilds the matrices. No-op
     * without a filter layer.
     */
    private void updateFilterLayerMatrix() {
        if (filterBitmap != null) {
            filterTransform.scale = computeFitScale(filterBitmap.getWidth(), filterBitmap.getHeight());
            filterTransform.maxScale = filterTransform.scale * 8;
            filterTransform.angle = 0;

            filterTransform.offsetX = getDefaultFilterLayerOffsetX();
            filterTransform.offsetY = getDefaultFilterLayerOffsetY();

            filterTransform.flipV = false;
            filterTransform.flipH = false;

            if (rotationListener != null) {
                rotationListener.onRotationChanged(filterTransform.angle);
            }

            updateFilterMatrices();
        }
    }

    /**
     * Builds both filter matrices from filterTransform: flip about the bitmap centre, zoom,
     * rotation about the zoomed centre, then the offset. filterMatrix works in mask pixels, so
     * zoom and offset are divided by baseScale; filterViewMatrix works in layout pixels and adds
     * the margins. For example scale 0.5 with baseScale 0.25 draws the layer at twice its size in
     * mask pixels.
     */
    public void updateFilterMatrices() {
        if (filterBitmap == null || filterBitmap.isRecycled()) return;

        float s = filterBitmap.getWidth();
        float sy = filterBitmap.getHeight();
        float scale = filterTransform.scale / baseScale;
        filterMatrix.reset();
        filterMatrix.preScale(scale, scale);
        filterMatrix.preScale(
            filterTransform.flipH ? -1 : 1,
            filterTransform.flipV ? -1 : 1,
            filterBitmap.getWidth() / 2f,
            filterBitmap.getHeight() / 2f
        );
        filterMatrix.postRotate(filterTransform.angle, scale * s / 2f, scale * sy / 2f);
        filterMatrix.postTranslate(filterTransform.offsetX / baseScale, filterTransform.offsetY / baseScale);

        filterViewMatrix.reset();
        filterViewMatrix.preScale(filterTransform.scale, filterTransform.scale);
        filterViewMatrix.preScale(
            filterTransform.flipH ? -1f : 1f,
            filterTransform.flipV ? -1f : 1f,
            filterBitmap.getWidth() / 2f, filterBitmap.getHeight() / 2f
        );
        filterViewMatrix.postRotate(filterTransform.angle, s * filterTransform.scale / 2f, sy * filterTransform.scale / 2f);
        filterViewMatrix.postTranslate(filterTransform.offsetX + paddingX, filterTransform.offsetY + paddingY);
    }

    /**
     * True when SegmentationAlgorithm finds a segmentation entry in the undo history.
     */
    public boolean hasPaths() {
        return SegmentationAlgorithm.containsSegmentationTask(undoHistory);
    }

    /**
     * Applies a segmentation mask. With segmentation entries in the history, each gets the new
     * flags, file name and photo ratio, the history before it is restored, the pixels go to the
     * subclass and a snapshot is written to that entry's file; afterwards every path is replayed.
     * Otherwise a new segmentation entry is appended and committed, which writes a snapshot for
     * it.
     */
    public void setSegmentationMask(int[] maskPixels, boolean enhanced, String enhancedMaskFileName) {
        if (hasPaths()) {
            for (int i = 0; i < undoHistory.size(); i++) {
                ColorSplashPath path = undoHistory.get(i);
                if (path instanceof SegmentationTask) {
                    SegmentationTask task = (SegmentationTask) path;
                    task.setEnhanced(enhanced);
                    if (enhanced) {
                        task.setEnhancedMaskFileName(enhancedMaskFileName);
                    } else {
                        task.setMaskFileName(enhancedMaskFileName);
                    }
                    task.setOriginalPhotoRatio((float) photoSource.getBitmap().getWidth() / photoSource.getBitmap().getHeight());
                    staticMaskBitmap.eraseColor(Color.TRANSPARENT);
                    // subList(0, i) is the history before this entry.
                    historyManager.restoreHistoryList(undoHistory.subList(0, i));
                    setFilterLayerPixelsPlaceholder(maskPixels);
                    historyManager.saveMaskFile(FileIOTools.extractFileNameWithExt(path.file()));
                }
            }
            staticMaskBitmap.eraseColor(Color.TRANSPARENT);
            historyManager.restoreAllPaths();
        } else {
            setFilterLayerPixelsPlaceholder(maskPixels);

            SegmentationTask task = new SegmentationTask(0, (float) photoSource.getBitmap().getWidth() / photoSource.getBitmap().getHeight());
            currentPath = task;

            task.setEnhanced(enhanced);
            if (enhanced) {
                ((SegmentationTask) currentPath).setEnhancedMaskFileName(enhancedMaskFileName);
            } else {
                ((SegmentationTask) currentPath).setMaskFileName(enhancedMaskFileName);
            }

            currentPath.setStaticMaskFlipV(maskTransform.flipV);
            currentPath.setStaticMaskFlipH(maskTransform.flipH);

            undoHistory.add(currentPath);
            // commitStroke returns early unless a stroke is active, so the flag is set to commit
            // this entry.
            strokeActive = true;
            commitStroke();
            currentPath = null;
        }
        postInvalidate();
    }

    public void invertStaticMask(boolean invert) {
        setStaticMaskInverted(null, invert);
    }

    /**
     * Marks the latest entry inverted, adding a base entry first when the history is empty, then
     * inverts the existing imported mask in place or makes a new static layer, which starts
     * transparent while inverted.
     */
    private void setStaticMaskInverted(String fileName, boolean invert) {
        Logger2.debug("::::invert static mask: %s", invert);
        if (undoHistory.isEmpty()) {
            addMaskPath(fileName);
        }
        undoHistory.lastElement().setInverted(invert);
        this.staticMaskInverted = invert;
        ensureFilterBitmap();
        if (staticMaskBitmap != null) {
            new NDKBridge().invertPNGMask(staticMaskBitmap);
        } else {
            ensureStaticMaskLayer(maskWidth, maskHeight);
        }
        invalidate();
    }

    /**
     * Writes a snapshot of the source and appends a new entry pointing at it with the current
     * brush and mask placement, replacing currentPath. A null name gets a timestamp name.
     */
    private void addMaskPath(String fileName) {
        String path = historyManager.saveMaskFile(fileName);
        createCurrentPath();
        currentPath.File(path);
        undoHistory.add(currentPath);
    }

    /**
     * Zooms a layer about a pivot. Requests below 0.05 or above maxScale are ignored, and the
     * result is raised to minScale. The offset moves by half the size change at the pivot: scale 1
     * to 2 at pivot 400 shifts it by (400 - 800) / 2 = -200.
     */
    protected final void zoomAt(LayerTransform transform, float newScale, int pivotX, int pivotY) {
        if (newScale >= 0.05f && newScale <= transform.maxScale) {
            float s = transform.scale;
            float px = pivotX;
            float py = pivotY;
            float scale = Math.max(transform.minScale, newScale);
            transform.scale = scale;
            transform.offsetX += (s * px - scale * px) / 2.0f;
            transform.offsetY += (s * py - scale * py) / 2.0f;
        }
    }

    /**
     * Moves or pinches a layer: one finger adds its movement to the offsets; two fingers scale by
     * the ratio of pointer distances, with the layer size passed as pivot. Returns false for
     * ACTION_POINTER_UP and unhandled actions.
     */
    public boolean handleLayerTouch(MotionEvent event, LayerTransform transform, int width, int height) {
        boolean handled = true;
        if (pinchToZoomAllowed && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            multiTouch = true;
            secondTouchX = event.getX(1);
            secondTouchY = event.getY(1);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                multiTouch = false;
                if (event.getPointerCount() == 1) {
                    touchDown = true;
                } else if (pinchToZoomAllowed && event.getPointerCount() == 2) {
                    multiTouch = true;
                    touchDown = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                magnifierVisible = false;
                touchDown = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 1 && touchDown) {
                    transform.offsetX += event.getX() - lastX;
                    transform.offsetY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                } else {
                    if (pinchToZoomAllowed && event.getPointerCount() == 2) {
                        // Ratio of the current to the previous finger distance, e.g. 200 to 300
                        // pixels gives 1.5, so the scale is multiplied by 1.5.
                        PointVector v1 = new PointVector(lastX - secondTouchX, lastY - secondTouchY);
                        float factor = (float) (new PointVector(event.getX() - event.getX(1), event.getY() - event.getY(1)).length()
                                / v1.length());
                        float scale = transform.scale;
                        zoomAt(transform, scale + (factor - 1) * scale, width, height);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    if (pinchToZoomAllowed && event.getPointerCount() == 2) {
                        secondTouchX = event.getX(1);
                        secondTouchY = event.getY(1);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                touchDown = false;
                handled = false;
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Drags the imported mask; after each move the offsets are clamped and its matrix rebuilt.
     * Returns false without an imported mask.
     */
    private boolean onScaleMaskTouch(MotionEvent event) {
        boolean handled;
        if (hasStaticMask()) {
            handled = handleLayerTouch(event, maskTransform, staticMaskBitmap.getWidth(), staticMaskBitmap.getHeight());
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                clampFilterOffsets();
                invalidate();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Moves and pinches the filter layer, then mirrors the event for a flipped layer before the
     * rotation detector sees it, so rotation turns the same way on screen. The event is mirrored
     * in place after handleLayerTouch has used it.
     */
    private boolean onTransformTouch(MotionEvent event) {
        boolean handled;
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            handled = handleLayerTouch(event, filterTransform, filterBitmap.getWidth(), filterBitmap.getHeight());
            filterTouchMatrix.reset();
            filterTouchMatrix.preScale(filterTransform.flipH ? -1f : 1f, filterTransform.flipV ? -1f : 1f,
                    filterBitmap.getWidth() >> 1, filterBitmap.getHeight() >> 1);
            event.transform(filterTouchMatrix);
            rotationDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                updateFilterMatrices();
                invalidate();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public void setWorking(boolean working) {
        previewMode = working;
    }

    /**
     * Adds a pan step and clamps each offset from 0 to zoomed size minus view size; the lower
     * bound is applied last, so a photo smaller than the view gets offset 0. For example zoomed
     * width 1200 in a 1000 pixel view allows 0 to 200.
     */
    private void clampPan(float dx, float dy, boolean invalidate) {
        offsetX += dx;
        offsetY += dy;
        offsetX = Math.min(offsetX, scaledWidth - viewWidth);
        offsetY = Math.min(offsetY, scaledHeight - viewHeight);
        offsetX = Math.max(0, offsetX);
        offsetY = Math.max(0, offsetY);
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Double taps are not used; returning false leaves them unconsumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * History rebuilds run on the worker thread and redraw from there, so off the main thread the
     * redraw is posted.
     */
    @Override
    public void invalidate() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            postInvalidate();
        } else {
            super.invalidate();
        }
    }

    /**
     * Maps the event into layout coordinates with inverseViewMatrix, in place, so all handlers
     * work in the same space as onDraw, then dispatches by mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        event.transform(inverseViewMatrix);
        // Press to compare: in scale mode, once edited, one finger down hides the edits and
        // lifting or cancelling shows them again.
        if (modified && !previewMode && isInteractive() && mode == Mode.MODE_SCALE && event.getPointerCount() == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (drawEnabled) {
                        drawEnabled = false;
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (!drawEnabled) {
                        drawEnabled = true;
                        invalidate();
                    }
                    break;
                }
            }
        }

        // Transform and mask-scaling modes handle the whole gesture themselves.
        if (mode == Mode.MODE_TRANSFORM_FOREGROUND) return onTransformTouch(event);
        if (mode == Mode.MODE_SCALE_MASK) {
            return onScaleMaskTouch(event);
        }
        int actionMasked = event.getActionMasked();
        // A second finger cancels any started stroke and begins a pinch.
        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            multiTouch = true;
            if (pinchToZoomAllowed) {
                touchDown = false;
                secondTouchX = event.getX(1);
                secondTouchY = event.getY(1);
            }
            if (isMaskEditMode(mode)) {
                cancelCurrentStroke();
            }
        }
        switch (actionMasked) {
            // The stroke itself begins on the first move or on release.
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                multiTouch = false;
                touchDown = true;
                if (isMaskEditMode(mode) && event.getPointerCount() == 1) {
                    startPending = true;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Single-finger painting: batched historical samples are added without redrawing,
                // and the newest sample redraws only when more than 55 ms passed since the last
                // redraw.
                if (isMaskEditMode(mode) && !multiTouch && event.getPointerCount() == 1) {
                    if (startPending) {
                        startPending = false;
                        startStroke(event.getX(), event.getY());
                    }
                    if (strokeActive) {
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            addPaintPoint(event.getHistoricalX(0, i), event.getHistoricalY(0, i), false, event.getAction());
                        }
                        if (lastTouchX < 0) {
                            lastTouchX = event.getX();
                            lastTouchY = event.getY();
                        }

                        boolean shouldDraw = (event.getEventTime() - lastSampleTime) > 55;
                        addPaintPoint(event.getX(), event.getY(), shouldDraw, event.getAction());
                        if (shouldDraw) {
                            lastSampleTime = event.getEventTime();
                        }
                    }
                } else if (multiTouch) {
                    float dx = 0, dy = 0;
                    if (pinchToZoomAllowed && event.getPointerCount() == 2) {
                        PointVector v1 = new PointVector(lastX - secondTouchX, lastY - secondTouchY);
                        PointVector v2 = new PointVector(event.getX() - event.getX(1), event.getY() - event.getY(1));

                        float scale = (float) (v2.length() / v1.length());
                        if ((viewScale + viewScale * (scale - 1) <= 16)) {
                            setScale(Math.max(baseScale, viewScale + viewScale * (scale - 1)), true);
                        }

                        dx = lastX - event.getX();
                        dy = lastY - event.getY();

                        secondTouchX = event.getX(1);
                        secondTouchY = event.getY(1);
                        scaled = true;
                    }
                    lastX = event.getX();
                    lastY = event.getY();

                    clampPan(dx, dy, true);
                } else if (mode == Mode.MODE_SCALE && touchDown) {
                    float dx = lastX - event.getX();
                    float dy = lastY - event.getY();

                    lastX = event.getX();
                    lastY = event.getY();

                    clampPan(dx, dy, true);
                }
                return true;
            }
            // On release in edit mode the stroke is finished: a tap with no move still starts one
            // so it records a point, then the last point is added, baked into the source and
            // committed. After a pinch, commitStroke ignores the call unless a stroke is still
            // active.
            case MotionEvent.ACTION_UP: {
                if (isMaskEditMode(mode)) {
                    if (!multiTouch) {
                        modified = true;
                        if (drawEnabled) {
                            if (startPending) {
                                startPending = false;
                                startStroke(event.getX(), event.getY());
                            }
                            addPaintPoint(event.getX(), event.getY(), true, event.getAction());
                            applyStroke();
                            commitStroke();
                        }
                    } else {
                        modified = true;
                        if (!undoHistory.isEmpty()) {
                            applyStroke();
                            commitStroke();
                        }
                        if (pinchToZoomAllowed && event.getPointerCount() == 2) {
                            lastX = event.getX(1);
                            lastY = event.getY(1);
                        }
                    }
                    // After a pinch the brush is rebuilt so it keeps its screen size at the new
                    // zoom.
                    if (scaled) {
                        setColorRadiusScale((int) (scaledBrushRadius / getScale()));
                        scaled = false;
                    }
                }
                magnifierVisible = false;
                touchDown = false;
                multiTouch = false;
                lastTouchY = -1;
                lastTouchX = -1;
                return true;
            }
        }
        // Other actions, such as ACTION_CANCEL or a second finger going down, are not consumed.
        return false;
    }

    /**
     * Begins a stroke at a layout point converted to mask pixels: add the pan, subtract the
     * margins, divide by the zoom. For example x 300 with offsetX 100, no margin and zoom 0.5
     * gives 800. The entry joins the history at once so a cancel can remove it.
     */
    protected void startStroke(float screenX, float screenY) {
        createCurrentPath();

        float x = screenX + offsetX;
        float y = screenY + offsetY;
        float sx = x - paddingX;
        float sy = y - paddingY;

        strokePath.moveTo(sx / viewScale, sy / viewScale);
        undoHistory.add(currentPath);

        strokeActive = true;
        lastSampleTime = 0;
    }

    /**
     * New entry with the brush's blur, opacity and shape (0 for circle, 1 otherwise) and the
     * imported mask's placement, stored relative to the fit zoom and mask size so it replays at
     * any size.
     */
    protected void createCurrentPath() {
        currentPath = new ColorSplashPath(brush.getBlurLevel(), brush.getOpacity(), (brush.getShape() == MCBrush.Shape.CIRCLE ? 0 : 1));
        currentPath.setStaticMaskScale(maskTransform.scale / baseScale);
        currentPath.setStaticMaskOffsetX(maskTransform.offsetX / maskWidth);
        currentPath.setStaticMaskOffsetY(maskTransform.offsetY / maskHeight);
        currentPath.setStaticMaskFlipV(maskTransform.flipV);
        currentPath.setStaticMaskFlipH(maskTransform.flipH);
    }

    /**
     * Hook called when a started stroke is cancelled, before its entry is removed; empty here.
     */
    protected void onStrokeStarted() {
    }

    /**
     * Ends a stroke: deletes redo snapshot files, counts the entry's points towards the next
     * snapshot, tells listeners (directly on tablets, otherwise posted to the main thread when any
     * exist) and clears the stroke state.
     */
    protected void commitStroke() {
        if (!strokeActive) return;

        Context context = getContext();
        for (int i = 0; i < redoHistory.size(); i++) {
            ColorSplashPath path = redoHistory.elementAt(i);
            FileIOTools.removeFile(context, path.file());
        }
        redoHistory.clear();

        historyManager.accumulateAndSave(currentPath);

        if (PSApplication.isTablet()) {
            notifyHistoryChanged();
        } else if (!historyListeners.isEmpty()) {
            post(this::notifyHistoryChanged);
        }

        strokeActive = false;
        lastPointY = -1;
        lastPointX = -1;
        strokePath.reset();
    }

    /**
     * Drops a stroke interrupted by a second finger: clears the path and removes its entry unless
     * it is the only one.
     */
    private void cancelCurrentStroke() {
        if (!strokeActive) return;

        lastPointY = -1;
        lastPointX = -1;
        strokePath.reset();
        strokeActive = false;

        if (hasMultipleStrokes()) {
            onStrokeStarted();
            ColorSplashPath last = undoHistory.lastElement();
            undoHistory.remove(last);
        }
        maskCanvas.drawColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Adds one sample: converts it to mask pixels as startStroke does, updates the magnifier,
     * extends the path, stamps the brush with the step from the previous stamp and records the
     * point. The stored point is relative, so (500, 250) on a 1000x500 mask is (0.5, 0.5), with
     * the brush diameter over the mask width.
     */
    private void addPaintPoint(float screenX, float screenY, boolean shouldDraw, int eventAction) {
        magnifierVisible = true;
        updateMagnifierPosition(screenX, screenY);

        float mx1 = screenX + offsetX;
        float my1 = screenY + offsetY;
        mx1 = mx1 - paddingX;
        my1 = my1 - paddingY;
        mx1 /= viewScale;
        my1 /= viewScale;
        updateMagnifier(mx1, my1);
        strokePath.lineTo(mx1, my1);
        // A release before any point was recorded redraws the mask layer at once.
        if (eventAction == MotionEvent.ACTION_UP && currentPath.size() == 0) {
            drawMaskPath();
        }

        // Stamp rectangle's top-left: the centre minus the visible radius.
        int currentPointX = (int) (mx1 - brush.getVisibleRadius());
        int currentPointY = (int) (my1 - brush.getVisibleRadius());

        int dx = 0;
        int dy = 0;
        if (lastPointX >= 0) {
            dx = currentPointX - lastPointX;
            dy = currentPointY - lastPointY;
        }
        lastPointX = currentPointX;
        lastPointY = currentPointY;
        applyBrushStamp(null, filterBitmap, currentPointX, currentPointY, brush.getVisibleDiameter(), brush.getVisibleDiameter(), dx, dy, currentPath);

        float dotX = mx1 / maskWidth;
        float dotY = my1 / maskHeight;
        HistoryItem item = new HistoryItem(dotX, dotY, brushRelativeSize, brush.getMode() == MCBrush.Mode.ERASE);
        currentPath.add(item);

        if (shouldDraw) {
            invalidate();
        }
    }

    public boolean isEdited() {
        return modified;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        setModeInternal(mode, true);
    }

    /**
     * Switching to painting prepares the edit layers. Switching to mask scaling returns to the fit
     * zoom and, if allowed, re-fits the filter, then drops the mask layer; scale mode drops it
     * too. Nothing happens when the mode is unchanged.
     */
    public void setModeInternal(Mode mode, boolean invalidate) {
        Mode current = this.mode;
        if (current != mode) {
            this.mode = mode;
            switch (mode) {
                case MODE_EDIT_MASK:
                    prepareEditLayers();
                    break;
                case MODE_SCALE_MASK:
                    if (allowsModeChange(current)) {
                        applyScale(baseScale, true, false);
                        if (allowsScaling()) {
                            updateFilterLayerMatrix();
                        }
                    }
                    refreshMode();
                    break;
                case MODE_SCALE:
                    refreshMode();
                    break;
                default:
                    break;
            }
            if (invalidate) {
                invalidate();
            }
        }
    }

    /**
     * In scale mode with at most one history entry and no imported shape, the result layer is
     * dropped too, so onDraw draws the filter directly.
     */
    private void refreshMode() {
        clearMaskLayer();
        if (mode == Mode.MODE_SCALE && !hasMultipleStrokes() && staticMaskId <= 1) {
            clearResultLayers();
        }
    }

    public boolean hasStaticMask() {
        return staticMaskBitmap != null && !staticMaskBitmap.isRecycled();
    }

    /**
     * Here imported masks are off and scaling and mode changes are allowed.
     */
    protected boolean isStaticMaskSupported() {
        return false;
    }

    protected boolean allowsScaling() {
        return true;
    }

    protected boolean allowsModeChange(Mode previousMode) {
        return true;
    }

    /**
     * Allows to detect if have filter transforms are modified.
     */
    public boolean hasFilterTransform() {
        // Compares with the fitted values exactly; any flip or rotation also counts.
        if (filterBitmap != null) {
            if (Float.compare(filterTransform.scale, computeFitScale(filterBitmap.getWidth(), filterBitmap.getHeight())) != 0 ||
                    filterTransform.offsetX != getDefaultFilterLayerOffsetX() ||
                    filterTransform.offsetY != getDefaultFilterLayerOffsetY() ||
                    filterTransform.flipV || filterTransform.flipH || filterTransform.angle != 0) {
                return true;
            }
        }
        return false;
    }

    public void setPinchToZoomAllowed(boolean pinchToZoomAllowed) {
        this.pinchToZoomAllowed = pinchToZoomAllowed;
    }

    /**
     * Flips apply only in transform mode and take effect when the matrices are next rebuilt.
     */
    public void setFilterLayerFlipH(boolean flipH) {
        if (mode == Mode.MODE_TRANSFORM_FOREGROUND) {
            if (filterTransform.flipH != flipH) {
                filterTransform.flipH = flipH;
            }
        }
    }

    /**
     * The angle takes effect when the matrices are next rebuilt.
     */
    public void setFilterLayerAngle(float angle) {
        if (filterBitmap != null && filterTransform.angle != angle) {
            filterTransform.angle = angle;
        }
    }

    public void setFilterLayerFlipV(boolean flipV) {
        if (mode == Mode.MODE_TRANSFORM_FOREGROUND) {
            if (filterTransform.flipV != flipV) {
                filterTransform.flipV = flipV;
            }
        }
    }

    public boolean getMaskFlipH() {
        return maskTransform.flipH;
    }

    /**
     * Rebuilds the imported mask's matrix and redraws when the flip changes.
     */
    public void setMaskFlipH(boolean flipH) {
        if (maskTransform.flipH != flipH) {
            maskTransform.flipH = flipH;
            clampFilterOffsets();
            invalidate();
        }
    }

    /**
     * Stores the ordinal and sets the matching transfer mode on filterPaint.
     */
    public void setFilterLayerDrawMode(BlendPorterDuff.Mode mode) {
        if (blendModeIndex != mode.ordinal()) {
            blendModeIndex = mode.ordinal();
            filterPaint.setXfermode(BlendPorterDuff.toXfermode(blendModeIndex));
            invalidate();
        }
    }

    public boolean getMaskFlipV() {
        return maskTransform.flipV;
    }

    public void setMaskFlipV(boolean flipV) {
        if (maskTransform.flipV != flipV) {
            maskTransform.flipV = flipV;
            clampFilterOffsets();
            invalidate();
        }
    }

    /**
     * Only stores the values; the next reloadSourceBitmap applies them.
     */
    public void setStaticMaskParams(int staticMaskId, boolean fitToScreen, boolean invertMask) {
        this.staticMaskId = staticMaskId;
        this.fitToScreen = fitToScreen;
        this.staticMaskInverted = invertMask;
    }

    public void setMaskAlpha(int transparency) {
        setMaskAlphaInternal(transparency, true);
    }

    /**
     * filterPaint's alpha, 0 to 255, is the opacity of the filter layer.
     */
    public void setMaskAlphaInternal(int transparency, boolean invalidate) {
        if (filterPaint.getAlpha() != transparency) {
            filterPaint.setAlpha(transparency);
            if (invalidate) {
                invalidate();
            }
        }
    }

    /**
     * Skips the work when id, fit and inversion are all unchanged.
     */
    public void updateStaticMaskId(int maskId, boolean fitToScreen, boolean isMaskInverted) {
        updateStaticMask(maskId, fitToScreen, isMaskInverted, true);
    }

    /**
     * Forces a rebuild from the stored values.
     */
    private void reapplyMask() {
        updateStaticMask(staticMaskId, fitToScreen, staticMaskInverted, false);
    }

    /**
     * Id 1 means no imported shape: inverted, the static layer is made or refilled (transparent
     * under fill mode 0, else white); not inverted, the result and static layers are dropped so
     * onDraw draws the filter directly. Other ids reset the mask zoom and its limits to the fit
     * zoom, load the shape at mask size from MaskBitmapCache, convert it to an alpha mask,
     * inverted if asked, and copy it into the static layer.
     */
    public void updateStaticMask(int maskId, boolean fitToScreen, boolean invertMask, boolean render) {
        Logger2.debug("::::Mask ID: %s fit2screen: %s invertMask: %s", maskId, fitToScreen, invertMask);
        if (render && staticMaskId == maskId && this.fitToScreen == fitToScreen && isStaticMaskInverted() == invertMask) return;

        staticMaskId = maskId;
        this.fitToScreen = fitToScreen;
        this.staticMaskInverted = invertMask;

        if (maskId == 1) {
            if (invertMask) {
                if (staticMaskBitmap == null) {
                    invertStaticMask(true);
                } else {
                    if (staticMaskFillMode == 0) {
                        staticMaskBitmap.eraseColor(Color.TRANSPARENT);
                    } else {
                        staticMaskCanvas.drawColor(Color.WHITE);
                    }
                }
            } else {
                clearResultLayers();
                clearStaticLayers();
            }
        } else {
            int requestedWidth = maskWidth;
            int requestedHeight = maskHeight;

            maskTransform.minScale = baseScale;
            maskTransform.scale = baseScale;
            maskTransform.maxScale = baseScale * 8;
            Bitmap bitmap = MaskBitmapCache.getInstance().getMaskBitmap(maskId, requestedWidth, requestedHeight, true);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                ensureFilterBitmap();
                ensureStaticMaskLayer(width, height);
                new NDKBridge().setJPEGMaskToAlphaMask(bitmap, getMaskPixelsFor(width, height), width, height, invertMask);
                staticMaskBitmap.setPixels(getMaskPixelsFor(width, height), 0, width, 0, 0, width, height);
            } else {
                Logger2.debug("::::can't load bitmap from resources");
            }
        }
        clampFilterOffsets();
        invalidate();
    }

    /**
     * The latest history entry's flag wins over the field.
     */
    public boolean isStaticMaskInverted() {
        if (!undoHistory.isEmpty()) {
            return undoHistory.lastElement().isInverted();
        }
        return staticMaskInverted;
    }

    /**
     * @return <code>true</code> if high contrast grid is enabled; <code>false</code> otherwise.
     */
    public boolean isBlackWhiteGridVisible() {
        return blackWhiteGrid;
    }

    /**
     * Toggles grid should be visible or not.
     */
    public void setBlackWhiteCellsGridVisible(boolean hasGrid) {
        // When shown, the mask cuts with DST_OUT if new static layers start transparent (fill mode
        // 0 or inverted) and DST_IN otherwise; the checkerboard is built for the current zoom.
        blackWhiteGrid = hasGrid;
        if (hasGrid) {
            if (staticMaskFillMode == 0 || staticMaskInverted) {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            } else {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
            createCheckerboard();
        } else if (gridBitmap != null) {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            gridBitmap = null;
        }
        invalidate();
    }

    /**
     * Stores a copy made by ResourceUtils.cloneCookiesVector, while setRedoHistory keeps the caller's
     * vector.
     */
    public void setUndoHistory(Vector<ColorSplashPath> undoHistory) {
        // A null vector is ignored.
        if (undoHistory != null) {
            this.undoHistory = ResourceUtils.cloneCookiesVector(undoHistory);
        }
    }

    public Vector<ColorSplashPath> getUndoHistory() {
        return undoHistory;
    }

    public void setRedoHistory(Vector<ColorSplashPath> redoHistory) {
        this.redoHistory = redoHistory;
    }

    public Vector<ColorSplashPath> getRedoHistory() {
        return redoHistory;
    }

    public boolean hasRedoHistory() {
        return !redoHistory.isEmpty();
    }

    public Bitmap getResultBitmap() {
        return composeResultBitmap(false);
    }

    /**
     * Composes the edited image: createNew works on a copy of the source, otherwise the source
     * itself is drawn on. With an imported mask the filter and mask go into the result layer; with
     * only a filter it is drawn straight onto the image; the result layer is then drawn on top.
     */
    public Bitmap composeResultBitmap(boolean createNew) {
        Bitmap bitmap = createNew ? sourceBitmap.copy(Bitmap.Config.ARGB_8888, true) : sourceBitmap;
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            if (sourceCanvas != null) {
                boolean mul = blendModeIndex == BlendPorterDuff.Mode.MULTIPLY.ordinal();
                if (filterBitmap != null && staticMaskBitmap != null && resultCanvas != null) {
                    if (mul) {
                        resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
                    }
                    resultCanvas.save();
                    resultCanvas.drawBitmap(filterBitmap, filterMatrix, mul ? filterPaint : null);
                    resultCanvas.restore();
                    resultCanvas.save();
                    resultCanvas.translate(maskTransform.offsetX, maskTransform.offsetY);
                    resultCanvas.drawBitmap(staticMaskBitmap, staticMaskMatrix, maskPaint);
                    resultCanvas.restore();
                } else if (filterBitmap != null) {
                    if (mul) {
                        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                        canvas.drawBitmap(sourceBitmap, 0, 0, null);
                    } else {
                        canvas.save();
                    }
                    canvas.drawBitmap(filterBitmap, filterMatrix, filterPaint);
                    canvas.restore();
                }
                if (resultBitmap != null) {
                    canvas.drawBitmap(resultBitmap, 0, 0, mul ? null : filterPaint);
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes a snapshot at the static mask size, or the mask size without one, into current's
     * memory, falling back to a new bitmap; any exception gives null.
     */
    protected Bitmap loadMaskBitmap(PhotoPath uri, Bitmap current, boolean invert) {
        try {
            int requestedWidth;
            int requestedHeight;
            if (staticMaskBitmap != null) {
                requestedWidth = staticMaskBitmap.getWidth();
                requestedHeight = staticMaskBitmap.getHeight();
            } else {
                requestedWidth = maskWidth;
                requestedHeight = maskHeight;
            }
            Bitmap result = BitmapLoader.loadFittedBitmapInto(uri, 0, requestedWidth, requestedHeight, true, current);
            if (result == null && current != null) {
                result = BitmapLoader.loadFittedBitmap(uri, 0, requestedWidth, requestedHeight, true);
            }
            return result;
        } catch (Exception e) {
            Logger2.error(e, "::::Error load from file: ");
            return null;
        }
    }

    protected void onMaskApplied(Bitmap sourceBitmap) {

    }

    /**
     * Inverts a bitmap's mask in place through the scratch pixel array, only when imported masks
     * are supported.
     */
    private void invertMask(Bitmap mask) {
        if (isStaticMaskSupported()) {
            Logger2.debug("::::Invert mask...");
            int width = mask.getWidth();
            int height = mask.getHeight();
            BitmapUtils.getBitmapPixels(mask, getMaskPixelsFor(width, height));
            new NDKBridge().invertPNGMask(getMaskPixelsFor(width, height), width, height);
            BitmapUtils.setBitmapPixels(getMaskPixelsFor(width, height), mask);
        }
    }

    /**
     * After this, new static layers start transparent and the grid uses DST_OUT.
     */
    protected void disableInversion() {
        staticMaskFillMode = 0;
    }

    /**
     * Rebuilds sourceBitmap from snapshot files and replayed strokes for undo, redo and restored
     * histories, and decides when to write new snapshots.
     */
    private class HistoryManager {
        /**
         * Stroke points recorded since the last snapshot.
         */
        private long processedSize;

        /**
         * Walks back from the newest entry to the latest one whose snapshot has the photo's
         * aspect, loads it into the history bitmap and replays the newer entries oldest first. For
         * entries A, B, C where only A's file matches, A is loaded and B then C replayed. The
         * search stops at that entry even if its load fails.
         */
        private void restoreHistoryList(List<ColorSplashPath> path) {
            processedSize = 0;
            Bitmap current = getCurrentBitmapForHistory();
            List<ColorSplashPath> temp = new Vector<>();
            for (int i = path.size() - 1; i >= 0; i--) {
                ColorSplashPath propertiesHolder = path.get(i);
                PhotoPath uri = propertiesHolder.createPhotoPath();
                if (!isSameAspect(uri)) {
                    temp.add(copyPath(propertiesHolder));
                    continue;
                }
                Bitmap mask = loadHistoryBitmap(uri, current, propertiesHolder.isInverted());
                if (mask != null) {
                    // Loaded into current in place: the canvas is rebound; otherwise the pixels
                    // are copied or the loaded bitmap adopted.
                    if (current == mask) {
                        resetHistoryCanvas();
                    } else if (!BitmapUtils.copyPixels(mask, current, getMaskPixels())) {
                        setCurrentBitmapForHistory(mask);
                    }
                    if (!temp.isEmpty()) {
                        for (int j = temp.size() - 1; j >= 0; j--) {
                            ColorSplashPath colorSplashPath = temp.get(j);
                            replayStroke(colorSplashPath, mask, getCurrentLayerBitmap());
                            if (colorSplashPath.isInverted()) {
                                invertMask(mask);
                            }
                            processedSize += colorSplashPath.size();
                        }
                    }
                    if (mask != current) {
                        BitmapUtils.copyPixels(mask, current, getMaskPixels());
                    }
                }
                break;
            }
        }

        /**
         * Aspect ratios within 0.01; for example 4000x3000 and 1600x1200 both give 1.333. A file
         * with zero bounds never matches.
         */
        private boolean isSameAspect(PhotoPath uri) {
            boolean same = false;
            int[] sizes = BitmapLoader.getImageBounds(uri, 0);
            if (sizes[0] != 0 && sizes[1] != 0) {
                same = Math.abs((float) maskWidth / maskHeight - (float) sizes[0] / (float) sizes[1]) < 0.01f;
            }
            return same;
        }

        private Bitmap loadHistoryBitmap(PhotoPath uri, Bitmap current, boolean invert) {
            return loadMaskBitmap(uri, current, invert);
        }

        /**
         * Moves the newest undone entry back; loads its snapshot when it fits, resetting the point
         * count, else replays its stroke and adds its points. A merge entry runs the merge hook.
         */
        private void redo() {
            Bitmap current = getCurrentBitmapForHistory();
            ColorSplashPath path = redoHistory.lastElement();
            undoHistory.add(copyPath(path));
            redoHistory.remove(path);
            PhotoPath uri = path.createPhotoPath();
            if (isSameAspect(uri)) {
                Bitmap mask = loadHistoryBitmap(uri, current, path.isInverted());
                if (mask != null) {
                    if (mask != current) {
                        if (!BitmapUtils.copyPixels(mask, current, getMaskPixels())) {
                            setCurrentBitmapForHistory(mask);
                        }
                    } else {
                        resetHistoryCanvas();
                    }
                    processedSize = 0;
                }
            } else {
                replayStroke(path, current, getCurrentLayerBitmap());
                if (path.isInverted()) {
                    invertMask(current);
                }
                processedSize += path.size();
            }
            if (path instanceof ManualCorrectionPath && ((ManualCorrectionPath) path).isApplyMerge()) {
                onMaskApplied(current);
            }
        }

        /**
         * Moves the newest entry to redo, re-applies the last merge if it was one, then rebuilds
         * the source from what remains.
         */
        private void undo() {
            ColorSplashPath path = undoHistory.lastElement();
            redoHistory.add(copyPath(path));
            undoHistory.remove(path);

            if (path instanceof ManualCorrectionPath && ((ManualCorrectionPath) path).isApplyMerge()) {
                applyMergedPath();
            }

            restoreHistoryList(undoHistory);
        }

        /**
         * Rebuilds the whole history from its first entry: that is re-added as a fresh base
         * snapshot, inverted if it was, then each later entry is loaded or recreated for
         * segmentations, replayed for strokes, snapshotted every 30 points, inverted when flagged
         * and re-added. The history must not be empty.
         */
        private void restoreAllPaths() {
            Vector<ColorSplashPath> all = new Vector<>(undoHistory);
            undoHistory.clear();

            ColorSplashPath first = all.firstElement();
            String path = first.file() == null ? null : FileIOTools.extractFileNameWithExt(first.file());
            if (first.isInverted()) {
                setStaticMaskInverted(path, true);
            } else {
                addMaskPath(path);
            }
            Bitmap current = getCurrentBitmapForHistory();
            int processed = 0;
            for (int i = 1; i < all.size(); i++) {
                ColorSplashPath uri = all.elementAt(i);
                if (uri instanceof SegmentationTask) {
                    PhotoPath path1 = uri.createPhotoPath();
                    Bitmap mask = isSameAspect(path1) ? loadHistoryBitmap(path1, current, uri.isInverted()) : null;
                    if (mask != null) {
                        if (mask != current) {
                            if (!BitmapUtils.copyPixels(mask, current, getMaskPixels())) {
                                setCurrentBitmapForHistory(mask);
                            }
                        }
                    } else {
                        recreateSegmentationMask((SegmentationTask) uri);
                        // Counts as a full batch so the rebuilt mask gets its own snapshot.
                        processed += HISTORY_PATHS_SIZE;
                    }
                } else {
                    replayStroke(uri, current, getCurrentLayerBitmap());
                }
                if (uri instanceof ManualCorrectionPath && ((ManualCorrectionPath) uri).isApplyMerge()) {
                    onMaskApplied(current);
                }
                processed += uri.size();
                if (processed >= HISTORY_PATHS_SIZE) {
                    uri.File(saveMaskFile(uri.file() == null ? null : FileIOTools.extractFileNameWithExt(uri.file())));
                    processed = 0;
                }
                if (uri.isInverted()) {
                    invertMask(current);
                }
                undoHistory.addElement(uri);
            }
            processedSize = processed;
        }

        /**
         * Finds mask pixels for a segmentation entry: an enhanced mask file or a blocking remote
         * segmentation, then a plain mask file or a blocking cached remote result, which replaces
         * the enhanced pixels when both exist, and last local segmentation of the photo. Found
         * pixels go to the subclass and a snapshot is written to the entry's file or a new one. A
         * failing local segmentation leaves the step unapplied.
         */
        private void recreateSegmentationMask(SegmentationTask uri) {
            int[] maskPixels = null;
            int[] loadedPixels;
            if (!TextUtils.isEmpty(uri.getEnhancedMaskFileName())) {
                Bitmap mask = Segmentation.loadMaskBitmap(uri.getEnhancedMaskFileName(), true);
                if (mask != null) {
                    loadedPixels = BitmapUtils.getPixelArray(mask);
                } else {
                    ResultWrapper<Bitmap> res = Segmentation.startRemoteSegmentationBlocking(photoSource.getBitmap(), uri.getEnhancedMaskFileName(), 512);
                    if (res instanceof ResultWrapper.Success) {
                        uri.setUriStr(null);
                        loadedPixels = BitmapUtils.getPixelArray((Bitmap) ((ResultWrapper.Success) res).getValue());
                    } else {
                        loadedPixels = null;
                    }
                }
            } else {
                loadedPixels = null;
            }
            if (!TextUtils.isEmpty(uri.getMaskFileName())) {
                Bitmap mask = Segmentation.loadMaskBitmap(uri.getMaskFileName(), true);
                if (mask != null) {
                    loadedPixels = BitmapUtils.getPixelArray(mask);
                } else {
                    Bitmap photo = photoSource.getBitmap();
                    ResultWrapper<Bitmap> res = SegmentationMaskCache.INSTANCE.getRemoteMaskResultBlocking(photo.getWidth(), photo.getHeight(), photo, uri.getMaskFileName());
                    if (res instanceof ResultWrapper.Success) {
                        uri.setUriStr(null);
                        loadedPixels = BitmapUtils.getPixelArray((Bitmap) ((ResultWrapper.Success) res).getValue());
                    }
                }
            }
            if (loadedPixels == null) {
                Bitmap photo = photoSource.getBitmap();
                int[] photoPixels = BitmapUtils.getPixelArray(photo);
                try {
                    SegmentationAlgorithm.applySegmentation(photoPixels, photo.getWidth(), photo.getHeight(), false);
                    uri.setUriStr(null);
                    maskPixels = photoPixels;
                } catch (Throwable ignored) {}
            } else {
                maskPixels = loadedPixels;
            }
            if (maskPixels != null) {
                uri.setOriginalPhotoRatio((float) photoSource.getBitmap().getWidth() / photoSource.getBitmap().getHeight());
                setFilterLayerPixelsPlaceholder(maskPixels);
                if (TextUtils.isEmpty(uri.file())) {
                    uri.File(newMaskFileName());
                } else {
                    saveMaskFile(FileIOTools.extractFileNameWithExt(uri.file()));
                }
            }
        }

        /**
         * Walks back from the newest entry; from the last merge entry on, or at the first entry,
         * it loads the first fitting snapshot, runs the merge hook and stops. Every entry visited
         * is cast to ManualCorrectionPath.
         */
        private void applyMergedPath() {
            boolean merged = false;
            for (int i = undoHistory.size() - 1; i >= 0; i--) {
                ManualCorrectionPath uri = (ManualCorrectionPath) undoHistory.elementAt(i);
                if (uri.isApplyMerge()) {
                    merged = true;
                }
                PhotoPath path = uri.createPhotoPath();
                if (isSameAspect(path) && (merged || i == 0)) {
                    Bitmap current = getCurrentBitmapForHistory();
                    Bitmap mask = loadHistoryBitmap(path, current, uri.isInverted());
                    if (mask != null) {
                        if (mask != current) {
                            if (!BitmapUtils.copyPixels(mask, current, getMaskPixels())) {
                                setCurrentBitmapForHistory(mask);
                            }
                        }
                        onMaskApplied(mask);
                        return;
                    }
                }
            }
        }

        /**
         * Uses the newest snapshot directly when every entry's file has the photo's aspect;
         * otherwise, or when that load fails, rebuilds from all paths.
         */
        private void recreateHistoryBitmaps() {
            Bitmap mask;
            Bitmap current = getCurrentBitmapForHistory();
            boolean recreated = false;
            for (int i = 0; i < undoHistory.size(); i++) {
                ColorSplashPath uri = undoHistory.elementAt(i);
                PhotoPath path = uri.createPhotoPath();
                if (!isSameAspect(path)) {
                    break;
                }
                if (i == undoHistory.size() - 1) {
                    mask = loadHistoryBitmap(path, current, uri.isInverted());
                    if (mask != null && mask != current) {
                        if (!BitmapUtils.copyPixels(mask, current, getMaskPixels())) {
                            setCurrentBitmapForHistory(mask);
                        }
                    }
                    recreated = mask != null;
                }
            }
            if (!recreated) {
                Logger2.debug("::::recreateHistoryBitmaps");
                restoreAllPaths();
            }
        }

        private String newMaskFileName() {
            return saveMaskFile(null);
        }

        private String saveMaskFile(String fileName) {
            return saveMaskToFile(fileName);
        }

        /**
         * Writes a snapshot for the entry when points are pending or it is a segmentation, then
         * restarts the count.
         */
        void saveIfNeeded(ColorSplashPath propertiesHolder) {
            if (processedSize != 0 || propertiesHolder instanceof SegmentationTask) {
                propertiesHolder.File(newMaskFileName());
                processedSize = 0;
            }
        }

        /**
         * Adds the entry's points; at 30 or more, or for a segmentation, a snapshot is written.
         * For example 12 pending plus a 20-point stroke make 32, so this stroke gets a file and
         * the count restarts.
         */
        void accumulateAndSave(ColorSplashPath propertiesHolder) {
            processedSize += propertiesHolder.size();
            if (processedSize >= HISTORY_PATHS_SIZE || propertiesHolder instanceof SegmentationTask) {
                saveIfNeeded(propertiesHolder);
            }
        }
    }

    /**
     * Writes sourceBitmap as JPEG at quality 85 into the cache's mask_correction folder, named by
     * the current time plus .ps when no name is given; returns the absolute path, or null on
     * failure, and closes the stream either way.
     */
    protected String saveMaskToFile(String fileName) {
        FileOutputStream os = null;
        try {
            if (TextUtils.isEmpty(fileName)) {
                fileName = System.currentTimeMillis() + ".ps";
            }
            File dir = new File(FileIOTools.getCacheDir(AppCore.getAppContext()), "mask_correction");
            dir.mkdir();
            File file = new File(dir, fileName);
            os = new FileOutputStream(file);
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger2.exception(e);
        } finally {
            FileIOTools.close(os);
        }
        return null;
    }

    /**
     * The detector's delta is subtracted from the angle and the listener gets the new angle;
     * onTransformTouch rebuilds the matrices after a move.
     */
    @Override
    public boolean onRotate(RotationDetector detector) {
        filterTransform.angle -= detector.getRotationDelta();
        invalidate();
        if (rotationListener != null) {
            rotationListener.onRotationChanged(filterTransform.angle);
        }
        return true;
    }

    public void setOnHistoryRestoreListener(HistoryRestoreListener historyRestoreListener) {
        this.historyRestoreListener = historyRestoreListener;
    }

    public void setSegmentationStateListener(ProgressCallback segmentationStateListener) {
        this.segmentationStateListener = segmentationStateListener;
    }

    /**
     * Segments the photo on the view's worker and applies the result as the mask, as a
     * segmentation step of the history. A failed segmentation leaves the mask unchanged.
     */
    public void startSegmentation() {
        final Bitmap photo = photoSource.getBitmap();
        if (photo == null) {
            return;
        }
        if (segmentationStateListener != null) {
            segmentationStateListener.onStartProgress();
        }
        // Pixels are read and segmented on the worker; the result is applied on the main thread,
        // and the progress is hidden whether or not it succeeded.
        executor.execute(() -> {
            int[] pixels = BitmapUtils.getPixelArray(photo);
            boolean segmented;
            try {
                SegmentationAlgorithm.applySegmentation(pixels, photo.getWidth(), photo.getHeight(), false);
                segmented = true;
            } catch (Throwable t) {
                Logger2.log(t);
                segmented = false;
            }
            final boolean applied = segmented;
            post(() -> {
                if (applied) {
                    setSegmentationMask(pixels, false, null);
                }
                if (segmentationStateListener != null) {
                    segmentationStateListener.onHideProgress();
                }
            });
        });
    }

    /**
     * While the mask is painted, a newly chosen brush keeps the current draw or erase mode.
     */
    public boolean isBrushModeLocked() {
        return brush != null && isMaskEditMode(mode);
    }

    /**
     * Replaces the source photo with the session's new pixels. A photo of another size reloads
     * the view's layers for it.
     */
    public void setPhoto(int[] pixels, int width, int height) {
        // A different size reloads the view from the shared image first; the pixels are then
        // copied only into a mutable bitmap of exactly that size.
        if (sourceBitmap == null || sourceBitmap.getWidth() != width || sourceBitmap.getHeight() != height) {
            photoSource = PSApplication.getEditableImage();
            reloadSourceBitmap();
        }
        if (sourceBitmap != null && sourceBitmap.isMutable() && sourceBitmap.getWidth() == width && sourceBitmap.getHeight() == height) {
            sourceBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        invalidate();
    }

    public void setOnLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setOnFilterRotationChangedListener(FilterRotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    /** A screen told of history steps under its own name; addHistoryListener takes it as any history listener. */
    public interface HistoryListener extends history.HistoryListener {

        void onHistoryChanged();

        @Override
        default void onHistoryUpdate() {
            onHistoryChanged();
        }

    }

    public interface ImageChangeListener {

        void onImageChanged(int[] imageData, int width, int height);

    }

    /**
     * onHistoryChanged comes when a restore starts and onHistoryRestored when it ends, which can
     * be on the worker thread.
     */
    public interface HistoryRestoreListener {

        void onHistoryChanged();

        void onHistoryRestored();

    }

    public interface LoadListener {

        void onLoaded();

    }

    public interface FilterRotationListener {

        void onRotationChanged(float angle);

    }

    /**
     * Edited height over the original height; for example 1500 over 6000 gives 0.25.
     */
    public float getEditPhotoScaleFromOriginal() {
        return (float) maskHeight / photoSource.getOriginalHeight();
    }

    /**
     * Called after loading and by applyHistory. A dirty history with several entries, or whose
     * first entry has no snapshot file, is rebuilt on the worker after switching to painting,
     * replacing any pending rebuild; otherwise the saved mode returns and the restore completes at
     * once.
     */
    private void restoreHistoryIfNeeded() {
        if (historyRestoreListener != null) {
            historyRestoreListener.onHistoryChanged();
        }
        if (pendingRefresh && (hasMultipleStrokes() || (!undoHistory.isEmpty() && undoHistory.firstElement().file() == null))) {
            if (mode != Mode.MODE_EDIT_MASK) {
                setModeInternal(Mode.MODE_EDIT_MASK, false);
            }
            cancelPendingTask();
            // The future is read by reloadSource on the worker, so it is written under the same
            // lock.
            synchronized (this) {
                pendingTask = executor.submit(this::reloadSource);
            }
        } else {
            if (savedMode != null) {
                setModeInternal(savedMode, false);
            }
            pendingRefresh = false;
            if (historyRestoreListener != null) {
                historyRestoreListener.onHistoryRestored();
            }
            notifyHistoryChanged();
        }
    }

    /**
     * Worker side of a restore: rebuilds the history bitmaps, returns to the saved mode and clears
     * the dirty flag; listeners are told only when this task was not cancelled, history listeners
     * through the main thread.
     */
    private void reloadSource() {
        historyManager.recreateHistoryBitmaps();
        if (savedMode != null) {
            setModeInternal(savedMode, false);
        }
        pendingRefresh = false;
        Future<?> task;
        synchronized (this) {
            task = pendingTask;
        }
        if (task != null && !task.isCancelled()) {
            if (historyRestoreListener != null) {
                historyRestoreListener.onHistoryRestored();
            }
            getHandler().post(this::notifyHistoryChanged);
        }
        invalidate();
    }

    /**
     * Lets the history listeners refresh undo and redo after the history was set from outside,
     * as from a restored cookie.
     */
    public void updateUndoRedoState() {
        notifyHistoryChanged();
    }

    private void notifyHistoryChanged() {
        for (history.HistoryListener listener : historyListeners) {
            listener.onHistoryUpdate();
        }
    }

    /**
     * Makes every layer painting needs, in order: result layer, mask layer (recreated when the
     * photo size changed), filter layer at photo size, static layer when supported; then a base
     * history entry when the history is empty, and last the subclass hook.
     */
    private void prepareEditLayers() {
        ensureFilterBitmap();
        if (maskBitmap == null || maskWidth != maskBitmap.getWidth() || maskHeight != maskBitmap.getHeight()) {
            clearMaskLayer();
            ensureMaskBitmap();
        }
        if (filterBitmap == null && sourceBitmap != null) {
            ensureFilteredLayer(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        if (isStaticMaskSupported()) {
            ensureStaticMaskLayer(maskWidth, maskHeight);
        }
        if (undoHistory.isEmpty()) {
            createStaticMask();
        }
        prepareLayers();
    }

    /**
     * Runs once the edit layers exist. The filter layer keeps the filtered photo here; a view that
     * shows the painted mask in a colour of its own fills that layer in its override.
     */
    protected void prepareLayers() {
    }

    /**
     * Allocates the mask at photo size once, copying it when the allocator returns an immutable
     * bitmap, and sets the imported mask's zoom range; a scale still at 1 is taken as unset and
     * moved to the fit zoom.
     */
    private void ensureMaskBitmap() {
        if (maskWidth != 0 && maskHeight != 0) {
            if (maskBitmap == null) {
                maskBitmap = HackBitmapFactory.alloc(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(maskBitmap);
                if (!maskBitmap.isMutable()) {
                    maskBitmap = BitmapUtils.copyBitmapViaCacheFile(maskBitmap, true);
                }
                maskTransform.minScale = baseScale;
                maskTransform.maxScale = baseScale * 8;
                if (maskTransform.scale == 1) {
                    maskTransform.scale = baseScale;
                }
            }
        }
    }

    /**
     * New static layers start transparent under fill mode 0 or inversion, otherwise white; a
     * resized layer looks only at fill mode. Zero sizes leave it absent.
     */
    private void ensureStaticMaskLayer(int width, int height) {
        if (staticMaskBitmap == null) {
            if (width == 0 || height == 0) return;
            staticMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            staticMaskCanvas = new Canvas(staticMaskBitmap);
            if (staticMaskFillMode == 0 || staticMaskInverted) {
                staticMaskBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                staticMaskCanvas.drawColor(Color.WHITE);
            }
        } else if (width != staticMaskBitmap.getWidth() || height != staticMaskBitmap.getHeight()) {
            staticMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            staticMaskCanvas = new Canvas(staticMaskBitmap);
            if (staticMaskFillMode == 0) {
                staticMaskBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                staticMaskCanvas.drawColor(Color.WHITE);
            }
        }
    }

    /**
     * Makes the result layer at photo size, or again when that size changed.
     */
    private void ensureFilterBitmap() {
        if (maskWidth == 0 || maskHeight == 0) return;
        boolean sizeChanged = resultBitmap != null && (resultBitmap.getWidth() != maskWidth || resultBitmap.getHeight() != maskHeight);
        if (resultBitmap == null || sizeChanged) {
            resultBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            resultCanvas = new Canvas(resultBitmap);
        }
    }

    /**
     * Fits the filter zoom first, since fitFilterLayer reads the margins, then allocates the
     * layer, transparent, and rebuilds its matrices.
     */
    private void ensureFilteredLayer(int width, int height) {
        if (filterBitmap == null) {
            filterTransform.minScale = 0.05f;
            fitFilterLayer(width, height);
            filterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            updateFilterMatrices();
        } else if (width != filterBitmap.getWidth() || height != filterBitmap.getHeight()) {
            filterTransform.minScale = 0.05f;
            fitFilterLayer(width, height);
            filterBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            updateFilterMatrices();
        }
    }

    /**
     * The static mask is copied directly when it is at the fit scale, unmoved and unflipped.
     * Otherwise it goes through its matrix and offsets. The in-progress stroke is drawn on top.
     */
    private void drawMaskPath() {
        if (maskBitmap != null) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
            if (staticMaskBitmap != null) {
                // A ratio of 1 means the fit zoom, for example scale 0.25 with baseScale 0.25.
                if (maskTransform.scale / baseScale == 1 && maskTransform.offsetX == 0 && maskTransform.offsetY == 0 && !maskTransform.flipH && !maskTransform.flipV) {
                    maskCanvas.drawBitmap(staticMaskBitmap, 0, 0, null);
                } else {
                    maskCanvas.save();
                    maskCanvas.translate(maskTransform.offsetX, maskTransform.offsetY);
                    maskCanvas.drawBitmap(staticMaskBitmap, staticMaskMatrix, null);
                    maskCanvas.restore();
                }
            }
            if (!strokePath.isEmpty()) {
                // The live stroke is drawn with the brush's path paint over the imported mask.
                maskCanvas.drawPath(strokePath, brush.getPathPaint());
            }
        }
    }

    /**
     * Interrupts a running rebuild.
     */
    private void cancelPendingTask() {
        if (pendingTask != null && !pendingTask.isDone()) {
            pendingTask.cancel(true);
        }
    }

    /**
     * Stops the worker and drops bitmaps, canvases and listeners without recycling them; the view
     * cannot start new background work afterwards.
     */
    public void release() {
        cancelPendingTask();
        executor.shutdownNow();
        sourceBitmap = null;
        sourceCanvas = null;
        magnifierCanvas = null;
        maskCanvas = null;
        staticMaskCanvas = null;
        resultCanvas = null;
        magnifierBitmap = null;
        filterBitmap = null;
        gridOverlay.clear();
        clearStaticLayers();
        clearMaskLayer();
        clearResultLayers();
        historyListeners.clear();

        loadListener = null;
        historyRestoreListener = null;
        rotationListener = null;
    }

    private void clearMaskLayer() {
        maskBitmap = null;
        maskCanvas = null;
    }

    /**
     * Base entry: a snapshot of the current source with no stroke points.
     */
    private void createStaticMask() {
        addMaskPath(null);
    }
}
