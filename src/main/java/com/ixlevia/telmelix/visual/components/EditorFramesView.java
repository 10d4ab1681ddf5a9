/*
 * Edits and previews a frame over the photo. The frame is either a template picture-in-picture
 * layout or a user-built frame whose outer and inner borders are painted with a colour, gradient
 * or texture into a bitmap the size of the editable image. When a custom frame is on, onDraw
 * paints the borders into frameCanvas, then the current controller draws the photo and frame, then
 * the overlay and colour picker. Setters change the live border state, the applied fields hold the
 * committed values that cancel and restore return to, and commit and apply calls also write them
 * to preferences. The controller's placement goes out as size-normalized PIPEffectCookies, and
 * restorePipCookies scales it back.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.PipFrameRenderer;
import com.ixlevia.telmelix.utils.FrameBuilder2;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.viewmodel.CustomFrameSettings;

import app.effects.FrameIdTable;

import java.util.Vector;

/**
 * Two controllers can draw the frame: one for template layouts and one for the user-built frame.
 * currentController points at the active one and decides how drawing, touches and cookie export
 * behave.
 */
public class EditorFramesView extends EditorBasePhotoView {

    /**
     * Created lazily and then reused. checkSizeChange also creates it when a frame bitmap was
     * cached before any controller existed.
     */
    private UserFrameController userFrameController;
    private PipEffectView templateController;
    /**
     * Null means no frame is active. In that case onDraw falls back to the base view and touches
     * are not consumed.
     */
    private PipEffectView currentController;
    /**
     * Working cookies, rebuilt by setupPip and setupUserFrame and refreshed from the controller by
     * getPipCookies. Callers only ever get clones of them.
     */
    private PIPEffectCookies pipCookies;
    /**
     * Chooses the frame source in applyPipCookies. When true, it is the controller's first front
     * bitmap; when false, it is the cached frame bitmap.
     */
    private boolean usingPipFrame;
    /**
     * defaultState is taken right after each setup, so it holds the untouched layout. historyState
     * is taken after restorePipCookies, so it holds the last restored placement.
     */
    private FrameState defaultState;
    private FrameState historyState;

    /**
     * An id of -1 means no texture. drawFrame skips a border whose colour is 0 and whose id is -1.
     */
    private int outerTextureId = -1;
    private int innerTextureId = -1;
    private int outerColor;
    private int innerColor;

    /**
     * Border scales lie in [0.95, 1.0], and 1.0 means a size of 0. The bitmap scales are cover
     * factors for photo textures, computed by updateInnerScale and updateOuterScale.
     */
    private float innerBorderScale = 1.0f;
    private float outerBorderScale = 1.0f;
    private float innerBitmapScale = 1.0f;
    private float outerBitmapScale = 1.0f;

    /**
     * opacity is a paint alpha from 0 to 255. cornerRadius is in frame-bitmap pixels, and cookies
     * store it as a fraction of bitmapWidth.
     */
    private int opacity;
    private int cornerRadius;

    /**
     * The texture centres are half of each texture bitmap's size, and the frame centre is half of
     * the frame size. drawFrame uses them to place a texture's middle on the frame's middle.
     */
    private int outerCenterX, outerCenterY;
    private int innerCenterX, innerCenterY;
    private int frameWidth, frameHeight;
    private int frameCenterX, frameCenterY;

    /**
     * outerBitmap and innerBitmap hold photo textures that are drawn as bitmaps. The shader
     * bitmaps back the repeating BitmapShaders of gradients and pack textures.
     */
    private Bitmap outerBitmap, innerBitmap;
    private Bitmap outerShaderBitmap, innerShaderBitmap;

    private Paint outerPaint, innerPaint;
    /**
     * CLEAR mode, so any shape drawn with this paint erases the pixels under it to transparent.
     */
    private Paint clearPaint;
    private Paint svgPaint;
    private Paint framePaint;
    /**
     * The SVG cache is ALPHA_8, so drawing it with svgPaint tints its coverage with that paint's
     * colour. The other cache is full ARGB.
     */
    private Bitmap svgFrameBitmap;
    private Bitmap frameBitmap;

    /**
     * Scratch rectangle shared by both path updates and by updateInnerScale, which overwrites it
     * with the outer path's bounds.
     */
    private RectF pathBounds;
    private RectF innerRect;

    private Path outerPath;
    private Path innerPath;

    /**
     * Wraps the user frame controller's canvas bitmap. It is created only by
     * applyDrawUserCustomFrame when drawing is turned on outside a state restore.
     */
    private Canvas frameCanvas;

    private boolean drawCustomFrame;
    private boolean innerTextured;
    private boolean outerTextured;
    private boolean drawSvgFrame;

    /**
     * Layer holding the editable image's bitmap, created once and handed to whichever controller
     * is set up. Its bitmap size also normalizes the cookies' source rect.
     */
    private ImageLayer imageHolder;

    // The applied (committed) border settings that the cancel and restore actions return to.
    private int appliedOuterTextureId = -1;
    private int appliedInnerTextureId = -1;
    private int appliedOuterColor;
    private int appliedInnerColor;
    private int appliedOuterSize;
    private int appliedInnerSize;
    private int appliedCornerRadius;
    private int appliedOpacity;

    // The border settings taken before the colour picker starts, and which border it paints.
    private static final int PICK_NONE = 0;
    private static final int PICK_OUTER = 1;
    private static final int PICK_INNER = 2;
    /**
     * Set by pickOuterColor or pickInnerColor and cleared by finishColorPicking. With PICK_NONE,
     * touches the picker consumes change no border.
     */
    private int pickTarget = PICK_NONE;
    private int pickOuterTextureId = -1;
    private int pickInnerTextureId = -1;
    private int pickOuterColor;
    private int pickInnerColor;

    /**
     * Both constructors run init after the base view is built. This one passes a defStyle of 0.
     */
    public EditorFramesView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public EditorFramesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The inset is the frame width times one minus the product of both scales. With a width of
     * 1000, an outer scale of 0.98 and an inner scale of 0.97, the product is 0.9506, so every
     * side moves in by 49.4 px. Using frameWidth for the vertical inset too keeps the border
     * equally thick on all sides.
     */
    private void updateInnerPath() {
        float shift = frameWidth - frameWidth * outerBorderScale * innerBorderScale;
        pathBounds.set(0 + shift, 0 + shift, frameWidth - shift, frameHeight - shift);
        innerPath.reset();
        innerPath.addRoundRect(pathBounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    /**
     * The inset is the frame width times one minus the outer scale, so a width of 1000 at 0.95
     * gives 50 px. The path is rebuilt before the scale updates because updateInnerScale measures
     * outerPath.
     */
    private void updateOuterPath() {
        float shift = frameWidth - frameWidth * outerBorderScale;
        pathBounds.set(0 + shift, 0 + shift, frameWidth - shift, frameHeight - shift);
        outerPath.reset();
        outerPath.addRoundRect(pathBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        updateInnerScale();
        updateOuterScale();
    }

    /**
     * After the base class takes the new bitmap, the frame size and both paths follow it.
     */
    @Override
    public void applyBitmap(Bitmap b, boolean resetCenterFlag) {
        super.applyBitmap(b, resetCenterFlag);
        updateFrameSize();
    }

    /**
     * clearCache runs first so that getFrameBitmap creates a new bitmap at the photo's size
     * whenever the cached one no longer matches. The width and height are then read from that
     * bitmap.
     */
    private void updateFrameSize() {
        clearCache();
        frameWidth = getFrameBitmap().getWidth();
        frameHeight = getFrameBitmap().getHeight();
        frameCenterX = frameWidth >> 1;
        frameCenterY = frameHeight >> 1;
        updateOuterPath();
        updateInnerPath();
    }

    /**
     * Only the references and the shader are dropped. The bitmaps are not recycled here.
     */
    private void releaseInnerShader() {
        innerShaderBitmap = null;
        innerPaint.setShader(null);
        innerBitmap = null;
    }

    private void releaseOuterShader() {
        outerShaderBitmap = null;
        outerPaint.setShader(null);
        outerBitmap = null;
    }

    /**
     * The bitmap is cleared, then the outer paint covers the whole frame, then the inner paint is
     * drawn clipped to outerPath, and finally the area inside innerPath is erased. This leaves an
     * outer ring from the edge to outerPath and an inner ring from outerPath to innerPath.
     */
    private void drawFrame(Canvas canvas) {
        canvas.drawRect(0.0f, 0.0f, frameWidth, frameHeight, clearPaint);

        if (outerColor != 0 || outerTextureId != -1) {
            // A photo texture is drawn as a bitmap. A colour, gradient or tiled texture is drawn
            // as a full rectangle with the paint or its shader.
            if (outerTextured) {
                if (outerBitmap != null && !outerBitmap.isRecycled()) {
                    canvas.save();
                    // The texture's centre is moved onto the frame's centre and then scaled about
                    // itself. For a 1000x800 frame and a 500x500 texture, the scale is max(2, 1.6)
                    // = 2 and the translation is (250, 150), so the texture covers (0, -100) to
                    // (1000, 900).
                    canvas.translate(frameCenterX - outerCenterX, frameCenterY - outerCenterY);
                    canvas.scale(outerBitmapScale, outerBitmapScale, outerCenterX, outerCenterY);
                    canvas.drawBitmap(outerBitmap, 0.0f, 0.0f, outerPaint);
                    canvas.restore();
                }
            } else {
                canvas.save();
                canvas.drawRect(0.0f, 0.0f, frameWidth, frameHeight, outerPaint);
                canvas.restore();
            }

            // Because this check sits inside the outer block, the inner border is drawn only when
            // the outer border has a colour or texture.
            if (innerColor != 0 || innerTextureId != -1) {
                canvas.save();
                canvas.clipPath(outerPath);
                if (innerTextured) {
                    if (innerBitmap != null && !innerBitmap.isRecycled()) {
                        canvas.save();
                        canvas.translate(frameCenterX - innerCenterX, frameCenterY - innerCenterY);
                        canvas.scale(innerBitmapScale, innerBitmapScale, innerCenterX, innerCenterY);
                        canvas.drawBitmap(innerBitmap, 0.0f, 0.0f, innerPaint);
                        canvas.restore();
                    }
                } else {
                    canvas.save();
                    // The full-frame rounded rectangle is clipped by outerPath, so only the part
                    // inside the outer border is painted.
                    innerRect.set(0.0f, 0.0f, frameWidth, frameHeight);
                    canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, innerPaint);
                    canvas.restore();
                }
                canvas.restore();
            }
        }

        // Cut out the inner area so the photo shows through
        canvas.save();
        canvas.clipPath(innerPath);
        canvas.drawRect(0, 0, frameWidth, frameHeight, clearPaint);
        canvas.restore();
    }

    /**
     * The controller draws its own layers and frame, so the photo's placement comes entirely from
     * it.
     */
    private void drawController(Canvas canvas) {
        currentController.drawTransformed(canvas, null);
    }

    /**
     * Rebuilds the cookies' single PIP area from layer 0 and returns that layer, which can be
     * null. The source rect is stored as fractions of the image bitmap: left 500 on a 2000-px-wide
     * bitmap becomes 0.25. The offsets are divided by the smaller bounds side: a translateX of 120
     * with a 600-px side becomes 0.2.
     */
    private StickerView updatePipArea() {
        if (currentController == null) return null;
        pipCookies.getPIPAreas().clear();
        // Offsets are normalized by the smaller bounds side, and the source rect by the image
        // bitmap's size. This keeps the cookies independent of resolution, and restorePipCookies
        // and applyPipCookies undo it.
        float minDimen = Math.min(currentController.bounds.width(), currentController.bounds.height());
        StickerView view = currentController.getLayers()[0];
        if (view != null) {
            Rect rct = view.getRect();
            pipCookies.addPIPArea(
                    new PIPEffectCookies.PIPArea(view.getShapePath(), rct.left / (float) imageHolder.bitmap.getWidth(), rct.top / (float) imageHolder.bitmap.getHeight(), rct.right / (float) imageHolder.bitmap.getWidth(), rct.bottom / (float) imageHolder.bitmap.getHeight(), view.getTranslateX()/minDimen, view.getTranslateY()/minDimen, view.getZoom(), view.getRotation(), 1f, null, view.getCenterX(), view.getCenterY()));
        }
        return view;
    }

    /**
     * drawSvgFrame picks which of the two caches to use. When clear is true, the chosen bitmap is
     * erased to transparent before it is returned.
     */
    private Bitmap obtainFrameBitmap(boolean clear) {
        if (drawSvgFrame) {
            svgFrameBitmap = ensureBitmap(svgFrameBitmap, clear, true);
            return svgFrameBitmap;
        } else {
            frameBitmap = ensureBitmap(frameBitmap, clear, false);
            return frameBitmap;
        }
    }

    /**
     * A null or recycled bitmap is replaced by a new one at the editable image's current size, so
     * both caches always match the photo's pixels.
     */
    private Bitmap ensureBitmap(Bitmap bitmap, boolean clear, boolean forSvg) {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(
                    PSApplication.getEditableImage().getBitmap().getWidth(),
                    PSApplication.getEditableImage().getBitmap().getHeight(),
                    forSvg ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888
            );
        }
        if (clear) {
            bitmap.eraseColor(0);
        }
        return bitmap;
    }

    // Maps a border scale in [0.95, 1.0] to a size percentage in [100, 0]
    public static int innerSizeToPercent(float scale) {
        return 100 - (int) ((scale - 0.95f) * 100 / 0.05f);
    }

    /**
     * Uses the same mapping as the inner size, applied to the outer border scale.
     */
    public static int outerSizeToPercent(float scale) {
        return 100 - (int) ((scale - 0.95f) * 100 / 0.05f);
    }

    /**
     * The tile repeats on both axes. Its local matrix scales it by the larger of the
     * frame-to-image width and height ratios, so the tile grows with the frame bitmap relative to
     * imageWidth and imageHeight.
     */
    private Shader createTileShader(Bitmap bitmap) {
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        float mul = Math.max(frameWidth / imageWidth, frameHeight / imageHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(mul, mul);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * Each paint antialiases and filters bitmaps. The view draws on a software layer, which is
     * what drawFrame's clipPath and CLEAR calls are drawn on. Both FrameState snapshots exist from
     * the start but are empty until a setup saves them.
     */
    private void init() {
        colorPicker.setEnabled(true);
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        outerPaint.setStyle(Paint.Style.FILL);
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        innerPaint.setStyle(Paint.Style.FILL);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        svgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        imageMatrix = new Matrix();
        imageBounds = new RectF();
        pathBounds = new RectF();
        innerRect = new RectF();
        outerPath = new Path();
        innerPath = new Path();
        defaultState = new FrameState("DEFAULT");
        historyState = new FrameState("HISTORY");
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public int getOuterColor() {
        return outerColor;
    }

    public int getInnerColor() {
        return innerColor;
    }

    public int getOuterTextureId() {
        return outerTextureId;
    }

    public int getInnerTextureId() {
        return innerTextureId;
    }

    /**
     * Passing no PIP area means the template centres its layers instead of a face.
     */
    public void setTemplate(int id) {
        setupPip(id, null);
    }

    /**
     * The cookies are loaded first so the layers exist before they are centred. A face centre is
     * used only when both coordinates are non-zero. After the image is applied, zoom, pan and base
     * are reset and defaultState is saved, so isPipTransformChanged measures from this fresh
     * layout.
     */
    private void setupPip(int pipId, PIPEffectCookies.PIPArea area) {
        usingPipFrame = true;
        pipCookies = PIPEffectCookies.build(pipId, 199);
        if (templateController == null) {
            templateController = new PipEffectView();
        }
        if (imageHolder == null) {
            imageHolder = new ImageLayer(null, PSApplication.getEditableImage().getBitmap(), null);
        }
        currentController = templateController;
        // The view's own width and height are passed for both size pairs, so the template is laid
        // out for the current view size.
        templateController.loadCookiesWithFlags(pipCookies, getWidth(), getHeight(), getWidth(), getHeight(), false, true);
        templateController.setActive(false);
        if (area != null && area.faceCenterX != 0.0f && area.faceCenterY != 0.0f) {
            templateController.centerOnFace(area.faceCenterX, area.faceCenterY);
        } else {
            templateController.centerLayers();
        }
        templateController.applyLayerData(imageHolder);
        templateController.setLayersZoom(1.0f);
        templateController.setPanX(0.0f);
        templateController.setPanY(0.0f);
        templateController.setBaseX(0.0f);
        templateController.setBaseY(0.0f);
        templateController.refresh();
        defaultState.save(currentController);
    }

    /**
     * Switches to the user-built frame backed by the cached frame bitmap. The invalidate flag
     * becomes the controller's preview mode. The PIP is selected only when controls are shown and
     * a scale reset is asked for. As in setupPip, the placement is reset and then saved as
     * defaultState.
     */
    public void setupUserFrame(boolean invalidate, boolean showControls, boolean resetPipScale) {
        usingPipFrame = false;
        pipCookies = PIPEffectCookies.build();
        if (userFrameController == null) {
            userFrameController = new UserFrameController();
        }
        if (imageHolder == null) {
            imageHolder = new ImageLayer(null, PSApplication.getEditableImage().getBitmap(), null);
        }
        currentController = userFrameController;
        userFrameController.setFramePaint(getFramePaint());
        userFrameController.setPreviewMode(invalidate);
        userFrameController.setupFrame(getFrameBitmap(), getWidth(), getHeight(), getWidth(), getHeight(), FrameBuilder2.sharedRect, showControls, true);
        if (showControls && resetPipScale) {
            userFrameController.selectPip();
        } else {
            userFrameController.deselectPip();
        }
        currentController.centerLayers();
        currentController.applyLayerData(imageHolder);
        currentController.setLayersZoom(1.0f);
        currentController.setPanX(0.0f);
        currentController.setPanY(0.0f);
        currentController.setBaseX(0.0f);
        currentController.setBaseY(0.0f);
        currentController.refresh();
        defaultState.save(currentController);
    }

    /**
     * These three queries return false when there is no controller. The first two compare against
     * the setup snapshot, and the third against the last restored placement.
     */
    public boolean isPipTransformChanged() {
        if (currentController == null) return false;
        return defaultState.isTransformChanged(currentController);
    }

    public boolean isPipSrcRectChanged() {
        if (currentController == null) return false;
        return defaultState.isSrcRectChanged(currentController);
    }

    public boolean isPipChangedSinceHistory() {
        if (currentController == null) return false;
        return historyState.isChanged(currentController);
    }

    public boolean isDrawUserCustomFrame() {
        return drawCustomFrame;
    }

    /**
     * The SVG paint carries the tint colour for the ALPHA_8 cache. The other paint draws the ARGB
     * frame as it is.
     */
    public Paint getFramePaint() {
        return drawSvgFrame ? svgPaint : framePaint;
    }

    /**
     * The controllers are emptied but kept for reuse. Nulling currentController makes onDraw fall
     * back to the base view. The frame caches are dropped, so the next getFrameBitmap allocates
     * new ones.
     */
    public void releaseResources() {
        if (templateController != null) {
            templateController.clearLayers();
        }
        if (userFrameController != null) {
            userFrameController.release();
        }

        svgFrameBitmap = null;
        frameBitmap = null;
        currentController = null;
        releaseOuterShader();
        clearOuterShader();
        releaseInnerShader();
        clearInnerShader();
    }

    /**
     * When a custom frame is on, the borders are repainted into frameCanvas before the controller
     * draws, so every frame shows the latest border settings.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (currentController == null) {
            super.onDraw(canvas);
            return;
        }
        if (drawCustomFrame) {
            drawFrame(frameCanvas);
        }
        drawController(canvas);
        if (overlayRenderer.isEnabled()) {
            // Offsetting by half the image size from the view centre places the overlay at the
            // displayed image's top-left corner.
            overlayRenderer.setOffset(centerX - imageWidth / 2f, centerY - imageHeight / 2f);
            overlayRenderer.setScale(scale);
            overlayRenderer.setSize(bitmapWidth, bitmapHeight);
            overlayRenderer.draw(canvas);
        }
        if (colorPicker.getActive()) {
            colorPicker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The colour picker gets the first chance at each touch. The controller sees only the
        // events it does not consume. While picking, the touched colour goes to the border that is
        // being picked for.
        if (colorPicker.handleTouch(this, event)) {
            if (pickTarget == PICK_OUTER) {
                setOuterBorderColor(getColor());
            } else if (pickTarget == PICK_INNER) {
                setInnerBorderColor(getColor());
            }
            invalidate();
            return true;
        }
        // Without a frame, touches are left to other handlers. A redraw is requested only when the
        // controller consumed the event.
        if (currentController == null) return false;
        boolean result = currentController.onTouchEvent(event);
        if (result) {
            invalidate();
        }
        return result;
    }

    /**
     * The base fit is used unless center-fit scaling is on. A view with zero size or a missing
     * bitmap leaves the scale as it is.
     */
    @Override
    public void fitToView() {
        if (!PSApplication.useCenterFitScale()) {
            super.fitToView();
        } else {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }

            Bitmap srcBitmap = getCurrBitmap();

            if (srcBitmap == null || srcBitmap.isRecycled()) {
                return;
            }

            // Scale that fits the current bitmap into the view
            RectF src = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            Matrix matrix = new Matrix();
            // A CENTER fit of 2000x1500 into 1000x1000 gives a scale of min(0.5, 0.667) = 0.5.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            matrix.getValues(values);

            // The length of the transformed x axis, sqrt(scaleX² + skewY²), equals the fit scale
            // when there is no rotation.
            minScale = (float) Math.sqrt((float) Math.pow(values[Matrix.MSCALE_X], 2) + (float) Math.pow(values[Matrix.MSKEW_Y], 2));
            // The scale is pinned to the fit while a custom frame is drawn, when it still holds
            // -1, or when it is below the fit.
            if (drawCustomFrame || Float.compare(scale, -1) == 0 || scale < minScale) {
                scale = minScale;
            }
        }
    }

    /**
     * Both paths are rebuilt for the new size, and the frame is then rebuilt at the new view size.
     * The selection state and cookies are captured first because setupUserFrame resets selection
     * and placement. restorePipCookies then puts the placement back, and it also redoes the
     * template setup for ids that FrameIdTable.isPolFrameId accepts.
     */
    @Override
    public void checkSizeChange() {
        super.checkSizeChange();
        updateOuterPath();
        updateInnerPath();
        // A rendered frame with no controller yet (a plain frame chosen first) gets its user frame here.
        if (currentController != null || hasCache()) {
            if (userFrameController == null) userFrameController = new UserFrameController();
            boolean showControls = currentController == userFrameController && userFrameController.isPipSelected();
            PIPEffectCookies savedCookies = getPipCookies();
            setupUserFrame(!drawCustomFrame, userFrameController.isShowControls(), userFrameController.isPipScaleReset());
            if (showControls) {
                selectUserFramePip();
            } else {
                deselectUserFramePip();
            }
            restorePipCookies(savedCookies);
        }
    }

    /**
     * Both paths are rebuilt because they share the corner radius. An unchanged radius does
     * nothing.
     */
    public void setCornerRadius(int radius) {
        if (cornerRadius == radius) return;

        cornerRadius = radius;
        updateOuterPath();
        updateInnerPath();
        invalidate();
    }

    /**
     * Setting a texture clears the colour to 0, so the texture alone decides what is drawn.
     * Gradients and pack textures become tiled shaders, and drawFrame fills with the paint.
     * User-range and photo textures are loaded at the display's shorter side and drawn as bitmaps.
     * If loading a user-range texture returns null, the id stays set without a bitmap or redraw,
     * and drawFrame skips the bitmap.
     */
    public void setInnerBorderTexture(int id) {
        boolean isColor = GradientManager.isCustomGradientId(id);
        // Custom (editable) gradients are rebuilt even when the id is unchanged. Any other repeated id is
        // ignored.
        if (innerTextureId == id && !isColor) return;

        innerTextureId = id;
        innerColor = 0;
        releaseInnerShader();
        Point displaySize = getDisplaySize();

        if (GradientManager.isGradientId(id)) {
            if (GradientManager.getInstance().getGradientTexture(id) != null) {
                innerTextured = false;
                innerShaderBitmap = GradientManager.getInstance().getGradientBitmap(id, frameWidth, frameHeight, null);
                innerPaint.setShader(createTileShader(innerShaderBitmap));
            }
        } else if (TextureRepository.isUserRange(id)){
            int targetSize = Math.min(displaySize.x, displaySize.y);
            PhotoPath photoPath =  TextureRepository.getInstance().getTexture(id).getPhotoPath();
            Bitmap bitmap = BitmapLoader.loadBitmapScaled(photoPath, targetSize);
            if (bitmap == null) return;
            innerTextured = true;
            innerBitmap = bitmap;
            loadInnerImage(photoPath);
        } else {
            Texture texture = TextureRepository.getInstance().getTexture(id);
            if (texture != null) {
                if (texture.isCustom() || texture.isPhotoTexture()) {
                    PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(id);
                    if (photoPath != null) {
                        innerTextured = true;
                        int targetSize = Math.min(displaySize.x, displaySize.y);
                        innerBitmap = BitmapLoader.decodeScaled(photoPath, TextureRepository.getInstance().getPackKey(id), targetSize);
                        loadInnerImage(photoPath);
                    }
                } else {
                    innerTextured = false;
                    // Pack textures are fetched for the display's shorter and longer sides, so the
                    // tile size follows the screen rather than the photo.
                    innerShaderBitmap = TextureRepository.getInstance().getBitmap(id, Math.min(displaySize.x, displaySize.y), Math.max(displaySize.x, displaySize.y));
                    innerPaint.setShader(createTileShader(innerShaderBitmap));
                }
            }
        }

        invalidate();
    }

    /**
     * The texture is rotated to its stored orientation before its centre is taken, so the centre
     * and the cover scale fit the rotated size.
     */
    private void loadInnerImage(PhotoPath photoPath) {
        int degreesRotate = OrientationUtils.getRotationDegrees(photoPath);
        if (degreesRotate != 0) {
            innerBitmap = BitmapUtils.rotateBitmap(innerBitmap, degreesRotate);
        }
        innerCenterX = innerBitmap.getWidth() >> 1;
        innerCenterY = innerBitmap.getHeight() >> 1;
        updateInnerScale();
    }

    /**
     * Cover scale against the outer path's bounds, the area the inner texture fills. For bounds of
     * 900x700 and a 450x500 bitmap, the scale is max(2, 1.4) = 2.
     */
    private void updateInnerScale() {
        if (innerBitmap == null || innerBitmap.isRecycled()) {
            return;
        }
        outerPath.computeBounds(pathBounds, true);
        float mul = Math.max((float) pathBounds.width() / innerBitmap.getWidth(), (float) pathBounds.height() / innerBitmap.getHeight());
        innerBitmapScale = mul;
    }

    /**
     * Returns the screen size in pixels from the display metrics. It limits how large texture
     * bitmaps are loaded.
     */
    private Point getDisplaySize() {
        final Point point = new Point();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;
        return point;
    }

    /**
     * A size from 0 to 100 becomes a scale from 1.0 down to 0.95. A size of 40 gives 0.95 + 0.05 ×
     * 60 / 100 = 0.98. A size of 0 gives 1.0, which puts the inner path on top of the outer one.
     */
    public void setInnerBorderSize(int size) {
        if (size == innerSizeToPercent(innerBorderScale)) return;

        innerBorderScale = 0.95f + 0.05f * (100 - size) / 100;

        updateInnerPath();
        invalidate();
    }

    /**
     * The parameter is a colour. A colour turns the texture off. The alpha is set again because
     * Paint.setColor also replaces the alpha with the colour's own.
     */
    public void setInnerBorderColor(int id) {
        if (innerColor == id) return;

        innerTextureId = -1;
        innerTextured = false;
        releaseInnerShader();

        innerColor = id;
        innerPaint.setColor(id);
        innerPaint.setAlpha(opacity);
        invalidate();
    }

    /**
     * These remove only the shader. The texture bitmaps and ids stay as they are.
     */
    public void clearInnerShader() {
        innerPaint.setShader(null);
    }

    public void clearOuterShader() {
        outerPaint.setShader(null);
    }

    /**
     * Works the same way as setInnerBorderTexture for the outer border, with the same rules for
     * repeated ids, custom gradients and failed loads.
     */
    public void setOuterBorderTexture(int id) {
        boolean isColor = GradientManager.isCustomGradientId(id);
        if (outerTextureId == id && !isColor) return;

        outerTextureId = id;
        outerColor = 0;
        releaseOuterShader();
        Point displaySize = getDisplaySize();

        if (GradientManager.isGradientId(id)) {
            if (GradientManager.getInstance().getGradientTexture(id) != null) {
                outerTextured = false;
                outerShaderBitmap = GradientManager.getInstance().getGradientBitmap(id, frameWidth, frameHeight, null);
                outerPaint.setShader(createTileShader(outerShaderBitmap));
            }
        } else if (TextureRepository.isUserRange(id)){
            int targetSize = Math.min(displaySize.x, displaySize.y);
            PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(id);
            Bitmap bitmap = BitmapLoader.loadBitmapScaled(photoPath, targetSize);
            if (bitmap == null) return;
            outerTextured = true;
            outerBitmap = bitmap;
            loadOuterImage(photoPath);
        } else {
            Texture texture = TextureRepository.getInstance().getTexture(id);
            if (texture != null) {
                if (texture.isCustom() || texture.isPhotoTexture()) {
                    PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(id);
                    if (photoPath != null) {
                        outerTextured = true;
                        int targetSize = Math.min(displaySize.x, displaySize.y);
                        outerBitmap = BitmapLoader.decodeScaled(photoPath, TextureRepository.getInstance().getPackKey(id), targetSize);
                        loadOuterImage(photoPath);
                    }
                } else {
                    outerTextured = false;
                    outerShaderBitmap = TextureRepository.getInstance().getBitmap(id, Math.min(displaySize.x, displaySize.y), Math.max(displaySize.x, displaySize.y));
                    outerPaint.setShader(createTileShader(outerShaderBitmap));
                }
            }
        }

        invalidate();
    }

    /**
     * The texture is rotated before its centre and cover scale are taken.
     */
    private void loadOuterImage(PhotoPath photoPath) {
        int degreesRotate = OrientationUtils.getRotationDegrees(photoPath);
        if (degreesRotate != 0) {
            outerBitmap = BitmapUtils.rotateBitmap(outerBitmap, degreesRotate);
        }
        outerCenterX = outerBitmap.getWidth() >> 1;
        outerCenterY = outerBitmap.getHeight() >> 1;
        updateOuterScale();
    }

    /**
     * Unlike the inner scale, this one covers the whole frame bitmap, because the outer texture
     * fills the full frame rectangle before the inner parts are clipped or erased.
     */
    private void updateOuterScale() {
        if (outerBitmap == null || outerBitmap.isRecycled()) {
            return;
        }
        float mul = Math.max((float) frameWidth / outerBitmap.getWidth(), (float) frameHeight / outerBitmap.getHeight());
        outerBitmapScale = mul;
    }

    /**
     * The inner path is rebuilt too, since its inset is the product of both scales.
     */
    public void setOuterBorderSize(int size) {
        if (size == outerSizeToPercent(outerBorderScale)) return;

        outerBorderScale = 0.95f + 0.05f * (100 - size) / 100;

        updateOuterPath();
        updateInnerPath();
        invalidate();
    }

    /**
     * Works like setInnerBorderColor: an equal colour does nothing, and a new colour drops the
     * outer texture and keeps the current opacity.
     */
    public void setOuterBorderColor(int id) {
        if (outerColor == id) return;

        outerTextureId = -1;
        outerTextured = false;
        releaseOuterShader();

        outerColor = id;
        outerPaint.setColor(id);
        outerPaint.setAlpha(opacity);
        invalidate();
    }

    /**
     * Changes both border paints together. The SVG paint's alpha is set only by setSvgColor.
     */
    public void setOpacity(int alpha) {
        if (opacity == alpha) return;

        opacity = alpha;
        innerPaint.setAlpha(opacity);
        outerPaint.setAlpha(opacity);
        invalidate();
    }

    /**
     * Both selection methods do nothing until a user frame controller exists.
     */
    public void deselectUserFramePip() {
        if (userFrameController == null) return;

        userFrameController.deselectPip();

        invalidate();
    }

    public void selectUserFramePip() {
        if (userFrameController == null) return;

        userFrameController.selectPip();

        invalidate();
    }

    /**
     * Renders the user-built frame over the editable image's pixels at full resolution, using the
     * cookie from getUserCreatedFrameCookie. The renderer is released once its pixels are copied
     * into the new bitmap. The border bitmaps and shaders are then dropped.
     */
    public Bitmap renderUserFrame() {
        EditableImage img = PSApplication.getEditableImage();
        int[] pixels = img.getPixelsArray();

        PipFrameRenderer renderer = new PipFrameRenderer(pixels, img.getBitmap().getWidth(), img.getBitmap().getHeight(), getUserCreatedFrameCookie(), null, null);
        renderer.run();

        int pixels2[] = renderer.getSourcePixels();
        Bitmap bitmap = Bitmap.createBitmap(pixels2, img.getBitmap().getWidth(), img.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        renderer.release();
        releaseOuterShader();
        releaseInnerShader();
        return bitmap;
    }

    /**
     * applyPipCookies moves the controller onto the full-size frame bitmap before drawing, so the
     * output has that bitmap's size. getPipCookies runs first, while the controller is still in
     * view space.
     */
    public Bitmap createPipBitmap() {
        int sz[] = applyPipCookies(getPipCookies());
        Bitmap bitmap = Bitmap.createBitmap(sz[0], sz[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        currentController.draw(canvas);
        return bitmap;
    }

    /**
     * The normalized offsets are multiplied by the smaller bounds side, which is measured after
     * setFrameBitmap changes the bounds. An offset of 0.2 on a 3000-px side becomes 600 px.
     * Controls are hidden so that handles do not appear in the output. The cookies must hold at
     * least one PIP area when a layer exists.
     */
    private int[] applyPipCookies(PIPEffectCookies cookies) {
        Bitmap bitmap = usingPipFrame ? (Bitmap) currentController.getFrontBitmaps().get(0) : getFrameBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        currentController.setFrameBitmap(bitmap, width, height, width, height, false);
        float minDimen = Math.min(currentController.bounds.width(), currentController.bounds.height());
        currentController.setPanX(cookies.getFrontImageOffsetX() * minDimen);
        currentController.setPanY(cookies.getFrontImageOffsetY() * minDimen);
        currentController.setBaseX(0.0f);
        currentController.setBaseY(0.0f);
        currentController.setTranslation(0.0f, 0.0f);
        StickerView sticker = currentController.getLayers()[0];
        if (sticker != null) {
            PIPEffectCookies.PIPArea pipArea = cookies.getPIPAreas().elementAt(0);
            sticker.setTranslateX(pipArea.offsetX * minDimen);
            sticker.setTranslateY(pipArea.offsetY * minDimen);
        }
        if (currentController == userFrameController) {
            userFrameController.setShowControls(false);
        }
        return new int[]{width, height};
    }

    public Paint getSvgPaint() {
        return svgPaint;
    }

    /**
     * With the ALPHA_8 cache, this colour and alpha set the tint of the SVG frame.
     */
    public void setSvgColor(int color, int alpha) {
        svgPaint.setColor(color);
        svgPaint.setAlpha(alpha);
    }

    public Bitmap getFrameBitmap() {
        return obtainFrameBitmap(false);
    }

    public Bitmap getFrameBitmapEmpty() {
        return obtainFrameBitmap(true);
    }

    /**
     * Null cookies do nothing. A template id redoes the template setup, using the first area's
     * face centre. The source rect is rebuilt from the normalized left and top plus the scale: a
     * 2000x1500 bitmap at scale 2 with a left of 0.25 and a top of 0.1 gives (500, 150, 1500,
     * 900). The stored right and bottom are not read here.
     */
    public void restorePipCookies(PIPEffectCookies pipCookies) {
        if (pipCookies == null) {
            return;
        }

        if (FrameIdTable.isPolFrameId(pipCookies.getId())) {
            Vector<PIPEffectCookies.PIPArea> pipAreas = pipCookies.getPIPAreas();
            PIPEffectCookies.PIPArea pipArea = null;
            if (pipAreas != null && pipAreas.size() > 0) {
                pipArea = pipAreas.elementAt(0);
            }
            setupPip(pipCookies.getId(), pipArea);
        }

        if (currentController != null) {
            RectF pipRect = new RectF();
            Rect srcRect = new Rect();

            Bitmap pipBmp = imageHolder.bitmap;
            float minDimen = Math.min(currentController.bounds.width(), currentController.bounds.height());

            StickerView sticker = currentController.getLayers()[0];
            Vector<PIPEffectCookies.PIPArea> pipAreas = pipCookies.getPIPAreas();

            if (sticker != null && pipAreas != null && pipAreas.size() > 0) {
                PIPEffectCookies.PIPArea pipArea = pipAreas.elementAt(0);
                pipRect.set(0, 0, (float) pipBmp.getWidth() / pipArea.scale, (float) pipBmp.getHeight() / pipArea.scale);
                pipRect.offset(pipArea.srcRectLeft * pipBmp.getWidth(), pipArea.srcRectTop * pipBmp.getHeight());
                srcRect.set((int) pipRect.left, (int) pipRect.top, (int) pipRect.right, (int) pipRect.bottom);
                sticker.setTranslateX(pipArea.offsetX * minDimen);
                sticker.setTranslateY(pipArea.offsetY * minDimen);
                sticker.setRect(srcRect);
                sticker.setZoom(pipArea.scale);
            }

            currentController.setPanX(pipCookies.getFrontImageOffsetX() * minDimen);
            currentController.setPanY(pipCookies.getFrontImageOffsetY() * minDimen);
            currentController.setScale(pipCookies.getPIPScale());
            currentController.setRotation(pipCookies.getAngle());

            postInvalidate();
            // The snapshot is taken after the restored placement is applied, so
            // isPipChangedSinceHistory reports only later edits.
            historyState.save(currentController);
        }
    }

    public void resetPipTransform() {
        if (currentController == null) return;

        currentController.reset();

        invalidate();
    }

    /**
     * With fromState, the controller and frameCanvas are not rebuilt, and only the flag is
     * applied.
     */
    public void applyDrawUserCustomFrame(boolean draw, boolean fromState) {
        if (draw && !fromState) {
            setupUserFrame(true, true, true);
            frameCanvas = new Canvas(userFrameController.getCanvasBitmap());
        }
        if (drawCustomFrame != draw) {
            drawCustomFrame = draw;
            // The zoom is reset only when the flag actually changes, and fitToView then pins the
            // scale while a custom frame is drawn.
            resetZoom();
            invalidate();
        }
    }

    public void setDrawUserCustomFrame(boolean draw) {
        applyDrawUserCustomFrame(draw, false);
    }

    /**
     * Pan and offsets are divided by the smaller bounds side, so the cookies do not depend on the
     * view size. A clone is returned, so callers cannot change the working cookies. Without a
     * controller, the clone carries the cookies as last stored.
     */
    public PIPEffectCookies getPipCookies() {
        if (pipCookies != null && currentController != null) {
            float minDimen = Math.min(currentController.bounds.width(), currentController.bounds.height());
            pipCookies.setFrontImageOffsetX(currentController.getPanX() / minDimen);
            pipCookies.setFrontImageOffsetY(currentController.getPanY() / minDimen);
            StickerView sticker = updatePipArea();
            pipCookies.setPIPScale(currentController.getScale());
            pipCookies.setAngle(currentController.getRotation());
            pipCookies.setSmallBmpWidth(getImageBitmap().getWidth());
            pipCookies.setSvgWidth(sticker.getOriginalWidth());
            pipCookies.setSvgHeight(sticker.getOriginalHeight());
        }
        return pipCookies == null ? null : pipCookies.cloneObject();
    }

    /**
     * The corner radius is stored as a fraction of bitmapWidth, which setCookies multiplies back:
     * a radius of 40 on a 2000-px width gives 0.02. setId acts on the returned clone, not on the
     * field.
     */
    public FrameCookies getUserCreatedFrameCookie() {
        PIPEffectCookies pipCookies = getPipCookies();
        pipCookies.setId(899);
        FrameCookies fc = new FrameCookies(899,
                outerTextureId, innerTextureId,
                outerColor, innerColor,
                (float) cornerRadius / bitmapWidth,
                opacity,
                innerBorderScale, outerBorderScale,
                imageWidth, imageHeight);
        fc.setPipEffectCookies(pipCookies);
        return fc;
    }

    /** Maps an opacity progress of 0..100 to a paint alpha of 0..255. */
    public static int toAlpha(int progress) {
        return Math.round(progress * 255f / 100);
    }

    public int getOuterSizeProgress() {
        return outerSizeToPercent(outerBorderScale);
    }

    public int getInnerSizeProgress() {
        return innerSizeToPercent(innerBorderScale);
    }

    public int getInnerCornerRadiusProgress() {
        return cornerRadius;
    }

    /**
     * This is the inverse of toAlpha: an alpha of 128 gives round(50.2) = 50.
     */
    public int getOpacityProgress() {
        return Math.round(opacity * 100f / 255);
    }

    /**
     * Loads the stored custom frame settings (sizes, corner radius, opacity, textures and colours)
     * into the view; they become the applied state that cancel and restore return to.
     */
    public void initCustomFrame() {
        CustomFrameSettings settings = CustomFrameSettings.Companion.loadSettings(899);
        setOpacity(settings.getOpacity());
        setCornerRadius(settings.getCornerRadius());
        setOuterBorderSize(settings.getOuterSizeProgress());
        setInnerBorderSize(settings.getInnerSizeProgress());
        setOuterBorder(settings.getOuterTextureId(), settings.getOuterColor());
        setInnerBorder(settings.getInnerTextureId(), settings.getInnerColor());
        commitAll();
    }

    /** Restores a saved custom frame from its cookies and takes it as the applied state. */
    public void setCookies(FrameCookies cookies) {
        setOpacity(cookies.getOpacity());
        setCornerRadius(Math.round(cookies.getCornerRadiusCoef() * bitmapWidth));
        setOuterBorderSize(outerSizeToPercent(cookies.getOuterScale()));
        setInnerBorderSize(innerSizeToPercent(cookies.getInnerScale()));
        setOuterBorder(cookies.getOuterTextureId(), cookies.getOuterColor());
        setInnerBorder(cookies.getInnerTextureId(), cookies.getInnerColor());
        commitAll();
        restorePipCookies(cookies.getPipEffectCookies());
    }

    /**
     * Sizes are kept as progress values, because restoreBorders feeds them back through the size
     * setters.
     */
    private void commitAll() {
        appliedOuterTextureId = outerTextureId;
        appliedOuterColor = outerColor;
        appliedInnerTextureId = innerTextureId;
        appliedInnerColor = innerColor;
        appliedOuterSize = getOuterSizeProgress();
        appliedInnerSize = getInnerSizeProgress();
        appliedCornerRadius = cornerRadius;
        appliedOpacity = opacity;
    }

    /**
     * A texture id other than -1 wins over the colour. Unlike setOuterBorderColor, this does not
     * return early on an equal colour, so the paint is always rebuilt.
     */
    private void setOuterBorder(int textureId, int color) {
        if (textureId != -1) {
            setOuterBorderTexture(textureId);
            return;
        }
        outerTextureId = -1;
        outerTextured = false;
        releaseOuterShader();
        outerColor = color;
        outerPaint.setColor(color);
        outerPaint.setAlpha(opacity);
        invalidate();
    }

    private void setInnerBorder(int textureId, int color) {
        if (textureId != -1) {
            setInnerBorderTexture(textureId);
            return;
        }
        innerTextureId = -1;
        innerTextured = false;
        releaseInnerShader();
        innerColor = color;
        innerPaint.setColor(color);
        innerPaint.setAlpha(opacity);
        invalidate();
    }

    /** A colour from the palette; a touch on it marks the picture modified. */
    public void setOuterColor(int color, boolean fromTouch) {
        setOuterBorder(-1, color);
        if (fromTouch) setModified(true);
    }

    public void setInnerColor(int color, boolean fromTouch) {
        setInnerBorder(-1, color);
        if (fromTouch) setModified(true);
    }

    /** A gradient edited in place keeps its id, so it is rebuilt on whichever border uses it. */
    public void applyGradient() {
        if (GradientManager.isCustomGradientId(outerTextureId)) setOuterBorderTexture(outerTextureId);
        if (GradientManager.isCustomGradientId(innerTextureId)) setInnerBorderTexture(innerTextureId);
    }

    /**
     * Compares only texture and colour. Size, radius and opacity have their own commit methods.
     */
    public boolean isOuterBorderChanged() {
        return outerTextureId != appliedOuterTextureId || outerColor != appliedOuterColor;
    }

    public boolean isInnerBorderChanged() {
        return innerTextureId != appliedInnerTextureId || innerColor != appliedInnerColor;
    }

    /** Takes the outer border as applied and stores it for the next custom frame. */
    public void applyOuterBorder() {
        appliedOuterTextureId = outerTextureId;
        appliedOuterColor = outerColor;
        AppCore.getPreferences().putInt("FRAME_OUTER_TEXTURE_ID", outerTextureId);
        AppCore.getPreferences().putInt("FRAME_OUTER_COLOR", outerColor);
    }

    /**
     * Works like applyOuterBorder, storing the inner texture and colour under their own preference
     * keys.
     */
    public void applyInnerBorder() {
        appliedInnerTextureId = innerTextureId;
        appliedInnerColor = innerColor;
        AppCore.getPreferences().putInt("FRAME_INNER_TEXTURE_ID", innerTextureId);
        AppCore.getPreferences().putInt("FRAME_INNER_COLOR", innerColor);
    }

    /** Returns the outer border to its applied texture or colour. */
    public void resetOuterBorder() {
        setOuterBorder(appliedOuterTextureId, appliedOuterColor);
    }

    public void resetInnerBorder() {
        setInnerBorder(appliedInnerTextureId, appliedInnerColor);
    }

    /**
     * These just call the reset methods with the same behaviour.
     */
    public void restoreOuterBorder() {
        resetOuterBorder();
    }

    public void restoreInnerBorder() {
        resetInnerBorder();
    }

    /** Drops the unapplied texture or colour of both borders. */
    public void cancelBorderChanges() {
        resetOuterBorder();
        resetInnerBorder();
    }

    /** Leaving border editing: every setting returns to the applied state. */
    public void restoreBorders() {
        setOpacity(appliedOpacity);
        setCornerRadius(appliedCornerRadius);
        setOuterBorderSize(appliedOuterSize);
        setInnerBorderSize(appliedInnerSize);
        cancelBorderChanges();
    }

    /**
     * What gets stored is the progress read back from the new scale, not the argument, so the
     * saved value matches getOuterSizeProgress.
     */
    public void commitOuterSize(int size) {
        setOuterBorderSize(size);
        appliedOuterSize = getOuterSizeProgress();
        AppCore.getPreferences().putInt("FRAME_OUTER_SIZE_PROGRESS", appliedOuterSize);
    }

    /**
     * Works like commitOuterSize, for the inner border.
     */
    public void commitInnerSize(int size) {
        setInnerBorderSize(size);
        appliedInnerSize = getInnerSizeProgress();
        AppCore.getPreferences().putInt("FRAME_INNER_SIZE_PROGRESS", appliedInnerSize);
    }

    /**
     * The radius is stored in frame-bitmap pixels, not as the cookie fraction.
     */
    public void commitCornerRadius() {
        appliedCornerRadius = cornerRadius;
        AppCore.getPreferences().putInt("FRAME_CORNER_RADIUS", cornerRadius);
    }

    public void commitOpacity() {
        appliedOpacity = opacity;
        AppCore.getPreferences().putInt("FRAME_OPACITY", opacity);
    }

    /** Textures are drawn at frame size, so they can be applied once the frame has one. */
    public boolean canApplyTexture() {
        return frameWidth > 0 && frameHeight > 0;
    }

    /**
     * Shows the picker. Which border it paints is set separately by pickOuterColor or
     * pickInnerColor.
     */
    public void startColorPicking() {
        colorPicker.show();
        invalidate();
    }

    public boolean isColorPickerActive() {
        return colorPicker.getActive();
    }

    /** Remembers both borders so that restoreBorder can undo what the picker paints. */
    public void prepareBorderColorPicking() {
        pickOuterTextureId = outerTextureId;
        pickOuterColor = outerColor;
        pickInnerTextureId = innerTextureId;
        pickInnerColor = innerColor;
    }

    public void pickOuterColor() {
        pickTarget = PICK_OUTER;
    }

    public void pickInnerColor() {
        pickTarget = PICK_INNER;
    }

    /** Closes the picker; the listener hears whether the picked colour is kept. */
    public void finishColorPicking(boolean apply) {
        pickTarget = PICK_NONE;
        if (colorPicker.getActive()) {
            colorPicker.close(apply);
        }
    }

    /** Undoes the colour painted by the picker. */
    public void restoreBorder() {
        setOuterBorder(pickOuterTextureId, pickOuterColor);
        setInnerBorder(pickInnerTextureId, pickInnerColor);
    }

    /** The first render of a newly chosen frame has landed in the frame bitmap. */
    public void notifyFrameReady() {
        post(this::checkSizeChange);
    }

    /**
     * True once either frame cache exists, even if no controller is set up yet.
     */
    public boolean hasCache() {
        return frameBitmap != null || svgFrameBitmap != null;
    }

    /**
     * Drops the cached frame bitmaps that no longer have the photo's size; the next getFrameBitmap
     * creates them anew. A frame rendered for the current photo stays, since the save reads it.
     */
    public void clearCache() {
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        if (frameBitmap != null && (frameBitmap.getWidth() != photo.getWidth() || frameBitmap.getHeight() != photo.getHeight())) {
            frameBitmap = null;
        }
        if (svgFrameBitmap != null && (svgFrameBitmap.getWidth() != photo.getWidth() || svgFrameBitmap.getHeight() != photo.getHeight())) {
            svgFrameBitmap = null;
        }
    }

    /** Removes the frame so that the plain photo shows. */
    public void clearFrame() {
        drawSvgFrame = false;
        drawCustomFrame = false;
        usingPipFrame = false;
        currentController = null;
        clearCache();
        frameBitmap = null;
        svgFrameBitmap = null;
        invalidate();
    }

    /** The photo with the current frame drawn over it, at the editable image's size. */
    public Bitmap getResultBitmap() {
        if (currentController != null) {
            return createPipBitmap();
        }
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(getFrameBitmap(), 0, 0, drawSvgFrame ? svgPaint : framePaint);
        return result;
    }

    /**
     * Switches which cache getFrameBitmap returns and which paint getFramePaint returns. It does
     * not redraw.
     */
    public void setDrawSvgFrame(boolean drawSvgFrame) {
        this.drawSvgFrame = drawSvgFrame;
    }

    /**
     * A snapshot of the controller's pan, scale, rotation and layer 0 source rect, used to tell
     * whether the user has moved the picture since a setup or a restore. The label appears only in
     * toString.
     */
    private class FrameState {
        private String label;
        private float fsPosterTemplateOffsetX;
        private float fsPosterTemplateOffsetY;
        private float fsPosterTemplatePIPScale;
        private float fsPosterTemplateAngle;
        private Rect fsSrcRect;

        public FrameState(String label) { this.label = label; }

        /**
         * Layer 0 is read directly, so the controller must hold at least one layer when this is
         * called.
         */
        public void save(PipEffectView controller) {
            fsPosterTemplateOffsetX = controller.getPanX();
            fsPosterTemplateOffsetY = controller.getPanY();
            fsPosterTemplatePIPScale = controller.getScale();
            fsPosterTemplateAngle = controller.getRotation();
            fsSrcRect = controller.getLayers()[0].getRect();
        }

        /**
         * Float.compare matches values exactly. It treats NaN as equal to NaN, but 0.0 and -0.0 as
         * different.
         */
        public boolean isTransformChanged(PipEffectView controller) {
            return Float.compare(fsPosterTemplateOffsetX, controller.getPanX()) != 0
                    || Float.compare(fsPosterTemplateOffsetY, controller.getPanY()) != 0
                    || Float.compare(fsPosterTemplatePIPScale, controller.getScale()) != 0
                    || Float.compare(fsPosterTemplateAngle, controller.getRotation()) != 0;
        }

        /**
         * The check is left to the layer's hasRect, given the rect captured by save.
         */
        public boolean isSrcRectChanged(PipEffectView controller) {
            return !controller.getLayers()[0].hasRect(fsSrcRect);
        }

        public boolean isChanged(PipEffectView controller) {
            return isTransformChanged(controller) || isSrcRectChanged(controller);
        }

        @Override
        public String toString() {
            return "FrameState{" +
                    "label='" + label + '\'' +
                    ", fsPosterTemplateOffsetX=" + fsPosterTemplateOffsetX +
                    ", fsPosterTemplateOffsetY=" + fsPosterTemplateOffsetY +
                    ", fsPosterTemplatePIPScale=" + fsPosterTemplatePIPScale +
                    ", fsPosterTemplateAngle=" + fsPosterTemplateAngle +
                    ", fsSrcRect.left=" + fsSrcRect.left +
                    ", fsSrcRect.top=" + fsSrcRect.top +
                    ", fsSrcRect.right=" + fsSrcRect.right +
                    ", fsSrcRect.bottom=" + fsSrcRect.bottom +
                    '}';
        }
    }
}
