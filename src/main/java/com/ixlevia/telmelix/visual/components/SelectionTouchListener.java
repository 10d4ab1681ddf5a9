/*
 * Turns touches on the selection view into a selection held as two corners, startPoint at top-left
 * and endPoint at bottom-right, and pushes results to the ZoomController through setViewPoints.
 * onTouch reloads both corners from the controller's zoom state at every event and picks a drag
 * mode on ACTION_DOWN: a corner marker, a side handle, the inside of the selection, or anywhere
 * else to pan the image. It applies that mode on each ACTION_MOVE, clamping to the view's
 * getRectDst bounds and a 50 by 50 minimum. aspectRatio is 0 for a free rectangle, or a locked
 * ratio whose driving side follows isLandscape. Zoom steps, fit ratios and width/height parameters
 * reposition the selection through the same controller, so setTransformController must run before
 * any of them.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;

import app.overlay.EffectTransformUtils;

/**
 * Touch listener for the selection view. Controls the selection area and passes it to the transform controller.
 */
public class SelectionTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Drag modes are chosen on ACTION_DOWN and read on ACTION_MOVE. MODE_PAN moves the image.
     * MODE_SCALE moves the selection with one finger, resizes it with a pinch, and also serves
     * locked-ratio side handles. The four corner modes drag one corner, or one edge when the ratio
     * is free and a side handle was hit.
     */
    private final int MODE_PAN = 1;
    private final int MODE_SCALE = 2;
    private final int MODE_BOTTOM_RIGHT = 3;
    private final int MODE_TOP_LEFT = 4;
    private final int MODE_BOTTOM_LEFT = 5;
    private final int MODE_TOP_RIGHT = 6;

    /**
     * Smallest selection size, in the same screen coordinates as startPoint and endPoint; enforced
     * by enforceMinSize, the pinch branch and the corner clamps.
     */
    private final int minWidth = 50;
    private final int minHeight = 50;

    private final EditorSelectionView selectionView;

    /**
     * Owns the zoom state holding the selection's screen corners, the default screen bounds and
     * the width/height parameters; nearly every method dereferences it without a null check.
     */
    private ZoomController transformController;

    /**
     * Set once a second finger lands inside a selection that was touched on ACTION_DOWN. It is
     * cleared only by the next ACTION_DOWN inside the selection, so after a pinch a single
     * remaining finger moves nothing until the gesture ends.
     */
    private boolean pinching;

    /**
     * Set by checkHandleHit when ACTION_DOWN lands on a side handle and cleared on ACTION_UP. It
     * makes the free-ratio corner modes hold one coordinate fixed and sends locked-ratio drags
     * into the centred scaling of MODE_SCALE.
     */
    private boolean touchingHandle = false;
    /**
     * Computed once in the constructor from the editable image's bitmap and left false when there
     * is no bitmap. With a locked ratio, landscape drives the selection from its height and
     * portrait from its width.
     */
    private boolean isLandscape;
    /**
     * Sees only the events onTouch forwards: ACTION_DOWN inside the selection, ACTION_UP after a
     * non-pan drag, and ACTION_MOVE in MODE_SCALE. Its only callback with an effect is
     * onDoubleTap.
     */
    private final GestureDetector gestureDetector;

    /**
     * Snapshot taken when a pinch or a locked-ratio handle drag starts. The locked-ratio scaling
     * in ACTION_MOVE works from these rather than from the reloaded corners, so successive moves
     * do not compound. initialDistance is the finger separation for a pinch, or the
     * touch-to-centre distance for a handle.
     */
    private PointF originalStartPoint;
    private PointF originalEndPoint;
    private PointF startVector;
    private double initialDistance;

    private boolean showSideScale;
    /**
     * Zoom step from 0 to 5; applyTransform turns it into a zoom factor of about 1.4 raised to
     * this power.
     */
    private int zoomLevel = 0;

    /**
     * Previous pointer position, used for the one-finger move delta and the relative pan amounts;
     * updated at the end of ACTION_DOWN and ACTION_MOVE.
     */
    private float lastX;
    private float lastY;

    /**
     * Set on every touch event and by most setters; only setChanged can clear it.
     */
    private boolean changed = false;
    /**
     * True when ACTION_DOWN landed inside the selection away from markers and handles; a pinch can
     * start only then.
     */
    private boolean selectionTouched;

    /**
     * Starts as MODE_PAN and returns to it on ACTION_UP from every other mode, so a later touch
     * outside the selection, markers and handles pans the image.
     */
    private int dragMode = MODE_PAN;
    /**
     * Top-left and bottom-right corners in screen coordinates. They are scratch copies: onTouch
     * reloads them from the zoom state on each event, and most methods that change them finish by
     * passing them to setViewPoints.
     */
    public PointF startPoint = new PointF();
    private final PointF endPoint = new PointF();
    /**
     * Size cached from the reloaded corners at each event, so a one-finger move can shift both
     * corners while keeping the size.
     */
    private float selectionWidth;
    private float selectionHeight;

    /**
     * Pointer 0 and pointer 1 positions for the pinch. downX/downY come from ACTION_DOWN, and
     * during a pinch all four are replaced after each move so the next move sees only new motion.
     */
    private float downX;
    private float downY;
    private float secondX;
    private float secondY;
    /**
     * Whether pointer 0 started left of (flipX) or above (flipY) pointer 1 when the pinch began;
     * in a free-ratio pinch this decides which finger drives which edge.
     */
    private boolean flipX;
    private boolean flipY;

    /**
     * 0 means a free selection. Otherwise it is height over width in landscape and width over
     * height in portrait (see applySourceSize). The other side is found by dividing the driving
     * side by it: in portrait, a ratio of 1.5 and a width of 300 give a height of 200.
     */
    private float aspectRatio = 0.0f;

    /**
     * Fractions of the default screen bounds where placeSelection centres the selection; -1 in
     * either one disables that step.
     */
    private float fitWidthRatio = -1;
    private float fitHeightRatio = -1;

    /**
     * Side-handle hit areas, refreshed by updateSelectionRect from selectionRect and used only
     * while side scaling is on.
     */
    private final RectF topLeftHandle = new RectF();
    private final RectF bottomRightHandle = new RectF();
    private final RectF topRightHandle = new RectF();
    private final RectF bottomLeftHandle = new RectF();
    private final RectF selectionRect = new RectF();
    private final Matrix matrix = new Matrix();


    public SelectionTouchListener(EditorSelectionView selectionView) {
        this.selectionView = selectionView;
        // Reads PSApplication's editable image, which must already exist here; only its bitmap may
        // be null.
        updateOrientation();
        gestureDetector = new GestureDetector(selectionView.getContext(), this);
        // Double taps go to onDoubleTap, which rebuilds the selection.
        gestureDetector.setOnDoubleTapListener(this);
    }

    /**
     * Sets the aspect ratio for selection.
     * @param aspectRatio aspect ratio
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** Enables or disables side scale handles. */
    public void setSideScaleEnabled(boolean enabled) {
        // When false, checkHandleHit and updateSelectionRect do nothing, so only the corner
        // markers resize the selection.
        this.showSideScale = enabled;
        selectionView.setShowSideScaleOption(enabled);
    }

    /**
     * Must be set before any touch, zoom or placement call, since those all dereference it.
     */
    public void setTransformController(ZoomController transformController) {
        this.transformController = transformController;
    }

    /** Applies zoom level [0..5] to controller and triggers redraw. */
    public void applyZoomStep(int level) {
        // Levels outside 0 to 5 are ignored with no change.
        if (level < 0 || level > 5) {
            return;
        }
        setZoomLevel(level);
        // Level 0 also returns the pan to the middle (0.5, 0.5) before applyTransform reads the
        // screen corners.
        if (level == 0) {
            transformController.getZoomState().setPanX(0.5f);
            transformController.getZoomState().setPanY(0.5f);
            transformController.getZoomState().setZoom(1.0f);
            transformController.getZoomState().notifyObservers();
        }
        applyTransform();
    }

    /** Zooms in one step and redraws if allowed. */
    public void zoomIn() {
        // Capped at 5; at the cap nothing happens.
        if (zoomLevel < 5) {
            zoomLevel++;
            applyTransform();
        }
    }

    /**
     * Zooms out one step and redraws. If zoom reaches 0, resets pan and zoom.
     */
    public void zoomOut() {
        if (zoomLevel > 0) {
            zoomLevel--;
            applyTransform();
        }
        // Checked after the decrement, so it also runs when the level was already 0. Going from 1
        // to 0 runs applyTransform twice, the second time after the pan is recentred.
        if (zoomLevel == 0) {
            transformController.getZoomState().setPanX(0.5f);
            transformController.getZoomState().setPanY(0.5f);
            transformController.getZoomState().setZoom(1.0f);
            transformController.getZoomState().notifyObservers();
            applyTransform();
        }
    }

    /**
     * Re-applies the fit-ratio placement to the in-memory corners and republishes them without
     * reloading them from the zoom state.
     */
    public void redraw() {
        placeSelection(false);
    }

    /**
     * With shouldLoadPoints the corners come from the zoom state's current screen positions;
     * otherwise the in-memory ones are used.
     */
    public void placeSelection(boolean shouldLoadPoints) {
        // Load points
        if (shouldLoadPoints) {
            loadPoints();
        }

        // Translate selection
        if (fitWidthRatio != -1 && fitHeightRatio != -1) {
            // dx moves the selection's centre to defLeft + defWidth × fitWidthRatio. Example:
            // default bounds 0 to 1000, fitWidthRatio 0.5 and a selection from 100 to 300 (centre
            // 200) give dx = 300, so the selection lands at 400 to 600. dy works the same way.
            float dx = (transformController.getZoomState().getDefScreenBottomRightX() - transformController.getZoomState().getDefScreenTopLeftX()) * fitWidthRatio - (endPoint.x + startPoint.x) / 2 + transformController.getZoomState().getDefScreenTopLeftX();
            float dy = (transformController.getZoomState().getDefScreenBottomRightY() - transformController.getZoomState().getDefScreenTopLeftY()) * fitHeightRatio - (endPoint.y + startPoint.y) / 2 + transformController.getZoomState().getDefScreenTopLeftY();
            
            // The shift is clamped so the selection stays inside the default bounds, far edge
            // checked first. With fitWidthRatio 1.0 the example above gives dx 800 and an end of
            // 1100, beyond 1000, so dx becomes 700 and the selection lands at 800 to 1000.
            if (endPoint.x + dx > transformController.getZoomState().getDefScreenBottomRightX()) {
                dx = transformController.getZoomState().getDefScreenBottomRightX() - endPoint.x;
            } else if (startPoint.x + dx < transformController.getZoomState().getDefScreenTopLeftX()) {
                dx = transformController.getZoomState().getDefScreenTopLeftX() - startPoint.x;
            }
            
            if (endPoint.y + dy > transformController.getZoomState().getDefScreenBottomRightY()) {
                dy = transformController.getZoomState().getDefScreenBottomRightY() - endPoint.y;
            } else if (startPoint.y + dy < transformController.getZoomState().getDefScreenTopLeftY()) {
                dy = transformController.getZoomState().getDefScreenTopLeftY() - startPoint.y;
            }
            
            startPoint.x += dx;
            endPoint.x += dx;
            startPoint.y += dy;
            endPoint.y += dy;
        }
        
        // Published whether or not a fit ratio is set.
        transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    /**
     * Same effect as a double tap.
     */
    public void resetSelection() {
        centerSelection(false);
    }

    public void centerSelection(boolean shouldLoadPoints) {
        // rSrc is the selection view's current bounds, used both to rebuild a free selection and
        // to centre it.
        RectF rSrc = selectionView.getRectDst();

        // Load points
        if (shouldLoadPoints) {
            loadPoints();
        } else {
            // Without an aspect ratio the selection covers the whole rect,
            // otherwise it is rebuilt from the stored width/height params
            if (aspectRatio == 0) {
                // resetAspect(true) already fills the bounds and clears the width parameter; the
                // corners are then set from rSrc again.
                resetAspect(true);
                startPoint.x = rSrc.left;
                startPoint.y = rSrc.top;
                endPoint.x = rSrc.right;
                endPoint.y = rSrc.bottom;
            } else {
                // With a locked ratio the selection is rebuilt from the stored parameters, which
                // reloads the default bounds and refits the ratio.
                setSourceSize(transformController.getZoomState().getWParam(), transformController.getZoomState().getHParam());
            }

        }
        // Translate selection
        if (startPoint.x == rSrc.left && endPoint.x < rSrc.right) {
            float dx = (rSrc.width() - (endPoint.x - startPoint.x)) / 2;
            startPoint.x += dx;
            endPoint.x += dx;
        }

        // Same rule vertically, using the top edge and the spare height.
        if (startPoint.y == rSrc.top && endPoint.y < rSrc.bottom) {
            float dy = (rSrc.height() - (endPoint.y - startPoint.y)) / 2;
            startPoint.y += dy;
            endPoint.y += dy;
        }
        transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }



    public boolean canZoomIn() {
        return zoomLevel < 5;
    }

    /**
     * True for any nonzero level, matching zoomOut's lower limit.
     */
    public boolean canZoomOut() {
        return zoomLevel != 0;
    }

    public boolean isChanged() {
        return changed;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Only clears the counter; the zoom state keeps its current zoom until applyTransform or
     * applyZoomStep runs.
     */
    public void resetZoomLevel() {
        zoomLevel = 0;
    }

    private void applyTransform() {
        changed = true;
        // A copy is taken so the bounds from before the zoom remain available after updateMatrix,
        // for rescaling the corners.
        RectF oldSelectionRect = new RectF(selectionView.getRectDst());
        startPoint.x = transformController.getZoomState().getScreenTopLeftX();
        startPoint.y = transformController.getZoomState().getScreenTopLeftY();
        endPoint.x = transformController.getZoomState().getScreenBottomRightX();
        endPoint.y = transformController.getZoomState().getScreenBottomRightY();

        // For a free selection the corners become offsets from the old bounds' top-left so they
        // can be rescaled with the bounds.
        if (aspectRatio == 0) {
            startPoint.x -= oldSelectionRect.left;
            startPoint.y -= oldSelectionRect.top;
            endPoint.x -= oldSelectionRect.left;
            endPoint.y -= oldSelectionRect.top;
        }

        // The factor depends only on zoomLevel, at about 1.4 per step: level 2 gives about 1.96
        // and level 5 about 5.38.
        float newZoomFactor = (float) Math.pow(1.399999976158142, zoomLevel);
        transformController.getZoomState().setZoom(newZoomFactor);
        transformController.getZoomState().notifyObservers();
        selectionView.updateMatrix();
        // The new bounds are read only after the zoom is set, observers are notified and the view
        // matrix is updated.
        RectF selectionRect = selectionView.getRectDst();
        if (aspectRatio == 0) {

            // Each offset is scaled by the new-to-old size ratio, keeping the selection at the
            // same relative place within the bounds. With an old left of 100 and width of 800, a
            // start x of 300 is offset 200; with a new left of 0 and width of 1120 it becomes 0 +
            // 200 × 1120 / 800 = 280.
            startPoint.x = selectionRect.left + startPoint.x * selectionRect.width() / oldSelectionRect.width();
            startPoint.y = selectionRect.top + startPoint.y * selectionRect.height() / oldSelectionRect.height();
            endPoint.x = selectionRect.left + endPoint.x * selectionRect.width() / oldSelectionRect.width();
            endPoint.y = selectionRect.top + endPoint.y * selectionRect.height() / oldSelectionRect.height();
            
        } else {
            // A locked selection keeps its top-left unless that falls outside the new bounds. It
            // then keeps the ratio by clamping the driving edge and recomputing the other one.
            if (startPoint.x < selectionRect.left) {
                startPoint.x = selectionRect.left;
            }
            if (startPoint.y < selectionRect.top) {
                startPoint.y = selectionRect.top;
            }
            
            if (isLandscape) {
                if (endPoint.y > selectionRect.bottom) {
                    endPoint.y = selectionRect.bottom;
                }
                // Landscape: the height drives, so width = height / aspectRatio.
                endPoint.x = startPoint.x + (endPoint.y - startPoint.y) / aspectRatio;
            } else {
                if (endPoint.x > selectionRect.right) {
                    endPoint.x = selectionRect.right;
                }
                // Portrait: the width drives, so height = width / aspectRatio.
                endPoint.y = startPoint.y + (endPoint.x - startPoint.x) / aspectRatio;
            }
            
        }
        transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    private void updateOrientation() {
        EditableImage image = PSApplication.getEditableImage();
        if (image.getBitmap() != null) {
            // Landscape means the bitmap is strictly wider than tall; a square image counts as
            // portrait.
            isLandscape = (image.getBitmap().getWidth() > image.getBitmap().getHeight());
        }
    }

    private void updateSelectionRect() {
        // When side scaling is off, selectionRect and the handle rects keep whatever they held
        // before.
        if (showSideScale) {
            selectionRect.set(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
            EffectTransformUtils.layoutSideHandles(selectionRect, 0.0f, matrix, PictureBorderRenderer.SIDE_HANDLE_WIDTH, PictureBorderRenderer.SIDE_HANDLE_HEIGHT, topLeftHandle, bottomRightHandle, topRightHandle, bottomLeftHandle);
        }
    }

    private boolean checkHandleHit(MotionEvent motionEvent) {
        if (!showSideScale) {
            return false;
        }
        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();
        // The handle rects are rebuilt from the reloaded corners before testing. They are tried
        // top-left, top-right, bottom-right, bottom-left, and the first that contains the touch
        // wins when they overlap on a small selection.
        updateSelectionRect();
        // Cleared first so a miss reports false even after an earlier hit.
        touchingHandle = false;
        if (topLeftHandle.contains(touchX, touchY)) {
            touchingHandle = true;
            dragMode = MODE_TOP_LEFT;
        } else if (topRightHandle.contains(touchX, touchY)) {
            touchingHandle = true;
            dragMode = MODE_TOP_RIGHT;
        } else if (bottomRightHandle.contains(touchX, touchY)) {
            touchingHandle = true;
            dragMode = MODE_BOTTOM_RIGHT;
        } else if (bottomLeftHandle.contains(touchX, touchY)) {
            touchingHandle = true;
            dragMode = MODE_BOTTOM_LEFT;
        }
        // With a locked ratio, a handle drag becomes a centred scale. The distance from the touch
        // to the selection centre is stored as the reference, and the corners and size are
        // snapshotted for ACTION_MOVE. With a free ratio the corner mode picked above stays in
        // force.
        if (touchingHandle && aspectRatio != 0) {
                
            dragMode = MODE_SCALE;
            float deltaX = motionEvent.getX() - selectionRect.centerX();
            float deltaY = motionEvent.getY() - selectionRect.centerY();
            initialDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            
            originalStartPoint = new PointF();
            originalStartPoint.set(startPoint);
            originalEndPoint = new PointF();
            originalEndPoint.set(endPoint);
            startVector = new PointF(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
            
        }
        return touchingHandle;
    }

    private void loadPoints() {
        // Current screen corners of the selection from the zoom state.
        startPoint.x = transformController.getZoomState().getScreenTopLeftX();
        startPoint.y = transformController.getZoomState().getScreenTopLeftY();
        endPoint.x = transformController.getZoomState().getScreenBottomRightX();
        endPoint.y = transformController.getZoomState().getScreenBottomRightY();
    }

    private void loadDefaultPoints() {
        // Default screen bounds, so the selection covers all of them.
        startPoint.x = transformController.getZoomState().getDefScreenTopLeftX();
        startPoint.y = transformController.getZoomState().getDefScreenTopLeftY();
        endPoint.x = transformController.getZoomState().getDefScreenBottomRightX();
        endPoint.y = transformController.getZoomState().getDefScreenBottomRightY();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();

        // Corners are reloaded on every event, so the controller holds the real selection;
        // anything set here and not passed to setViewPoints is overwritten at the next event.
        startPoint.x = transformController.getZoomState().getScreenTopLeftX();
        startPoint.y = transformController.getZoomState().getScreenTopLeftY();
        endPoint.x = transformController.getZoomState().getScreenBottomRightX();
        endPoint.y = transformController.getZoomState().getScreenBottomRightY();
        
        selectionWidth = endPoint.x - startPoint.x;
        selectionHeight = endPoint.y - startPoint.y;
        // Every event marks the selection as changed, including a plain tap.
        changed = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                selectionTouched = false;
                selectionView.enableUpdate();
                // Corner markers are squares of side 2 × getMarkerHalfSize around the corners.
                // They are tested bottom-right, then top-left, then the other two only when the
                // view has no custom resize icon, and the first match wins where squares overlap.
                int markerRadius = selectionView.getMarkerHalfSize();
                if (touchX > endPoint.x - markerRadius &&
                    touchX < endPoint.x + markerRadius &&
                    touchY > endPoint.y - markerRadius &&
                    touchY < endPoint.y + markerRadius) {
                    dragMode = MODE_BOTTOM_RIGHT;
                } else if (touchX > startPoint.x - markerRadius &&
                    touchX < startPoint.x + markerRadius &&
                    touchY > startPoint.y - markerRadius &&
                    touchY < startPoint.y + markerRadius) {
                    dragMode = MODE_TOP_LEFT;
                } else if (!selectionView.isCustomResizeIcon() && touchX > startPoint.x - markerRadius &&
                    touchX < startPoint.x + markerRadius &&
                    touchY > endPoint.y - markerRadius &&
                    touchY < endPoint.y + markerRadius) {
                    dragMode = MODE_BOTTOM_LEFT;
                } else if (!selectionView.isCustomResizeIcon() && touchX > endPoint.x - markerRadius &&
                    touchX < endPoint.x + markerRadius &&
                    touchY > startPoint.y - markerRadius &&
                    touchY < startPoint.y + markerRadius) {
                    dragMode = MODE_TOP_RIGHT;
                } else {
                    // Side handles are tried only after every marker misses. A touch inside the
                    // selection that hits neither starts a move. A touch outside everything keeps
                    // dragMode, which ACTION_UP has reset to MODE_PAN.
                    boolean handled = checkHandleHit(motionEvent);
                    if (!handled && touchX > startPoint.x && touchX < endPoint.x && touchY > startPoint.y && touchY < endPoint.y) {
                        // Move selection and double tap
                        dragMode = MODE_SCALE;
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        pinching = false;
                        selectionTouched = true;
                        // ACTION_DOWN reaches the gesture detector only here, so double taps
                        // register only inside the selection.
                        gestureDetector.onTouchEvent(motionEvent);
                    }
                }
                // Recorded on every ACTION_DOWN so the first move delta starts from this touch.
                lastX = touchX;
                lastY = touchY;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch scale
                if (touchX > startPoint.x &&
                    touchX < endPoint.x &&
                    touchY > startPoint.y &&
                    touchY < endPoint.y &&
                    selectionTouched &&
                    motionEvent.getPointerCount() > 1) {
                    
                    dragMode = MODE_SCALE;
                    pinching = true;
                    
                    secondX = motionEvent.getX(1);
                    secondY = motionEvent.getY(1);
                    // True when pointer 0 started left of or above pointer 1; equal positions
                    // count as not flipped.
                    flipX = Float.compare(downX, secondX) < 0;
                    flipY = Float.compare(downY, secondY) < 0;
                    
                    // Uses pointer 0's ACTION_DOWN position, not its current one.
                    initialDistance = Math.sqrt(Math.pow(secondX - downX, 2) + Math.pow(secondY - downY, 2));
                    
                    // Snapshot for locked-ratio pinch scaling.
                    originalStartPoint = new PointF();
                    originalStartPoint.set(startPoint);
                    originalEndPoint = new PointF();
                    originalEndPoint.set(endPoint);
                    startVector = new PointF(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
                    
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reset side scale mode
                touchingHandle = false;
                // Every drag mode returns to MODE_PAN here when the gesture ends.
                if (dragMode == MODE_SCALE || dragMode == MODE_BOTTOM_RIGHT || dragMode == MODE_TOP_LEFT
                        || dragMode == MODE_BOTTOM_LEFT || dragMode == MODE_TOP_RIGHT) {
                    
                    dragMode = MODE_PAN;
                    // Only non-pan gestures forward their final UP to the gesture detector.
                    gestureDetector.onTouchEvent(motionEvent);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // Finger motion as a fraction of the view size: 50 pixels on a 1000-pixel-wide
                // view is 0.05. Used only for the pan calls.
                float relativeCoordX = (touchX - lastX) / v.getWidth();
                float relativeCoordY = (touchY - lastY) / v.getHeight();
                if (dragMode == MODE_PAN) {
                    // Pan the image
                    transformController.pan(-relativeCoordX, -relativeCoordY);
                } else if (dragMode == MODE_SCALE) {
                    // Move or scale selection
                    gestureDetector.onTouchEvent(motionEvent);
                    
                    // One-finger move: both corners shift by the finger delta while the cached
                    // size is kept.
                    if (!touchingHandle && !pinching && motionEvent.getPointerCount() == 1) {
                        
                        float diffX = touchX - lastX;
                        float diffY = touchY - lastY;
                        startPoint.x += diffX;
                        startPoint.y += diffY;
                        endPoint.x = startPoint.x + selectionWidth;
                        endPoint.y = startPoint.y + selectionHeight;
                        
                        // If the shift crosses the bounds, the selection is pinned to that edge
                        // and the controller is panned by the same unnegated relative motion on
                        // that axis, so pushing against an edge pans instead of moving the
                        // selection.
                        boolean isOutsideX = false;
                        boolean isOutsideY = false;
                        if (startPoint.x < selectionView.getRectDst().left) {
                            isOutsideX = true;
                            startPoint.x = selectionView.getRectDst().left;
                            endPoint.x = startPoint.x + selectionWidth;
                        } else if (endPoint.x > selectionView.getRectDst().right) {
                            isOutsideX = true;
                            endPoint.x = selectionView.getRectDst().right;
                            startPoint.x = endPoint.x - selectionWidth;
                        }
                        if (startPoint.y < selectionView.getRectDst().top) {
                            isOutsideY = true;
                            startPoint.y = selectionView.getRectDst().top;
                            endPoint.y = startPoint.y + selectionHeight;
                        } else if (endPoint.y > selectionView.getRectDst().bottom) {
                            isOutsideY = true;
                            endPoint.y = selectionView.getRectDst().bottom;
                            startPoint.y = endPoint.y - selectionHeight;
                        }
                        
                        if (isOutsideX || isOutsideY) {
                            transformController.pan(isOutsideX ? relativeCoordX : 0.0f, isOutsideY ? relativeCoordY : 0.0f);
                        }
                        
                        // The bounds are read again after any pan and the selection is pushed back
                        // inside. This happens vertically only when the bounds' top is greater
                        // than the view's getTop(), and horizontally only when their left is
                        // greater than getLeft().
                        RectF viewRect = selectionView.getRectDst();
                        if (viewRect.top > selectionView.getTop()) {
                            
                            if (startPoint.y < viewRect.top) {
                                float dy = viewRect.top - startPoint.y;
                                startPoint.y += dy;
                                endPoint.y += dy;
                            } else if (endPoint.y > viewRect.bottom) {
                                float dy = endPoint.y - viewRect.bottom;
                                startPoint.y -= dy;
                                endPoint.y -= dy;
                            }
                            
                        }
                        
                        if (viewRect.left > selectionView.getLeft()) {
                            
                            if (startPoint.x < viewRect.left) {
                                float dx = viewRect.left - startPoint.x;
                                startPoint.x += dx;
                                endPoint.x += dx;
                            } else if (endPoint.x > viewRect.right) {
                                float dx = endPoint.x - viewRect.right;
                                startPoint.x -= dx;
                                endPoint.x -= dx;
                            }
                            
                        }
                        
                    } else if (touchingHandle || (pinching && motionEvent.getPointerCount() == 2)) {
                        
                        // dxStart/dyStart are previous minus current position for pointer 0.
                        // dxEnd/dyEnd are the same for pointer 1; they are not used when dragging
                        // a handle, since no second pointer exists then.
                        float dxStart = downX - motionEvent.getX();
                        float dyStart = downY - motionEvent.getY();
                        float dxEnd = secondX - (touchingHandle ? 0 : motionEvent.getX(1));
                        float dyEnd = secondY - (touchingHandle ? 0 : motionEvent.getY(1));
                        // A pinch is applied only if the fingers moved with different signs on
                        // some axis. A two-finger drag in one direction changes nothing, though
                        // the stored positions are still advanced below. A signum of 0 counts as
                        // its own sign, so one still finger and one moving finger do qualify.
                        if (touchingHandle || Float.compare(Math.signum(dxStart), Math.signum(dxEnd)) != 0 || Float.compare(Math.signum(dyStart), Math.signum(dyEnd)) != 0) {
                            
                            if (aspectRatio != 0) {
                                float scale = 1.0f;
                                if (touchingHandle) {
                                    updateSelectionRect();
                                    float currentX = motionEvent.getX();
                                    float currentY = motionEvent.getY();
                                    float dx = currentX - selectionRect.centerX();
                                    float dy = currentY - selectionRect.centerY();
                                    // The handle scale is the square root of the distance ratio,
                                    // which damps the drag: moving the finger to four times its
                                    // starting distance from the centre doubles the size.
                                    scale = (float) Math.sqrt((float) Math.sqrt(dx * dx + dy * dy) / initialDistance);
                                }
                                RectF rectDstSelection = selectionView.getRectDst();
                                
                                // The largest factor that still fits the bounds: bounds of 1000 ×
                                // 800 and a starting size of 400 × 200 allow at most 2.5.
                                double calculatedScale = Math.min((double) rectDstSelection.width() / startVector.x, (double) rectDstSelection.height() / startVector.y);
                                // For a pinch, the factor is the current finger separation over
                                // initialDistance, capped the same way.
                                double finalS = touchingHandle ? Math.min(scale, calculatedScale) : Math.min(Math.sqrt(Math.pow(motionEvent.getX(1) - motionEvent.getX(), 2) + Math.pow(motionEvent.getY(1) - motionEvent.getY(), 2)) / initialDistance, calculatedScale);

                                // The selection grows or shrinks evenly about the snapshot's
                                // centre: 200 × 100 with factor 1.5 becomes 300 × 150, moving each
                                // side out by 50 and each top/bottom by 25.
                                float newWidth = (float) (startVector.x * finalS);
                                float newHeight = (float) (startVector.y * finalS);

                                float deltaX = (newWidth - startVector.x) / 2;
                                float deltaY = (newHeight - startVector.y) / 2;

                                startPoint.x = originalStartPoint.x - deltaX;
                                startPoint.y = originalStartPoint.y - deltaY;
                                endPoint.x = originalEndPoint.x + deltaX;
                                endPoint.y = originalEndPoint.y + deltaY;
                                
                                // If the scaled selection pokes out of the bounds, it is shifted
                                // back inside without resizing.
                                if (startPoint.x < rectDstSelection.left) {
                                    float offsetX = rectDstSelection.left - startPoint.x;
                                    startPoint.x += offsetX;
                                    endPoint.x += offsetX;
                                }
                                if (startPoint.y < rectDstSelection.top) {
                                    float offsetY = rectDstSelection.top - startPoint.y;
                                    startPoint.y += offsetY;
                                    endPoint.y += offsetY;
                                }
                                if (endPoint.x > rectDstSelection.right) {
                                    float offsetX = endPoint.x - rectDstSelection.right;
                                    startPoint.x -= offsetX;
                                    endPoint.x -= offsetX;
                                }
                                if (endPoint.y > rectDstSelection.bottom) {
                                    float offsetY = endPoint.y - rectDstSelection.bottom;
                                    startPoint.y -= offsetY;
                                    endPoint.y -= offsetY;
                                }
                                
                            } else {
                                // Free-ratio pinch: when pointer 0 began left of pointer 1, its
                                // motion drives the left edge; otherwise the deltas are swapped so
                                // it drives the right edge. flipY does the same vertically.
                                // Subtracting the delta moves an edge with its finger: pointer 0
                                // going from x 100 to 90 gives dxStart 10, so startPoint.x drops
                                // by 10.
                                if (!flipX) {
                                    float temp = dxEnd;
                                    dxEnd = dxStart;
                                    dxStart = temp;
                                }
                                if (!flipY) {
                                    float temp = dyEnd;
                                    dyEnd = dyStart;
                                    dyStart = temp;
                                }
                                startPoint.x -= dxStart;
                                startPoint.y -= dyStart;
                                endPoint.x -= dxEnd;
                                endPoint.y -= dyEnd;
                            }
                            
                            // Below the minimum, each side is pushed out by half the shortfall, so
                            // a width of 40 grows by 5 on each side to 50. The clamp to the bounds
                            // that follows can shrink it again at an edge.
                            if (Math.abs(startPoint.x - endPoint.x) < minWidth) {
                                float dx = minWidth - Math.abs(startPoint.x - endPoint.x);
                                startPoint.x -= dx / 2;
                                endPoint.x += dx / 2;
                            }
                            
                            if (Math.abs(startPoint.y - endPoint.y) < minHeight) {
                                float dy = minHeight - Math.abs(startPoint.y - endPoint.y);
                                startPoint.y -= dy / 2;
                                endPoint.y += dy / 2;
                            }
                            
                            RectF rectDstSelection = selectionView.getRectDst();
                            startPoint.x = Math.max(rectDstSelection.left, startPoint.x);
                            startPoint.y = Math.max(rectDstSelection.top, startPoint.y);
                            endPoint.x = Math.min(rectDstSelection.right, endPoint.x);
                            endPoint.y = Math.min(rectDstSelection.bottom, endPoint.y);
                            
                        }
                        // Pinch positions are advanced after each move so the deltas stay
                        // incremental; handle drags leave them untouched.
                        if (!touchingHandle) {
                            
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();
                            secondX = motionEvent.getX(1);
                            secondY = motionEvent.getY(1);
                            
                        }
                        
                    }
                    
                    // Written for every MODE_SCALE move, even when no branch changed the corners.
                    transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                } else if (dragMode == MODE_BOTTOM_RIGHT) {
                    // Resize selection area
                    changed = true;
                    // Free ratio: the corner follows the finger, clamped to the bounds' right and
                    // bottom and to at least minWidth/minHeight from the bounds' left and top. The
                    // minimum relative to startPoint comes later, in enforceMinSize. With a side
                    // handle endPoint.y is kept, so only the right edge moves.
                    if (aspectRatio == 0) {
                        endPoint.x = touchX;
                        endPoint.y = touchingHandle ? endPoint.y : touchY;
                        if (touchX > selectionView.getRectDst().right) {
                            endPoint.x = selectionView.getRectDst().right;
                        }
                        if (endPoint.x < selectionView.getRectDst().left + minWidth) {
                            endPoint.x = selectionView.getRectDst().left + minWidth;
                        }
                        if (endPoint.y > selectionView.getRectDst().bottom) {
                            endPoint.y = selectionView.getRectDst().bottom;
                        }
                        if (endPoint.y < selectionView.getRectDst().top + minHeight) {
                            endPoint.y = selectionView.getRectDst().top + minHeight;
                        }
                    } else {
                        // Locked ratio: landscape takes the height from the finger's y and derives
                        // the width, and portrait does the reverse. In portrait with aspectRatio
                        // 1.5, startPoint (100, 100) and finger x 400, the width is 300 and the
                        // height 200, giving endPoint (400, 300).
                        if (isLandscape) {
                            endPoint.y = touchY;
                            endPoint.x = (touchY - startPoint.y) / aspectRatio + startPoint.x;
                        } else {
                            endPoint.x = touchX;
                            endPoint.y = (touchX - startPoint.x) / aspectRatio + startPoint.y;
                        }
                        // Each clamp pins the offending coordinate, recomputes the other, and
                        // returns at once. That skips enforceMinSize, where these modes call
                        // setViewPoints, and also skips the lastX/lastY update.
                        if (endPoint.x > selectionView.getRectDst().right) {
                            endPoint.x = selectionView.getRectDst().right;
                            endPoint.y = (endPoint.x - startPoint.x) / aspectRatio + startPoint.y;
                            return true;
                        }
                        if (endPoint.x < selectionView.getRectDst().left + minWidth) {
                            endPoint.x = selectionView.getRectDst().left + minWidth;
                            endPoint.y = (endPoint.x - startPoint.x) / aspectRatio + startPoint.y;
                            return true;
                        }
                        if (endPoint.y > selectionView.getRectDst().bottom) {
                            endPoint.y = selectionView.getRectDst().bottom;
                            endPoint.x = (endPoint.y - startPoint.y) * aspectRatio + startPoint.x;
                            return true;
                        }
                        if (endPoint.y < selectionView.getRectDst().top + minHeight) {
                            endPoint.y = selectionView.getRectDst().top + minHeight;
                            endPoint.x = (endPoint.y - startPoint.y) * aspectRatio + startPoint.x;
                            return true;
                        }
                    }
                    // enforceMinSize also publishes the corners to the controller.
                    enforceMinSize();
                } else if (dragMode == MODE_TOP_LEFT) {
                    // Resize selection area
                    changed = true;
                    // Free ratio mirrors the bottom-right case for the top-left corner. With a
                    // side handle startPoint.y is kept, so only the left edge moves.
                    if (aspectRatio == 0) {
                        startPoint.x = touchX;
                        if (touchX < selectionView.getRectDst().left) {
                            startPoint.x = selectionView.getRectDst().left;
                        }
                        if (startPoint.x > selectionView.getRectDst().right - minWidth) {
                            startPoint.x = selectionView.getRectDst().right - minWidth;
                        }
                        startPoint.y = touchingHandle ? startPoint.y : touchY;
                        if (startPoint.y < selectionView.getRectDst().top) {
                            startPoint.y = selectionView.getRectDst().top;
                        }
                        if (startPoint.y > selectionView.getRectDst().bottom - minHeight) {
                            startPoint.y = selectionView.getRectDst().bottom - minHeight;
                        }
                    } else {
                        // Locked ratio keeps endPoint fixed and derives the other start coordinate
                        // from the finger. In portrait with aspectRatio 1.5, endPoint (400, 300)
                        // and finger x 100, startPoint becomes (100, 100).
                        if (isLandscape) {
                            startPoint.y = touchY;
                            startPoint.x = endPoint.x - (endPoint.y - touchY) / aspectRatio;
                        } else {
                            startPoint.x = touchX;
                            startPoint.y = endPoint.y - (endPoint.x - touchX) / aspectRatio;
                        }
                        // Same early-return clamping as the bottom-right case.
                        if (startPoint.x < selectionView.getRectDst().left) {
                            startPoint.x = selectionView.getRectDst().left;
                            startPoint.y = endPoint.y - (endPoint.x - startPoint.x) * aspectRatio;
                            return true;
                        }
                        if (startPoint.x > selectionView.getRectDst().right - minWidth) {
                            startPoint.x = selectionView.getRectDst().right - minWidth;
                            startPoint.y = endPoint.y - (endPoint.x - startPoint.x) * aspectRatio;
                            return true;
                        }
                        if (startPoint.y < selectionView.getRectDst().top) {
                            startPoint.y = selectionView.getRectDst().top;
                            startPoint.x = endPoint.x - (endPoint.y - startPoint.y) / aspectRatio;
                            return true;
                        }
                        if (startPoint.y > selectionView.getRectDst().bottom - minHeight) {
                            startPoint.y = selectionView.getRectDst().bottom - minHeight;
                            startPoint.x = endPoint.x - (endPoint.y - startPoint.y) / aspectRatio;
                            return true;
                        }
                    }
                    enforceMinSize();
                } else if (dragMode == MODE_BOTTOM_LEFT) {
                    changed = true;
                    // Free ratio moves the left and bottom edges. With a side handle startPoint.x
                    // is kept, so only the bottom edge follows the finger.
                    if (aspectRatio == 0) {
                        startPoint.x = touchingHandle ? startPoint.x : touchX;
                        if (startPoint.x < selectionView.getRectDst().left) {
                            startPoint.x = selectionView.getRectDst().left;
                        }
                        if (startPoint.x > selectionView.getRectDst().right - minWidth) {
                            startPoint.x = selectionView.getRectDst().right - minWidth;
                        }
                        endPoint.y = touchY;
                        if (touchY > selectionView.getRectDst().bottom) {
                            endPoint.y = selectionView.getRectDst().bottom;
                        }
                        if (endPoint.y < selectionView.getRectDst().top + minHeight) {
                            endPoint.y = selectionView.getRectDst().top + minHeight;
                        }
                    } else {
                        // Landscape: the finger's y sets the bottom and the left edge is derived
                        // from the height. Portrait: the finger's x sets the left edge and the
                        // bottom is derived from the width.
                        if (isLandscape) {
                            endPoint.y = touchY;
                            startPoint.x = endPoint.x - (endPoint.y - startPoint.y) / aspectRatio;
                        } else {
                            startPoint.x = touchX;
                            endPoint.y = (endPoint.x - startPoint.x) / aspectRatio + startPoint.y;
                        }
                        if (startPoint.x < selectionView.getRectDst().left) {
                            startPoint.x = selectionView.getRectDst().left;
                            endPoint.y = (endPoint.x - startPoint.x) / aspectRatio + startPoint.y;
                            return true;
                        }
                        if (startPoint.x > selectionView.getRectDst().right - minWidth) {
                            startPoint.x = selectionView.getRectDst().right - minWidth;
                            endPoint.y = (endPoint.x - startPoint.x) / aspectRatio + startPoint.y;
                            return true;
                        }
                        if (endPoint.y > selectionView.getRectDst().bottom) {
                            endPoint.y = selectionView.getRectDst().bottom;
                            startPoint.x = endPoint.x - (endPoint.y - startPoint.y) / aspectRatio;
                            return true;
                        }
                        if (endPoint.y < selectionView.getRectDst().top + minHeight) {
                            endPoint.y = selectionView.getRectDst().top + minHeight;
                            startPoint.x = endPoint.x - (endPoint.y - startPoint.y) / aspectRatio;
                            return true;
                        }
                    }
                    enforceMinSize();
                } else if (dragMode == MODE_TOP_RIGHT) {
                    changed = true;
                    // Free ratio moves the right and top edges. With a side handle endPoint.x is
                    // kept, so only the top edge follows the finger.
                    if (aspectRatio == 0) {
                        endPoint.x = touchingHandle ? endPoint.x : touchX;
                        if (endPoint.x > selectionView.getRectDst().right) {
                            endPoint.x = selectionView.getRectDst().right;
                        }
                        if (endPoint.x < selectionView.getRectDst().left + minWidth) {
                            endPoint.x = selectionView.getRectDst().left + minWidth;
                        }
                        startPoint.y = touchY;
                        if (touchY < selectionView.getRectDst().top) {
                            startPoint.y = selectionView.getRectDst().top;
                        }
                        if (startPoint.y > selectionView.getRectDst().bottom - minHeight) {
                            startPoint.y = selectionView.getRectDst().bottom - minHeight;
                        }
                    } else {
                        // Landscape: the finger's y sets the top and the right edge is derived.
                        // Portrait: the finger's x sets the right edge and the top is derived.
                        if (isLandscape) {
                            startPoint.y = touchY;
                            endPoint.x = (endPoint.y - touchY) / aspectRatio + startPoint.x;
                        } else {
                            endPoint.x = touchX;
                            startPoint.y = endPoint.y - (touchX - startPoint.x) / aspectRatio;
                        }
                        if (endPoint.x > selectionView.getRectDst().right) {
                            endPoint.x = selectionView.getRectDst().right;
                            startPoint.y = endPoint.y - (endPoint.x - startPoint.x) / aspectRatio;
                            return true;
                        }
                        if (endPoint.x < selectionView.getRectDst().left + minWidth) {
                            endPoint.x = selectionView.getRectDst().left + minWidth;
                            startPoint.y = endPoint.y - (endPoint.x - startPoint.x) / aspectRatio;
                            return true;
                        }
                        if (startPoint.y < selectionView.getRectDst().top) {
                            startPoint.y = selectionView.getRectDst().top;
                            endPoint.x = (endPoint.y - startPoint.y) / aspectRatio + startPoint.x;
                            return true;
                        }
                        if (startPoint.y > selectionView.getRectDst().bottom - minHeight) {
                            startPoint.y = selectionView.getRectDst().bottom - minHeight;
                            endPoint.x = (endPoint.y - startPoint.y) / aspectRatio + startPoint.x;
                            return true;
                        }
                    }
                    enforceMinSize();
                }
                lastX = touchX;
                lastY = touchY;
                break;
            }
        }
        // Returns false here and true only from the locked-ratio corner clamps above. With false,
        // the view's own onTouchEvent also runs for the event.
        return false;
    }

    private void enforceMinSize() {
        RectF rect = selectionView.getRectDst();
        // The vertical pull-back happens only when the bounds' top is greater than the view's
        // getTop(), and at most one of the two edges is corrected.
        if (rect.top > selectionView.getTop()) {
            
            if (startPoint.y < rect.top) {
                startPoint.y = startPoint.y + (rect.top - startPoint.y);
            } else if (endPoint.y > rect.bottom) {
                endPoint.y = endPoint.y - (endPoint.y - rect.bottom);
            }
            
        }
        // The minimum is met by moving endPoint, never startPoint: a start x of 100 and end x of
        // 130 becomes an end x of 150, even if that passes the bounds.
        if (startPoint.x + minWidth > endPoint.x) {
            endPoint.x = startPoint.x + minWidth;
        }
        if (startPoint.y + minHeight > endPoint.y) {
            endPoint.y = startPoint.y + minHeight;
        }
        selectionWidth = endPoint.x - startPoint.x;
        selectionHeight = endPoint.y - startPoint.y;
        transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Takes effect at the next placeSelection or redraw; -1 for either ratio switches the
     * placement off.
     */
    public void setFitRatio(float widthRatio, float heightRatio) {
        fitWidthRatio = widthRatio;
        fitHeightRatio = heightRatio;
    }

    public void resetAspect(boolean shouldApply) {
        // Without shouldApply only the ratio is cleared, and the corners and zoom state stay as
        // they are. With it, the selection fills the bounds and the width parameter is set to 0.
        changed = true;
        aspectRatio = 0f;
        if (shouldApply) {
            RectF rectF = selectionView.getRectDst();
            startPoint.x = rectF.left;
            startPoint.y = rectF.top;
            endPoint.x = rectF.right;
            endPoint.y = rectF.bottom;
            transformController.getZoomState().setWParam(0);
            transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        }
    }

    public void clearAspectRatio() {
        // Clears the ratio and the width parameter but leaves the corners and the height parameter
        // unchanged.
        resetAspect(false);
        transformController.getZoomState().setWParam(0);
    }

    public void setSelectionRect(float left, float top, float right, float bottom) {
        // Switches to a free ratio and stores -2 in both parameters, then clips the given
        // rectangle to the bounds; no minimum size or corner ordering is checked.
        resetAspect(false);
        transformController.getZoomState().setWParam(-2.0f);
        transformController.getZoomState().setHParam(-2.0f);
        startPoint.x = left;
        startPoint.y = top;
        endPoint.x = right;
        endPoint.y = bottom;
        RectF rectF = selectionView.getRectDst();
        if (startPoint.x < rectF.left) {
            startPoint.x = rectF.left;
        }
        if (startPoint.y < rectF.top) {
            startPoint.y = rectF.top;
        }
        if (endPoint.x > rectF.right) {
            endPoint.x = rectF.right;
        }
        if (endPoint.y > rectF.bottom) {
            endPoint.y = rectF.bottom;
        }
        transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Sets the width/height parameters and applies the resulting aspect ratio to the selection.
     * @param wParam the width parameter
     * @param hParam the height parameter
     */
    public void setSourceSize(float wParam, float hParam) {
        applySourceSize(wParam, hParam, true);
    }

    /**
     * Sets the width/height parameters and computes the aspect ratio from them.
     * @param wParam the width parameter
     * @param hParam the height parameter
     * @param setupRatio whether to apply the ratio to the selection
     */
    public void applySourceSize(float wParam, float hParam, boolean setupRatio) {
        changed = true;
        transformController.getZoomState().setWParam(wParam);
        transformController.getZoomState().setHParam(hParam);
        // The selection restarts from the full default bounds before the ratio is computed and
        // applied.
        loadDefaultPoints();
        // Both parameters 0 means using the ratio of the default bounds themselves. A zero in just
        // one gives an infinite ratio or 0 under float division, and 0 reads as a free selection
        // elsewhere.
        if (wParam == 0 && hParam == 0) {
            if (isLandscape) {
                aspectRatio = (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x);
            } else {
                aspectRatio = (endPoint.x - startPoint.x) / (endPoint.y - startPoint.y);
            }
        } else {
            // Otherwise landscape stores hParam / wParam and portrait wParam / hParam, scaled by
            // the view's aspectFactor. In portrait, 4 by 3 with a factor of 1 gives about 1.333,
            // so a 600-wide selection becomes 450 tall.
            if (isLandscape) {
                aspectRatio = hParam / wParam;
            } else {
                aspectRatio = wParam / hParam;
            }
            aspectRatio *= selectionView.aspectFactor;
        }
        // The ratio is fitted first, so enforceMinSize and the fit placement in redraw act on the
        // ratio-fitted corners; each of the three steps publishes the corners.
        if (setupRatio) {
            enforceAspectRatio();
            enforceMinSize();
            redraw();
        }
    }

    private void enforceAspectRatio() {
        // Keeps startPoint and the driving side and derives the other side. If that runs past the
        // default bounds' right or bottom, the edge is pinned and the driving side is recomputed.
        // In portrait with aspectRatio 1.333, start (0, 0) and end x 1200, end y is 900; a default
        // bottom of 800 makes end y 800 and end x about 1067.
        if (isLandscape) {
            endPoint.x = (endPoint.y - startPoint.y) / aspectRatio + startPoint.x;
            if (endPoint.x > transformController.getZoomState().getDefScreenBottomRightX()) {
                endPoint.x = transformController.getZoomState().getDefScreenBottomRightX();
                endPoint.y = (endPoint.x - startPoint.x) * aspectRatio + startPoint.y;
            }
        } else {
            endPoint.y = (endPoint.x - startPoint.x) / aspectRatio + startPoint.y;
            if (endPoint.y > transformController.getZoomState().getDefScreenBottomRightY()) {
                endPoint.y = transformController.getZoomState().getDefScreenBottomRightY();
                endPoint.x = (endPoint.y - startPoint.y) * aspectRatio + startPoint.x;
            }
        }
        transformController.setViewPoints(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    /**
     * Claims the down event for the gesture detector; the other callbacks below, apart from
     * onDoubleTap, do nothing.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // Rebuilds the selection: the full bounds for a free ratio, or the stored parameters
        // refitted for a locked one.
        centerSelection(false);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

}
