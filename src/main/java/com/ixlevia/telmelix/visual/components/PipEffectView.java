/*
 * Draws a picture-in-picture effect: mask-shaped StickerView layers built from an SVG, with
 * decoded bitmaps drawn over them, all under one shared rotation and scale. Setup runs through
 * loadCookiesWithFlags. It clears state, stores the view and target sizes, reads the effect's
 * sources from the cookies, decodes and fits the bitmaps, creates the paints, then builds one
 * layer per path shape of the SVG. drawTransformed builds the matrix, draws the layers, then adds
 * the pan and draws the bitmaps with a blend paint chosen per layer. While inactive, touches go to
 * single layers; while active, they rotate, scale and pan the whole group.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.RotationDetector;
import com.ixlevia.telmelix.utils.PhotoHolderManager;

import app.effects.PipEffectStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import svg.SvgDocument;
import svg.SvgLoader;

import app.brush.MaskTransform;
import app.brush.BrushLayer;
import app.brush.ShapeBrush;
import app.brush.PathShape2;

import listener.LayerClickListener;

/**
 * Implements RotationListener so the RotationDetector created in initGestures reports to onRotate.
 */
class PipEffectView implements RotationDetector.RotationListener {
    /**
     * Pan is changed by drags and by decodeLayerBitmaps; base is an outer offset set through
     * setBaseX and setBaseY, and both are added together when drawing bitmaps and hit testing.
     */
    protected float panX, baseY, panY, baseX;
    /**
     * Rebuilt on every draw by updateMatrix or drawBitmapLayers; drawLayerBitmaps appends the pan
     * to it, so after a draw it includes the translation.
     */
    protected final Matrix matrix = new Matrix();
    /**
     * Pinching clamps this to 0.2..4, while setScale and decodeLayerBitmaps can set any value.
     */
    private float scale = 1.0f;
    private float rotation = 0;

    protected ScaleGestureDetector scaleDetector;
    protected RotationDetector rotateDetector;

    private List<String> layerPaths;
    private List<Integer> layerResIds;
    private String maskPath;
    private int maskId;
    private int numberOfLayers;
    private boolean useIds;

    /**
     * One entry per decoded layer, in layer order; a failed decode still adds a null entry, which
     * drawing skips.
     */
    private final List<Bitmap> layerBitmaps = new ArrayList<>();
    /**
     * srcRect and bounds are shared by every bitmap: each decode or fit overwrites them, so they
     * describe the last bitmap processed, and every bitmap is drawn from srcRect into bounds.
     */
    protected final Rect srcRect = new Rect();
    protected final RectF bounds = new RectF();

    private Paint bitmapPaint;
    private Paint screenPaint;
    private Paint multiplyPaint;
    private PIPEffectCookies cookies;
    private boolean multipleLayers;
    private boolean moveLayers = true;
    private float lastTouchX, lastTouchY;
    private long touchDownTime;
    private long lastClickTime;

    private boolean active = false;

    private boolean fitToCenter;
    private boolean keepAspect;
    private boolean multiTouch;
    private boolean touchHit;
    private boolean pointerHit;

    /**
     * Copy of bounds taken after each fit; hitTest restores bounds from it, so any code that
     * changes bounds must update this too.
     */
    final RectF initialBounds = new RectF();
    /**
     * Replaced whole by setLayers; entries may be null and every loop skips them.
     */
    StickerView[] layers = new StickerView[5];
    int viewWidth, viewHeight;
    private int targetWidth;
    private int targetHeight;
    private LayerClickListener clickListener;

    PipEffectView() {
        // Detector creation is deferred to the main thread, so scaleDetector and rotateDetector
        // stay null until the posted task runs.
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(this::initGestures);
    }

    void createAreas() {
        // With resource ids the mask id is passed and maskPath may be null; otherwise -1 is passed
        // for the id. A null document leaves the current layers untouched.
        SvgDocument svg = SvgLoader.load(AppCore.getAppContext(), maskPath, null, useIds ? maskId : -1);
        if (svg == null) {
            return;
        }
        ShapeBrush brush = svg.getBrush();
        Map<Integer, StickerView> layerMap = new LinkedHashMap<>();
        Map<Integer, MaskTransform> layerTransforms = new LinkedHashMap<>();
        // count is the index the next path layer will get, so layer indices run 0..n-1 over path
        // shapes only.
        int count = 0;
        for (BrushLayer brushLayer : brush.getLayers()) {
            if (brushLayer.getShape() instanceof PathShape2) {
                StickerView layer = new StickerView(svg, brushLayer, bounds);
                layerMap.put(count, layer);
                // A null placeholder keys every layer in the transform map without replacing a
                // transform already stored for it.
                if (layerTransforms.get(count) == null) {
                    layerTransforms.put(count, null);
                }
                count++;
            }
            // A transform is stored under the current count, the index of the next path layer, so
            // it applies to the path after it: for the order path, transform, path it is keyed 1
            // and reaches the second layer. Transforms without a matrix are ignored.
            if (brushLayer.getShape() instanceof MaskTransform) {
                MaskTransform mt = (MaskTransform) brushLayer.getShape();
                if (mt.getMatrix() != null) {
                    layerTransforms.put(count, mt);
                }
            }
        }
        setLayers(layerMap, layerTransforms);
    }

    private void decodeLayerBitmaps() {
        Bitmap bitmap;
        Matrix m = new Matrix();
        RectF r1 = new RectF();
        RectF r2 = new RectF();

        // The smaller view side is passed as the size argument to both loaders.
        int size = Math.min(viewWidth, viewHeight);
        for (int i = 0; i < numberOfLayers; i++) {
            if (useIds) {
                bitmap = BitmapLoader.loadScaledBitmapInto(null, layerResIds.get(i), size, null);
            } else {
                // Path-based layers are loaded with the pack key for the effect's id, so cookies
                // must be set before this runs.
                bitmap = BitmapLoader.loadScaledBitmapWithPack(PhotoPath.create(layerPaths.get(i)), 0, size, null, PipEffectStore.getKey4(cookies.getId()));
            }
            if (bitmap != null) {
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            } else {
				// Without a bitmap the view size is used, so bounds and pan are still computed.
				srcRect.set(0, 0, viewWidth, viewHeight);
            }
            bounds.set(srcRect);
            // Scaled case: bounds are mapped by the centre fit that takes the view into the
            // target, and pan centres them in the fitted view. Example: view 1000x800, target
            // 500x400 and an 800x800 bitmap give factor 0.5, bounds 400x400, fitted view 500x400,
            // panX 50, panY 0, and when not fitToCenter scale min(1.25, 1) = 1.
            if (fitToCenter || !keepAspect) {
                m.reset();
                r1.set(0, 0, viewWidth, viewHeight);
                r2.set(0, 0, targetWidth, targetHeight);
                m.setRectToRect(r1, r2, Matrix.ScaleToFit.CENTER);
                m.mapRect(bounds);

				// r1 is mapped in place to get the view's extent inside the target space.
				m.reset();
				r1.set(0, 0, viewWidth, viewHeight);
				r2.set(0, 0, targetWidth, targetHeight);
				m.setRectToRect(r1, r2, Matrix.ScaleToFit.CENTER);
				m.mapRect(r1);

				panX = (r1.width() - bounds.width()) / 2;
				panY = (r1.height() - bounds.height()) / 2;
				if (!fitToCenter) {
					scale = Math.min(r1.width() / bounds.width(), r1.height() / bounds.height());
				}
			} else {
                // Aspect-kept case: the bitmap is centre-fitted into the view, and pan and scale
                // keep their values.
                m.reset();
                r1.set(0, 0, srcRect.width(), srcRect.height());
                r2.set(0, 0, viewWidth, viewHeight);
                m.setRectToRect(r1, r2, Matrix.ScaleToFit.CENTER);
                m.mapRect(bounds);
            }
            // Overwritten for each layer, so after the loop it holds the last layer's bounds.
            initialBounds.set(bounds);
            layerBitmaps.add(bitmap);
        }
    }

    private void applyCookies(PIPEffectCookies cookies) {
        // Only the source set matching useIds is copied; in loadCookiesWithFlags clearLayers has
        // already nulled the other.
        useIds = cookies.useIds();
        if (useIds) {
            maskId = cookies.getMaskId();
            layerResIds = cookies.getLayerResIds();
        } else {
            maskPath = cookies.getMaskPath();
            layerPaths = cookies.getLayerResPaths();
        }
        // Overrides the 1 set by configure, so this must run after configure.
        numberOfLayers = cookies.getNumberOfLayers();
    }

    private void initPaints() {
        // Paints are created once and reused by later loads.
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // create screen paint
            screenPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // drawLayerBitmaps uses screenPaint for blend code 2 and multiplyPaint for blend code
            // 7.
            screenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            // create multiply paint
            multiplyPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    }

    private void initGestures() {
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(PSApplication.getInstance(), new ScaleListener());
            rotateDetector = new RotationDetector(this);
        }
    }

    /**
     * Static accessors through which ScaleListener reads and writes scale.
     */
    static float getScaleOf(PipEffectView view) {
    	return view.scale;
	}

	static void setScaleOf(PipEffectView view, float scale) {
    	view.scale = scale;
	}

    /**
     * Tests against the bitmap bounds moved by pan and base, without rotation or scale. bounds is
     * offset in place and then restored from initialBounds, so it must equal initialBounds on
     * entry.
     */
    private boolean hitTest(float x, float y) {
        bounds.offset(panX, panY);
        bounds.offset(baseX, baseY);
        boolean ret = bounds.contains(x, y);
        bounds.set(initialBounds);
        return ret;
    }

    private boolean handleTouch(MotionEvent event, boolean valid) {
        boolean ret = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // While active, every touch counts as a hit.
                touchHit = hitTest(event.getX(), event.getY()) || active;
                if (touchHit) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // By operator precedence this is (!valid && two hit pointers while inactive) ||
                // (active && !multiTouch). Inactive panning needs two pointers on the image and no
                // touched layer with a valid gesture; active panning needs one finger. Deltas
                // follow the first pointer only.
                if (!valid && (touchHit && pointerHit && event.getPointerCount() > 1 && !active) || (active && !multiTouch)  ) {
                    final float x = event.getX();
                    final float y = event.getY();

                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;

                    panX += dx;
                    panY += dy;
                    // Layers move by the same delta so they stay aligned with the bitmaps.
                    if (moveLayers) {
                        for (StickerView layer : layers) {
                            if (layer != null) {
                                layer.translate(dx, dy);
                            }
                        }
                    }

                    lastTouchX = x;
                    lastTouchY = y;

                    return true;
                }
                // Multi-finger moves while active are consumed without panning.
                if (active && multiTouch) {
					return true;
                }
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() > 1) {
					// Pointer index 1 is hit tested, and the anchor is reset to the first pointer
					// so the next move does not jump.
					pointerHit = hitTest(event.getX(1), event.getY(1)) || active;
					if (pointerHit) {
						lastTouchX = event.getX();
						lastTouchY = event.getY();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // The pointer count still includes the lifting pointer, so multiTouch clears only
                // when the last finger goes up.
                if (event.getPointerCount() == 1) {
                    multiTouch = false;
                }
                touchHit = pointerHit = false;
                return true;
            default:
				return ret;
		}
        return ret;
    }

    void configure(int width, int height, int targetWidth, int targetHeight, boolean fitToCenter, boolean keepAspect) {
        // Resets the transform and the layer count; pan is left as it is until decodeLayerBitmaps
        // sets it in the scaled case.
        scale = 1.0f;
        rotation = 0;
        numberOfLayers = 1;
        viewWidth = width;
        viewHeight = height;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.fitToCenter = fitToCenter;
        this.keepAspect = keepAspect;
    }

    boolean isActive() {
        return active;
    }

    boolean onTouchEvent(MotionEvent event) {
        // While active, the rotation detector sees every event, so rotation runs alongside scaling
        // and panning.
        if (active) {
            rotateDetector.onTouchEvent(event);
        }
        boolean result = false;

		// Multi-pointer events while active go only to the scale detector and skip handleTouch.
		if (active && event.getPointerCount() > 1) {
			multiTouch = true;
			scaleDetector.onTouchEvent(event);
			return true;
		}

		boolean gestureTested = false;
        if (! active) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // save touch time
                touchDownTime = System.currentTimeMillis();
            }
            // Layers are tried in array order; the first one that contains the point and consumes
            // the event ends the loop.
            for (int i = 0; i < layers.length; i++) {
            	StickerView layer = layers[i];
                if (layer == null) {
                    continue;
                }
                if (layer.contains(event.getX(), event.getY())) {
                    // a touched layer that handles the gesture itself blocks two-finger panning
                    gestureTested |= layer.isGestureValid();
                    if (layer.onTouchEvent(event)) {
                        result = true;

                        // check whether click event should be generated
                        if (event.getAction() == MotionEvent.ACTION_UP &&
                                System.currentTimeMillis() - touchDownTime < 300L &&
                                System.currentTimeMillis() - lastClickTime > 500L) {
                            // lastClickTime advances only when a listener exists. Example: an up
                            // 200 ms after its down and 600 ms after the last click calls
                            // onLayerClick with this layer's index.
                            if (clickListener != null) {
                                clickListener.onLayerClick(i);
                                lastClickTime = System.currentTimeMillis();
                            }
                        }

                        break;
                    }
                }
            }

        }
        // Whole-group panning runs only in fitToCenter mode; gestureTested blocks it when a
        // touched layer reported a valid gesture.
        if (fitToCenter) {
            result |= handleTouch(event, gestureTested);
        }

        return result;
    }

    protected void updateMatrix(Matrix parent) {
        // Rotation and scale are post-multiplied, so they act after the parent transform, both
        // pivoting on the centre of bounds.
        if (parent == null) {
            matrix.reset();
        } else {
            matrix.set(parent);
        }
        // rotate
        matrix.postRotate(rotation, bounds.centerX(), bounds.centerY());
        // scale is common for all layers
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
    }

    void fitLastLayer(float x, float y, float width, float height, boolean fitToCenter) {
        // Needs at least one decoded bitmap and a non-null last entry; an empty list throws.
        Bitmap b = layerBitmaps.get(layerBitmaps.size() - 1);
        fitBitmap(b, x, y, width, height, fitToCenter);
    }

    /**
     * Leaves initialBounds and pan unchanged; resize and setFrameBitmap copy bounds into
     * initialBounds afterwards.
     */
    void fitBitmap(Bitmap b, float px, float py, float px1, float py1, boolean fitToCenter) {
        this.fitToCenter = fitToCenter;
        srcRect.set(0, 0, b.getWidth(), b.getHeight());
        bounds.set(srcRect);
        RectF r1 = new RectF();
        RectF r2 = new RectF();
        Matrix m = new Matrix();
        // With the matrix, the bitmap rect is scaled by the ratio between the two spaces: an
        // 800x600 bitmap with (1000, 800) to (500, 400) becomes 400x300. Otherwise the bitmap is
        // centre-fitted into (px, py).
        boolean useMatrix = fitToCenter || !keepAspect;
        if (useMatrix) {
            m.reset();
            r1.set(0, 0, px, py);
            r2.set(0, 0, px1, py1);
            m.setRectToRect(r1, r2, Matrix.ScaleToFit.CENTER);
            m.mapRect(bounds);
        } else {
            m.reset();
            r1.set(0, 0, srcRect.width(), srcRect.height());
            r2.set(0, 0, px, py);
            m.setRectToRect(r1, r2, Matrix.ScaleToFit.CENTER);
            m.mapRect(bounds);
        }
        // Each layer takes its scale from the new bounds size.
        for (StickerView layer : layers) {
            if (layer != null) {
                layer.updateScale(bounds.width(), bounds.height());
            }
        }

    }

    /** Refits the front image from a (width, height) space into (targetWidth, targetHeight). */
    void resize(int width, int height, int targetWidth, int targetHeight, boolean fitToCenter) {
        viewWidth = width;
        viewHeight = height;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // With no bitmaps or a null last entry, only the sizes are stored and bounds stay as they
        // are.
        if (!layerBitmaps.isEmpty() && layerBitmaps.get(layerBitmaps.size() - 1) != null) {
            fitLastLayer(width, height, targetWidth, targetHeight, fitToCenter);
            initialBounds.set(bounds);
        }
    }

    /**
     * Makes the bitmap the only front image, fitted as fitBitmap does; the photo's area follows the
     * new bounds (centred on screen, at the origin for the result).
     */
    void setFrameBitmap(Bitmap bitmap, int px, int py, int px1, int py1, boolean fitToCenter) {
        layerBitmaps.clear();
        layerBitmaps.add(bitmap);
        fitBitmap(bitmap, px, py, px1, py1, fitToCenter);
        // initialBounds is updated so hitTest restores the new bounds.
        initialBounds.set(bounds);
        centerLayers();
    }

    /**
     * The rect the front image covers as drawn (rotation and scale applied; the caller adds the
     * pan), mapped from a (width, height) space into (targetWidth, targetHeight).
     */
    RectF getFrontImageRect(int width, int height, int targetWidth, int targetHeight) {
        RectF rect = new RectF(bounds);
        Matrix m = new Matrix();
        m.postRotate(rotation, bounds.centerX(), bounds.centerY());
        m.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        // baseX and baseY are applied before the fit into the target space; panX and panY are not.
        m.postTranslate(baseX, baseY);
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, targetWidth, targetHeight), Matrix.ScaleToFit.CENTER);
        m.postConcat(fit);
        m.mapRect(rect);
        return rect;
    }

    /** Puts the relative face point (0..1 of the layer image) at the centre of the bounds. */
    void centerOnFace(float faceCenterX, float faceCenterY) {
        // Example: bounds left 100, width 400 and faceCenterX 0.25 give x = 100 + 0.25 * 400 =
        // 200, a quarter width right of centerLayers' origin.
        setLayerPosition(bounds.left + (0.5f - faceCenterX) * bounds.width(), bounds.top + (0.5f - faceCenterY) * bounds.height());
    }

    /** Rebuilds the matrix and the layers' scale after the position, zoom or pan changed. */
    void refresh() {
        // Starts from identity, so any parent transform from the last draw is dropped.
        updateMatrix(null);
        for (StickerView layer : layers) {
            if (layer != null) {
                layer.updateScale(bounds.width(), bounds.height());
            }
        }
    }

    void replaceLayer(int index, PhotoPath path, int maxSize) {
        // Indices outside the array are ignored.
        if (index >= 0 && index < layers.length) {
            StickerView layer = layers[index];
            Bitmap b = BitmapLoader.decodeScaled(path, null, maxSize);
            // The bitmap is rotated by the degrees OrientationUtils reports for the path; the path
            // is kept in the ImageLayer, so getLayerPhotoPaths can return it.
            int rotation = OrientationUtils.getRotationDegrees(path);
            b = BitmapUtils.rotateBitmap(b, rotation);
            layer.setLayer(new ImageLayer(path, b, null));
        }
    }

    public void resetLayers() {
        for (StickerView layer : layers) {
            if (layer != null) {
                // Each layer goes back to zoom 1 and its reset position; the group's rotation,
                // scale and pan are unchanged.
                layer.setZoom(1.0f);
                layer.resetPosition();
            }
        }
    }

    public void reset() {
    	resetLayers();
    }

    public void setRotation(float v) {
        rotation = v;
    }

    void centerLayers() {
        // Puts every layer's origin at the top-left corner of bounds.
        setLayerPosition(bounds.left, bounds.top);
    }

    void setLayerPosition(float x, float y) {
        for (StickerView layer : layers) {
            if (layer != null) {
                layer.setOriginX(x);
                layer.setOriginY(y);
            }
        }
    }

    void setTranslation(float x, float y) {
        // Sets the same translation on every layer; the view's own pan is not changed.
        for (StickerView layer : layers) {
            if (layer != null) {
            	layer.setTranslateX(x);
            	layer.setTranslateY(y);
            }
        }
    }

    void setLayers(Map<Integer, StickerView> layerMap, Map<Integer, MaskTransform> transformMap) {
        // Indices follow the map's insertion order, which matches the keys 0..n-1 used by
        // createAreas and the transform map.
        layers = new StickerView[layerMap.size()];
        // layers gets exactly as many entries as the map has, which may be none.
        layerMap.values().toArray(layers);
        multipleLayers = layers.length > 1;
        for (int i = 0; i < layers.length; i++) {
            StickerView view = layers[i];
            // A layer whose index has no transform, or only a null placeholder, gets no setSource
            // call.
            MaskTransform mt = transformMap.get(i);
            if (view == null || mt == null) {
                continue;
            }
            view.setSource(mt.getBounds(), mt.getMatrix());
        }
    }

    void fitToScreen() {
        // Sizes every layer to the image of the current editing session.
        EditableImage image = PhotoHolderManager.getInstance().obtainSession(false);
        setCanvasSize(image.getWidth(), image.getHeight());
    }

    void setCanvasSize(float width, float height) {
        for (StickerView view : layers) {
            if (view != null) {
                view.setFixedSize(width, height);
            }
        }
    }

    void setLayersEnabled(boolean v) {
        for (StickerView layer : layers) {
            if (layer != null) {
                // Sets every layer's horizontal flip to v.
                layer.setFlipHorizontal(v);
            }
        }
    }

    void setLayersVisible(boolean v) {
        for (StickerView layer : layers) {
            if (layer != null) {
                // Sets every layer's vertical flip to v.
                layer.setFlipVertical(v);
            }
        }
    }

    public void setFitToCenter(boolean v) {
        fitToCenter = v;
    }

    public void setMoveLayers(boolean v) {
        moveLayers = v;
    }

    void setBaseX(float panX) {
        // base is added to pan in drawLayerBitmaps and hitTest, and each layer also gets it as its
        // horizontal shift.
        baseX = panX;
        for (StickerView layer : layers) {
            if (layer != null) {
            	layer.setShiftX(panX);
            }
        }
    }

    void setBaseY(float panY) {
        baseY = panY;
        for (StickerView layer : layers) {
            if (layer != null) {
				layer.setShiftY(panY);
            }
        }
    }

    void setLayersZoom(float zoom) {
        for (StickerView layer : layers) {
            if (layer != null) {
                // zoom becomes every layer's minimum zoom.
                layer.setMinZoom(zoom);
            }
        }
    }

    public void setPanX(float panX) {
        this.panX = panX;
    }

    public void setPanY(float panY) {
        this.panY = panY;
    }

    public void loadCookies(PIPEffectCookies cookies, int viewWidth, int viewHeight, int targetWidth, int targetHeight, boolean fitToCenter) {
        // keepAspect is false, so bitmaps always take the scaled branch of decodeLayerBitmaps.
        loadCookiesWithFlags(cookies, viewWidth, viewHeight, targetWidth, targetHeight, fitToCenter, false);
    }

	public void loadCookiesWithFlags(PIPEffectCookies cookies, int viewWidth, int viewHeight, int targetWidth, int targetHeight, boolean fitToCenter, boolean keepAspect) {
        // Order matters: clearLayers empties the lists and layers, configure stores the sizes that
        // decoding reads, applyCookies replaces configure's layer count, and createAreas needs the
        // mask source and the bounds from decoding.
        this.cookies = cookies;
        clearLayers();
        configure(viewWidth, viewHeight, targetWidth, targetHeight, fitToCenter, keepAspect);
        applyCookies(cookies);
        // With neither ids nor paths, nothing is decoded and bounds keep their previous value.
        if (useIds || layerPaths != null) {
        	decodeLayerBitmaps();
        }
        initPaints();
        createAreas();
    }

    public void draw(Canvas canvas) {
        drawTransformed(canvas, null);
    }

    void setClickListener(LayerClickListener listener) {
        clickListener = listener;
    }

    public void drawTransformed(Canvas canvas, Matrix parent) {
        updateMatrix(parent);

        // Layers are drawn first and bitmaps over them; save and restore undo the canvas matrix
        // that both set.
        canvas.save();
        drawLayers(canvas, matrix);
        drawLayerBitmaps(canvas, matrix);
        canvas.restore();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	// Example: scale 3.5 times factor 1.5 gives 5.25, which is clamped to 4.
        	PipEffectView.setScaleOf(PipEffectView.this, PipEffectView.getScaleOf(PipEffectView.this) * detector.getScaleFactor());

        	PipEffectView.setScaleOf(PipEffectView.this, Math.max(0.2f, Math.min(PipEffectView.getScaleOf(PipEffectView.this), 4.0f)));
            timber.log.Timber.d("Scale factor : %s", PipEffectView.getScaleOf(PipEffectView.this));
            return true;
        }
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    protected void drawLayers(Canvas canvas, Matrix parent) {
        // setMatrix replaces the canvas matrix rather than concatenating with it.
        canvas.setMatrix(parent);
        for (StickerView layer : layers) {
            if (layer != null) {
                layer.draw(canvas, parent);
            }
        }
    }

    /** The decoded layer bitmaps, one per layer, in layer order. */
    List<Bitmap> getFrontBitmaps() {
        // Returns the internal list itself, so a caller's changes affect drawing.
        return layerBitmaps;
    }

    void setActive(boolean v) {
        // Switches touches from single layers to whole-group rotation, scaling and panning.
        active = v;
    }

    void drawBitmapLayers(Bitmap bitmap, Canvas canvas) {
        // Same rotation and scale as updateMatrix, but from identity and with no pan; the shared
        // matrix is overwritten.
        matrix.reset();
        // rotate
        matrix.postRotate(rotation, bounds.centerX(), bounds.centerY());
        // scale is common for all layers
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
        for (StickerView layer : layers) {
            if (layer != null) {
                layer.drawPreview(canvas, bitmap, matrix);
            }
        }
    }

    protected void drawLayerBitmaps(Canvas canvas, Matrix parent) {
        if (layerBitmaps.isEmpty()) {
            return;
        }
        // set pan
        parent.postTranslate(baseX + panX, baseY + panY);
        canvas.setMatrix(parent);
        // Every bitmap is drawn from the same srcRect into the same bounds.
        for (int i = 0; i < layerBitmaps.size(); i++) {
            Bitmap b = layerBitmaps.get(i);
            if (b == null || b.isRecycled()) {
                continue;
            }
            // Blend codes 2 and 7 pick screen and multiply; any other code, or no cookies, draws
            // normally.
            if (cookies != null && cookies.getLayerBlendMode(i) == 2) {
                canvas.drawBitmap(b, srcRect, bounds, screenPaint);
            } else if (cookies != null && cookies.getLayerBlendMode(i) == 7) {
                canvas.drawBitmap(b, srcRect, bounds, multiplyPaint);
            } else {
                canvas.drawBitmap(b, srcRect, bounds, bitmapPaint);
            }
        }
    }

    void applyLayerData(ImageLayer data) {
        // Null or recycled data is ignored; otherwise every layer gets the same ImageLayer.
        if (data == null || data.bitmap == null || data.bitmap.isRecycled()) {
            return;
        }
        for (StickerView layer : layers) {
            if (layer != null) {
                layer.setLayer(data);
            }
        }
    }

    @Override
    public boolean onRotate(RotationDetector detector) {
        // The delta is subtracted, so rotation turns opposite to the detector's sign.
        rotation -= detector.getRotationDelta();
        return true;
    }

    public void clearLayers() {
        // The array keeps its length and only its entries become null; the bitmap list is emptied.
        Arrays.fill(layers, null);
        if (layerResIds != null) {
            layerResIds.clear();
            layerResIds = null;
        }
        if (layerPaths != null) {
            layerPaths.clear();
            layerPaths = null;
        }
        layerBitmaps.clear();
    }

    public float getRotation() {
        return rotation;
    }

    public List<PhotoPath> getLayerPhotoPaths() {
        // Layers without an image or a path are skipped, so the result can be shorter than layers.
        List<PhotoPath> paths = new ArrayList<>();
        for (StickerView layer : layers) {
            if (layer != null) {
                ImageLayer imageLayer = layer.getLayer();
                if (imageLayer != null) {
                    PhotoPath path = imageLayer.photoPath;
                    if (path != null) {
                        paths.add(path);
                    }
                }
            }
        }
        return paths;
    }

    public StickerView[] getLayers() {
        // Returns the internal array, not a copy.
        return layers;
    }

    RectF getBounds() {
        return bounds;
    }

    RectF computeBounds(float px, float py, float px1, float py1) {
        // Same mapping as fitBitmap's scaled branch, but layers and fitToCenter are left alone. It
        // overwrites srcRect and bounds and returns the shared bounds object, which later fits
        // change.
        Bitmap b = layerBitmaps.get(layerBitmaps.size() - 1);
        srcRect.set(0, 0, b.getWidth(), b.getHeight());
        bounds.set(srcRect);
        RectF r1 = new RectF();
        RectF r2 = new RectF();
        Matrix m = new Matrix();
        m.reset();
        r1.set(0, 0, px, py);
        r2.set(0, 0, px1, py1);
        m.setRectToRect(r1, r2, Matrix.ScaleToFit.CENTER);
        m.mapRect(bounds);
        return bounds;
    }

    List<Bitmap> getLayerBitmaps() {
        // Returns the same list as getFrontBitmaps.
        return layerBitmaps;
    }

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    float getScale() {
        return scale;
    }

    int getViewHeight() {
        return viewHeight;
    }

    int getViewWidth() {
        return viewWidth;
    }
}
