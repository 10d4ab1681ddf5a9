/*
 * Turns touches on the editor's selection view into changes to a rectangular selection, and into
 * pans and zoom steps of the image, with an optional locked aspect ratio. The selection corners
 * are kept in view pixels in topLeft and bottomRight. Each touch event reloads them from the model
 * state, edits them, clamps them to the display rectangle from selectionView.getRectDst() and
 * writes them back with model.setSelection. ACTION_DOWN picks a touchMode (pan, move or scale the
 * whole selection, or drag one of four corners), ACTION_MOVE applies it and ACTION_UP returns to
 * panning. Zoom steps, fitting and ratio changes work on the same corner fields, and setModel must
 * be called before any of them because they read model.getState().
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
import com.ixlevia.telmelix.utils.ScreenConstants;

import geometry.HandleLayout;

/**
 * Serves as both the view's touch listener and the gesture detector's callback; among the gesture
 * callbacks only onDoubleTap has an effect.
 */
public class ZoomListener implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Working copy of the selection's top-left corner in view pixels. Most methods reload it from
     * the model state, edit it, and write it back through model.setSelection together with
     * bottomRight.
     */
    public PointF topLeft = new PointF();
    private float screenX;
    private float screenY;
    /**
     * Hit areas for the four handles, filled by updateSelectionRects and only while side scaling
     * is enabled.
     */
    private RectF topLeftHandle = new RectF();
    private RectF bottomRightHandle = new RectF();
    private RectF topRightHandle = new RectF();
    private RectF bottomLeftHandle = new RectF();
    /**
     * True from a handle hit in selectHandle until ACTION_UP. With a free ratio it makes modes 3
     * to 6 move one axis only. In mode 2 it makes the scale follow one finger instead of a pinch.
     */
    private boolean handleTouched;
    private boolean sideScaleEnabled;
    /**
     * Selection size taken at the start of each touch event; a one-finger drag in mode 2 keeps it
     * so the selection moves without resizing.
     */
    private float selectionWidth;
    private float selectionHeight;
    private RectF selectionRect = new RectF();
    /**
     * Reference length for locked-ratio scaling: the distance from the finger to the selection
     * centre after a handle hit, or the distance between the two fingers at the second pointer
     * down.
     */
    private double initialDistance;
    /**
     * Corners and size at the start of a scale gesture; locked-ratio scaling always computes from
     * these, not from the previous move.
     */
    private PointF startTopLeft;
    private PointF startBottomRight;
    private PointF startDiagonal;
    private Matrix imageMatrix = new Matrix();

    public enum ControlType {
        PAN, ZOOM;
    }

    /**
     * Each zoom level multiplies the zoom by this step, so level n gives 1.4^n: level 2 gives 1.96
     * and the top level 5 gives about 5.38.
     */
    private float zoomStep = 1.4f;
    private int zoomLevel = 0;

    private boolean changed = false;
    /**
     * 1 pans the image, 2 moves or scales the whole selection, 3 drags the bottom-right corner, 4
     * the top-left, 5 the bottom-left (left edge and bottom) and 6 the top-right (right edge and
     * top). Set on ACTION_DOWN, or to 2 on a second pointer down, and set back to 1 on ACTION_UP.
     */
    private int touchMode = 1;
    private EditorSelectionView selectionView;
    private float touchStartX;
    private float touchStartY;
    /**
     * Previous positions of the second and first fingers; in free two-finger scaling they are
     * refreshed on every move, so the edges move by per-event deltas.
     */
    private float secondPointerX;
    private float secondPointerY;
    /**
     * Whether the first finger was left of or above the second at the second pointer down; this
     * decides which finger drives which edge in free scaling.
     */
    private boolean firstPointerLeft;
    private boolean firstPointerAbove;
    /**
     * Set once a second finger lands inside a selection that the first finger pressed; cleared on
     * the next ACTION_DOWN inside the selection.
     */
    private boolean multiTouch = false;
    /**
     * Finger position at the previous event, the base for per-move deltas and fractions.
     */
    private float lastX;
    private float lastY;
    private float deltaX;
    private float deltaY;
    /**
     * The last move as a fraction of the view's size, passed to model.move.
     */
    private float fractionX;
    private float fractionY;
    /**
     * Target centre of the selection as fractions of the bounds, used by centerView; -1 on either
     * axis turns the re-centring off.
     */
    private float focusX = -1;
    private float focusY = -1;
    /**
     * True only when ACTION_DOWN fell inside the selection and no corner or handle was hit; a
     * second finger is honoured only then.
     */
    private boolean pressedInside;
    /**
     * True when the session bitmap is wider than it is tall. It picks which side the locked ratio
     * derives from the other.
     */
    private boolean landscape;
    private GestureDetector gestureDetector;
    private ZoomController model;

    /**
     * when greater than zero there is an scale lock
     */
    private float scale = 0;

    /**
     * Orientation is read from the session bitmap here, before any touch is handled. The gesture
     * detector also gets this listener's double-tap callbacks, but onTouch passes it only some
     * events.
     */
    public ZoomListener(EditorSelectionView selectionView) {

        this.selectionView = selectionView;
        checkOrientation();

        gestureDetector = new GestureDetector(selectionView.getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);
    }

    /**
     * Rescales the selection after the zoom level changes. With a free ratio, the corners are made
     * relative to the old display rectangle, the zoom is set to zoomStep^zoomLevel, the view
     * recomputes its rectangle, and the corners map back in proportion. For example, an old rect
     * with left 100 and width 400 and a corner at 200 gives offset 100; a new rect with left 50
     * and width 800 then gives 50 + 100*800/400 = 250. With a locked ratio, the corners stay in
     * view pixels, are pulled inside the new rectangle, and one side is derived from the ratio.
     */
    private void applyZoom() {
        changed = true;

        // Copied so the pre-zoom size stays available after updateRectDst recomputes the
        // rectangle.
        RectF dstRect = new RectF(selectionView.getRectDst());

        topLeft.x = model.getState().getSelectionLeft();
        topLeft.y = model.getState().getSelectionTop();
        bottomRight.x = model.getState().getSelectionRight();
        bottomRight.y = model.getState().getSelectionBottom();

        if (scale == 0) {
            topLeft.x -= dstRect.left;
            topLeft.y -= dstRect.top;

            bottomRight.x -= dstRect.left;
            bottomRight.y -= dstRect.top;
        }
        
        model.getState().setZoom((float) Math.pow(zoomStep, zoomLevel));
        model.getState().notifyObservers();

        selectionView.updateRectDst();

        // Read only after updateRectDst, because the mapping below needs the post-zoom rectangle.
        RectF rectDst = selectionView.getRectDst();

        if (scale == 0) {
            topLeft.x = rectDst.left + topLeft.x * rectDst.width() / dstRect.width();
            topLeft.y = rectDst.top + topLeft.y * rectDst.height() / dstRect.height();

            bottomRight.x = rectDst.left + bottomRight.x * rectDst.width() / dstRect.width();
            bottomRight.y = rectDst.top + bottomRight.y * rectDst.height() / dstRect.height();
        } else {
            if (topLeft.x < rectDst.left) {
                topLeft.x = rectDst.left;
            }
            if (topLeft.y < rectDst.top) {
                topLeft.y = rectDst.top;
            }
            // Landscape keeps the height and derives the width, portrait keeps the width and
            // derives the height; only the kept side's far edge is clamped.
            if (landscape) {
                if (bottomRight.y > rectDst.bottom) {
                    bottomRight.y = rectDst.bottom;
                }
                bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) / scale;
            } else {
                if (bottomRight.x > rectDst.right) {
                    bottomRight.x = rectDst.right;
                }
                bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
            }
        }


        model.setSelection(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    private void checkOrientation() {
        // A square bitmap counts as portrait; with no bitmap the flag keeps its current value.
        EditableImage session = PSApplication.getSession();
        if (session.getBitmap() != null) {
            landscape =  session.getBitmap().getWidth() > session.getBitmap().getHeight();
        }
    }
    
    private void updateSelectionRects() {
        // Does nothing unless side scaling is enabled, so otherwise the handle rectangles keep
        // their last values.
        if (sideScaleEnabled) {
            selectionRect.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            HandleLayout.computeHandleRects(selectionRect, 0f, imageMatrix, ScreenConstants.handleWidth, ScreenConstants.handleHeight, topLeftHandle, bottomRightHandle, topRightHandle, bottomLeftHandle);
        }
    }

    /**
     * Hit-tests the handles in the order top-left, top-right, bottom-right, bottom-left, so where
     * they overlap the first one wins, and maps them to touch modes 4, 6, 3 and 5. With a locked
     * ratio, a hit switches to mode 2 instead, scaling about the centre, and records the finger's
     * distance to the centre and the starting corners for the move handler. Returns whether a
     * handle was hit; always false while side scaling is off.
     */
    private boolean selectHandle(MotionEvent event) {
        if (!sideScaleEnabled) {
            return false;
        }
        float mx = event.getX();
        float my = event.getY();

        updateSelectionRects();

        // Cleared first so a miss leaves no hit left over from an earlier gesture.
        handleTouched = false;
        
        if (topLeftHandle.contains(mx, my)) {
            handleTouched = true;
            touchMode = 4;
        } else if (topRightHandle.contains(mx, my)) {
            handleTouched = true;
            touchMode = 6;
        } else if (bottomRightHandle.contains(mx, my)) {
            handleTouched = true;
            touchMode = 3;
        } else if  (bottomLeftHandle.contains(mx, my)) {
            handleTouched = true;
            touchMode = 5;
        }

        // scale in corner handle mode
        if (handleTouched && scale != 0) {
            touchMode = 2;

            mx = event.getX();
            my = event.getY();

            float cx = selectionRect.centerX();
            float cy = selectionRect.centerY();

            float dxM = mx - cx;
            float dyM = my - cy;

            // For example, a finger 300 px right of and 400 px below the centre gives an
            // initialDistance of 500.
            float distM = (float) Math.sqrt(dxM * dxM + dyM * dyM);
            initialDistance = distM;

            startTopLeft = new PointF();
            startTopLeft.set(topLeft);

            startBottomRight = new PointF();
            startBottomRight.set(bottomRight);
            
            // The diagonal holds the selection's width and height; the move handler caps growth so
            // that these never exceed the display rectangle.
            startDiagonal = new PointF(bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
        }

        return handleTouched;
    }

    /**
     * Takes the selection edges, whereas readOriginalPoints takes the bounds edges.
     */
    private void readPointsFromModel() {
        topLeft.x = model.getState().getSelectionLeft();
        topLeft.y = model.getState().getSelectionTop();
        bottomRight.x = model.getState().getSelectionRight();
        bottomRight.y = model.getState().getSelectionBottom();
    }

    private void readOriginalPoints() {
        topLeft.x = model.getState().getBoundsLeft();
        topLeft.y = model.getState().getBoundsTop();
        bottomRight.x = model.getState().getBoundsRight();
        bottomRight.y = model.getState().getBoundsBottom();
    }

    /**
     * Recomputes the bottom-right corner from the top-left so the selection has the locked ratio,
     * deriving the width from the height in landscape and the height from the width in portrait,
     * then writes the result to the model. For example, in portrait a width of 300 with scale 1.5
     * gives a height of 200. Expects a non-zero scale, which applyScaleRatio sets just before
     * calling.
     */
    private void clampEndPoint() {

        if (landscape) {
            bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) / scale;
            if (bottomRight.x > model.getState().getBoundsRight()) {
                bottomRight.x = model.getState().getBoundsRight();
                bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) * scale;
            }
        } else {
            bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
            if (bottomRight.y > model.getState().getBoundsBottom()) {
                bottomRight.y = model.getState().getBoundsBottom();
                bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) * scale;
            }
        }

        model.setSelection(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * Pulls one edge back into the display rectangle vertically, but only when the rectangle
     * starts below the view's top. It then enforces a 50 px minimum width and height by moving the
     * bottom-right corner, records the size, and writes the selection to the model. Only the top
     * or the bottom edge is moved here, so the height changes rather than the selection shifting.
     */
    private void clampSelection() {
        RectF selectionDisplayRect = selectionView.getRectDst();

        if (selectionDisplayRect.top > selectionView.getTop()) {
            if (topLeft.y < selectionDisplayRect.top) {
                topLeft.y += selectionDisplayRect.top - topLeft.y;
            } else if (bottomRight.y > selectionDisplayRect.bottom) {
                bottomRight.y -= bottomRight.y - selectionDisplayRect.bottom;
            }
        }

        // For example, a left of 100 and a right of 120 give a right of 150.
        if (topLeft.x + 50 > bottomRight.x) {
            bottomRight.x = topLeft.x + 50;
        }

        if (topLeft.y + 50 > bottomRight.y) {
            bottomRight.y = topLeft.y + 50;
        }
        selectionWidth = bottomRight.x - topLeft.x;
        selectionHeight = bottomRight.y - topLeft.y;

        model.setSelection(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * Must be called before any touch, zoom or fit call, because nearly every method reads
     * model.getState().
     */
    public void setModel(ZoomController model) {
        this.model = model;
    }

    public void refresh() {
        centerView(false);
    }

    /**
     * Shifts the selection at constant size so its centre lands at the focus fractions of the
     * bounds, without passing a bound, then writes the selection back. For example, bounds 0 to
     * 1000, focusX 0.25 and a selection from 100 to 300 (centre 200) give dx = 1000*0.25 - 200 + 0
     * = 50, so the selection becomes 150 to 350. Without a focus the selection is written back
     * unmoved. With readModel false the current working corners are used.
     */
    public void centerView(boolean readModel) {
        if (readModel) {
            readPointsFromModel();
        }

        if (focusX != -1 && focusY != -1) {
            float dx = (model.getState().getBoundsRight() - model.getState().getBoundsLeft()) * focusX -
                    (bottomRight.x + topLeft.x) / 2 + model.getState().getBoundsLeft();

            float dy = (model.getState().getBoundsBottom() - model.getState().getBoundsTop()) * focusY -
                    (bottomRight.y + topLeft.y) / 2 + model.getState().getBoundsTop();

            // If the shift would push the far edge out, it is cut to reach the far bound exactly;
            // only otherwise is the near edge checked.
            if (bottomRight.x + dx > model.getState().getBoundsRight()) {
                dx = model.getState().getBoundsRight() - bottomRight.x;
            } else if (topLeft.x + dx < model.getState().getBoundsLeft()) {
                dx = model.getState().getBoundsLeft() - topLeft.x;
            }

            if (bottomRight.y + dy > model.getState().getBoundsBottom()) {
                dy = model.getState().getBoundsBottom() - bottomRight.y;
            } else if (topLeft.y + dy < model.getState().getBoundsTop()) {
                dy = model.getState().getBoundsTop() - topLeft.y;
            }
            
            topLeft.x += dx;
            bottomRight.x += dx;

            topLeft.y += dy;
            bottomRight.y += dy;
        }

        model.setSelection(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);

    }

    /**
     * Also the double-tap action.
     */
    public void fitToView() {
        fitToBounds(false);
    }

    /**
     * Takes the corners from the model when readModel is true, from the whole display rectangle
     * when the ratio is free, or from the stored ratio through applyScaleRatio. It then centres
     * the selection on each axis where it starts at the near edge but is shorter than the
     * rectangle, and writes it to the model.
     */
    public void fitToBounds(boolean readModel) {
        RectF selectionDisplayRect = selectionView.getRectDst();

        if (readModel) {
            readPointsFromModel();
        } else if (scale == 0) {
            resetScale(true);
            topLeft.x = selectionDisplayRect.left;
            topLeft.y = selectionDisplayRect.top;
            bottomRight.x = selectionDisplayRect.right;
            bottomRight.y = selectionDisplayRect.bottom;
        } else {
            applyScaleRatio(model.getState().getRatioWidth(), model.getState().getRatioHeight());
        }

        // Uses exact float equality, so only a selection starting exactly at the left edge is
        // centred. For example, a rectangle from 0 to 800 and a selection from 0 to 600 give dX =
        // (800 - 600)/2 = 100, so the selection becomes 100 to 700.
        if (topLeft.x == selectionDisplayRect.left && bottomRight.x < selectionDisplayRect.right) {
            float dX = (selectionDisplayRect.width() - (bottomRight.x - topLeft.x)) / 2;
            topLeft.x += dX;
            bottomRight.x += dX;
        }

        if (topLeft.y == selectionDisplayRect.top && bottomRight.y < selectionDisplayRect.bottom) {
            float dY = (selectionDisplayRect.height() - (bottomRight.y - topLeft.y)) / 2;
            topLeft.y += dY;
            bottomRight.y += dY;
        }

        model.setSelection(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    public boolean isChanged() {
        return changed;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Levels run from 0 to 5; a call at the top level does nothing.
     */
    public void zoomIn() {
        if (zoomLevel < 5) {
            zoomLevel++;
            applyZoom();
        }
    }

    /**
     * At level 0, whether just reached or already there, the centre is reset to the middle and the
     * zoom to 1, and then applyZoom rescales the selection again. Stepping from 1 to 0 therefore
     * runs applyZoom twice.
     */
    public void zoomOut() {
        if (zoomLevel > 0) {
            zoomLevel--;
            applyZoom();
        }
        if (zoomLevel == 0) {
            model.getState().setCenterX(0.5f);
            model.getState().setCenterY(0.5f);
            model.getState().setZoom(1);
            model.getState().notifyObservers();
            applyZoom();
        }
    }

    /**
     * Sets only the counter; the model's zoom and the selection stay as they are until the next
     * applyZoom.
     */
    public void resetZoomLevel() {
        this.zoomLevel = 0;
    }

    /**
     * Working copy of the selection's bottom-right corner, paired with topLeft.
     */
    private PointF bottomRight = new PointF();

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        fitToView();
        return false;
    }

    /**
     * Each event first reloads the corners and the size from the model, so edits made elsewhere
     * are picked up. ACTION_DOWN chooses the mode, ACTION_MOVE applies it, ACTION_UP returns to
     * panning, and a second pointer down inside the selection starts a pinch. Returns false,
     * except when a locked-ratio corner drag hits a limit.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        topLeft.x = model.getState().getSelectionLeft();
        topLeft.y = model.getState().getSelectionTop();
        bottomRight.x = model.getState().getSelectionRight();
        bottomRight.y = model.getState().getSelectionBottom();

        selectionWidth = bottomRight.x - topLeft.x;
        selectionHeight = bottomRight.y - topLeft.y;

        changed = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pressedInside = false;
                selectionView.onSelectionTouched();
                // Corner markers are tested before the side handles and the inside, bottom-right
                // first; each box spans the marker half sizes around its corner, with strict
                // bounds. When nothing is hit, touchMode keeps its value, which after ACTION_UP is
                // 1, so the touch pans.
                if (x > bottomRight.x - selectionView.getMarkerHalfWidth() && x < bottomRight.x + selectionView.getMarkerHalfWidth()
                        && y > bottomRight.y - selectionView.getMarkerHalfHeight() && y < bottomRight.y + selectionView.getMarkerHalfHeight()) {
                    touchMode = 3;
                } else if (x > topLeft.x - selectionView.getMarkerHalfWidth() && x < topLeft.x + selectionView.getMarkerHalfWidth()
                        && y > topLeft.y - selectionView.getMarkerHalfHeight() && y < topLeft.y + selectionView.getMarkerHalfHeight()) {
                    touchMode = 4;
                } else if (x > topLeft.x - selectionView.getMarkerHalfWidth() && x < topLeft.x + selectionView.getMarkerHalfWidth()
                        && y > bottomRight.y - selectionView.getMarkerHalfHeight() && y < bottomRight.y + selectionView.getMarkerHalfHeight()) {
                    touchMode = 5;
                } else if (x > bottomRight.x - selectionView.getMarkerHalfWidth() && x < bottomRight.x + selectionView.getMarkerHalfWidth()
                        && y > topLeft.y - selectionView.getMarkerHalfHeight() && y < topLeft.y + selectionView.getMarkerHalfHeight()) {
                    touchMode = 6;
                } else if (!selectHandle(event)) {
                    if (x > topLeft.x && x < bottomRight.x
                            && y > topLeft.y && y < bottomRight.y) {
                        touchMode = 2;
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        multiTouch = false;
                        pressedInside = true;
                        // Only this down is passed to the gesture detector, which double-tap
                        // detection depends on.
                        gestureDetector.onTouchEvent(event);
                    }
                }
                lastX = x;
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_UP:
                handleTouched = false;
                // Modes 2 to 6 return to pan mode on release.
                if (touchMode == 2 || touchMode == 3 || touchMode == 4 || touchMode == 5 || touchMode == 6) {
                    touchMode = 1;
                    gestureDetector.onTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                // For example, a 54 px move on a 540 px wide view gives fractionX 0.1; in mode 1
                // this moves the model by -0.1.
                fractionX = (x - lastX) / view.getWidth();
                fractionY = (y - lastY) / view.getHeight();

                if (touchMode == 1) {
                    model.move(-fractionX, -fractionY);
                } else if (touchMode == 2) {
                    gestureDetector.onTouchEvent(event);

                    // Scaling path: a handle is held, or a pinch is running with exactly two
                    // fingers. During a pinch, a third finger or a lone remaining finger triggers
                    // neither this nor the one-finger drag below.
                    if (handleTouched || (multiTouch && event.getPointerCount() == 2)) {
                        
                        // Per-axis movement of each finger since the last sample, as previous
                        // minus current. Mode 2 with a handle held is set only under a locked
                        // ratio, so there the locked branch runs and the second finger's values go
                        // unused.
                        float dX0 = touchStartX - event.getX();
                        float dY0 = touchStartY - event.getY();
                        float dX1 = secondPointerX - (handleTouched ? 0 : event.getX(1));
                        float dY1 = secondPointerY - (handleTouched ? 0 : event.getY(1));

                        // Fingers moving the same way on both axes make a two-finger drag, which
                        // is ignored. A sign difference on either axis, including one finger
                        // standing still, counts as a pinch.
                        if (handleTouched ||
                            Float.compare(Math.signum(dX0), Math.signum(dX1)) != 0 ||
                            Float.compare(Math.signum(dY0), Math.signum(dY1)) != 0) {
                            if (scale != 0) {
                                float ratio = 1;
                                
                                if (handleTouched) {
                                    updateSelectionRects();

                                    float mx = event.getX();
                                    float my = event.getY();

                                    float cx = selectionRect.centerX();
                                    float cy = selectionRect.centerY();

                                    float dxM = mx - cx;
                                    float dyM = my - cy;

                                    float distM = (float) Math.sqrt(dxM * dxM + dyM * dyM);

                                    // The square root damps the response: moving from 100 px to
                                    // 400 px from the centre gives a ratio of 2, not 4.
                                    ratio = (float) Math.sqrt(distM / initialDistance);
                                }

                                RectF dstRect = selectionView.getRectDst();
                                // Caps the growth so the diagonal never exceeds the display
                                // rectangle; for example, a 200x150 start in an 800x600 rectangle
                                // allows at most 4x.
                                double deltaRatio = Math.min((double) dstRect.width() / startDiagonal.x, (double) dstRect.height() / startDiagonal.y);
                                double appliedRatio;
                                if (handleTouched) {
                                    appliedRatio = Math.min(ratio, deltaRatio);
                                } else {
                                    double newDistance = Math.sqrt(Math.pow(event.getX(1) - event.getX(), 2) +
                                            Math.pow(event.getY(1) - event.getY(), 2));
                                    // For a pinch, the ratio is the plain finger-distance ratio
                                    // against the distance at the second pointer down, so each
                                    // move rescales from the gesture start, not from the last
                                    // move.
                                    appliedRatio = Math.min(newDistance / initialDistance, deltaRatio);
                                }

                                // Half of the growth goes to each side, keeping the starting
                                // centre: a width of 200 at ratio 1.5 gives a dX of 50, so each
                                // side moves out by 50 px.
                                float dX = ((float) (startDiagonal.x * appliedRatio) - startDiagonal.x) / 2f;
                                float dY = ((float) (startDiagonal.y * appliedRatio) - startDiagonal.y) / 2f;

                                topLeft.x = startTopLeft.x - dX;
                                topLeft.y = startTopLeft.y - dY;

                                bottomRight.x =  startBottomRight.x + dX;
                                bottomRight.y =  startBottomRight.y + dY;

                                // A selection pushed past an edge is shifted back rather than
                                // shrunk, which keeps its size.
                                if (topLeft.x < dstRect.left) {
                                    dX = dstRect.left - topLeft.x;
                                    topLeft.x += dX;
                                    bottomRight.x += dX;
                                }
                                if (topLeft.y < dstRect.top) {
                                    dY = dstRect.top - topLeft.y;
                                    topLeft.y += dY;
                                    bottomRight.y += dY;
                                }
                                if (bottomRight.x > dstRect.right) {
                                    dX = bottomRight.x - dstRect.right;
                                    topLeft.x -= dX;
                                    bottomRight.x -= dX;
                                }
                                if (bottomRight.y > dstRect.bottom) {
                                    dY = bottomRight.y - dstRect.bottom;
                                    topLeft.y -= dY;
                                    bottomRight.y -= dY;
                                }
                            } else {
                                // Swapping makes dX0 always drive the left edge and dX1 the right
                                // edge, whichever finger is which; the same holds for top and
                                // bottom. The order used is the one recorded at the second pointer
                                // down.
                                if (!firstPointerLeft) {
                                    float temp = dX0;
                                    dX0 = dX1;
                                    dX1 = temp;
                                }
                                if (!firstPointerAbove) {
                                    float temp = dY0;
                                    dY0 = dY1;
                                    dY1 = temp;
                                }

                                topLeft.x -= dX0;
                                topLeft.y -= dY0;
                                bottomRight.x -= dX1;
                                bottomRight.y -= dY1;
                            }
                            
                            // Enforces a 50 px minimum by widening both sides equally: a width of
                            // 30 becomes 50, with each edge moved by 10 px.
                            if (Math.abs(topLeft.x - bottomRight.x) < 50) {
                                float deltaDX = 50 - Math.abs(topLeft.x - bottomRight.x);
                                topLeft.x -= deltaDX / 2;
                                bottomRight.x += deltaDX / 2;
                            }

                            if (Math.abs(topLeft.y - bottomRight.y) < 50) {
                                float deltaDY = 50 - Math.abs(topLeft.y - bottomRight.y);
                                topLeft.y -= deltaDY / 2;
                                bottomRight.y += deltaDY / 2;
                            }

                            // Final clip to the display rectangle; unlike the shift in the locked
                            // branch, this can shrink the selection.
                            RectF dstRect = selectionView.getRectDst();
                            topLeft.x = Math.max(dstRect.left, topLeft.x);
                            topLeft.y = Math.max(dstRect.top, topLeft.y);

                            bottomRight.x = Math.min(dstRect.right, bottomRight.x);
                            bottomRight.y = Math.min(dstRect.bottom, bottomRight.y);
                        }

                        // Free pinch works on per-event deltas, so the reference positions move
                        // on; these positions also feed the sign test on the next move. Locked
                        // pinch keeps using startTopLeft and initialDistance, which stay unchanged
                        // here.
                        if (!handleTouched) {
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            secondPointerX = event.getX(1);
                            secondPointerY = event.getY(1);
                        }
                    } else if (!multiTouch && event.getPointerCount() == 1) {
                        boolean edgeLeftX = false;
                        boolean edgeLeftY = false;

                        deltaX = (x - lastX);
                        deltaY = (y - lastY);
                        topLeft.x += deltaX;
                        topLeft.y += deltaY;
                        bottomRight.x = topLeft.x + selectionWidth;
                        bottomRight.y = topLeft.y + selectionHeight;

                        if (topLeft.x < selectionView.getRectDst().left) {
                            edgeLeftX = true;
                            topLeft.x = selectionView.getRectDst().left;
                            bottomRight.x = topLeft.x + selectionWidth;
                        } else if (bottomRight.x > selectionView.getRectDst().right) {
                            edgeLeftX = true;
                            bottomRight.x = selectionView.getRectDst().right;
                            topLeft.x = bottomRight.x - selectionWidth;
                        }

                        if (topLeft.y < selectionView.getRectDst().top) {
                            edgeLeftY = true;
                            topLeft.y = selectionView.getRectDst().top;
                            bottomRight.y = topLeft.y + selectionHeight;
                        } else if (bottomRight.y > selectionView.getRectDst().bottom){
                            edgeLeftY = true;
                            bottomRight.y = selectionView.getRectDst().bottom;
                            topLeft.y = bottomRight.y - selectionHeight;
                        }

                        if (edgeLeftX || edgeLeftY) {
                            // Passes the fraction with its own sign, unlike the negated value in
                            // mode 1.
                            model.move(edgeLeftX ? fractionX : 0, edgeLeftY ? fractionY : 0);
                        }

                        RectF selectionDisplayRect = selectionView.getRectDst();

                        // Second pass, applied only when the display rectangle is inset from the
                        // view's top or left; it shifts the selection back inside without resizing
                        // it.
                        if (selectionDisplayRect.top > selectionView.getTop()) {
                            if (topLeft.y < selectionDisplayRect.top) {
                                float deltaTop = selectionDisplayRect.top - topLeft.y;
                                topLeft.y += deltaTop;
                                bottomRight.y += deltaTop;
                            } else if (bottomRight.y > selectionDisplayRect.bottom) {
                                float deltaBottom = bottomRight.y - selectionDisplayRect.bottom;
                                topLeft.y -= deltaBottom;
                                bottomRight.y -= deltaBottom;
                            }
                        }

                        if (selectionDisplayRect.left > selectionView.getLeft()) {
                            if (topLeft.x < selectionDisplayRect.left) {
                                float deltaLeft = selectionDisplayRect.left - topLeft.x;
                                topLeft.x += deltaLeft;
                                bottomRight.x += deltaLeft;
                            } else if (bottomRight.x > selectionDisplayRect.right) {
                                float deltaRight = bottomRight.x - selectionDisplayRect.right;
                                topLeft.x -= deltaRight;
                                bottomRight.x -= deltaRight;
                            }
                        }
                    }

                    // Mode 2 always writes the working corners to the model, even when nothing
                    // changed.
                    model.setSelection(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
                } else if (touchMode == 3) {
                    changed = true;
                    // With a free ratio the corner follows the finger, clamped to the rectangle's
                    // right and bottom and kept at least 50 px from its left and top;
                    // clampSelection then enforces 50 px from the opposite corner. After a
                    // side-handle hit only x follows the finger and y is kept.
                    if (scale == 0) {
                        bottomRight.x = x;
                        bottomRight.y = handleTouched ? bottomRight.y : y;

                        if (x > selectionView.getRectDst().right)
                            bottomRight.x = selectionView.getRectDst().right;

                        if (bottomRight.x < selectionView.getRectDst().left + 50)
                            bottomRight.x = selectionView.getRectDst().left + 50;

                        if (bottomRight.y > selectionView.getRectDst().bottom)
                            bottomRight.y = selectionView.getRectDst().bottom;

                        if (bottomRight.y < selectionView.getRectDst().top + 50)
                            bottomRight.y = selectionView.getRectDst().top + 50;
                    } else {
                        // Locked ratio: in landscape the finger's y sets the height and the width
                        // is derived as height / scale; in portrait x sets the width and the
                        // height is derived. For example, portrait with scale 1.5, left 100, top
                        // 50 and finger x 400 gives a width of 300 and a bottom of 250.
                        if (landscape) {
                            bottomRight.y = y;
                            bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) / scale;
                        } else {
                            bottomRight.x = x;
                            bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
                        }

                        // Each limit branch returns immediately, so clampSelection, the model
                        // write and the lastX/lastY update are skipped for this event.
                        if (bottomRight.x > selectionView.getRectDst().right) {
                            bottomRight.x = selectionView.getRectDst().right;
                            bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
                            return true;
                        } else if (bottomRight.x < selectionView.getRectDst().left + 50) {
                            bottomRight.x = selectionView.getRectDst().left + 50;
                            bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
                            return true;
                        } else if (bottomRight.y > selectionView.getRectDst().bottom) {
                            bottomRight.y = selectionView.getRectDst().bottom;
                            bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) * scale;
                            return true;
                        } else if (bottomRight.y < selectionView.getRectDst().top + 50) {
                            bottomRight.y = selectionView.getRectDst().top + 50;
                            bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) * scale;
                            return true;
                        }
                    }
                    clampSelection();
                } else if (touchMode == 4) {
                    changed = true;
                    if (scale == 0) {
                        topLeft.x = x;
                        if (x < selectionView.getRectDst().left)
                            topLeft.x = selectionView.getRectDst().left;

                        if (topLeft.x > selectionView.getRectDst().right - 50)
                            topLeft.x = selectionView.getRectDst().right - 50;

                        topLeft.y = handleTouched ? topLeft.y : y;
                        if (topLeft.y < selectionView.getRectDst().top)
                            topLeft.y = selectionView.getRectDst().top;

                        if (topLeft.y > selectionView.getRectDst().bottom - 50)
                            topLeft.y = selectionView.getRectDst().bottom - 50;
                    } else {
                        // Locked: landscape derives the left edge from the height and portrait
                        // derives the top from the width, both measured back from the fixed
                        // bottom-right.
                        if (landscape) {
                            topLeft.y = y;
                            topLeft.x = bottomRight.x - (bottomRight.y - topLeft.y) / scale;
                        } else {
                            topLeft.x = x;
                            topLeft.y = bottomRight.y - (bottomRight.x - topLeft.x) / scale;
                        }

                        if (topLeft.x < selectionView.getRectDst().left) {
                            topLeft.x = selectionView.getRectDst().left;
                            topLeft.y = bottomRight.y - (bottomRight.x - topLeft.x) * scale;
                            return true;
                        } else if (topLeft.x > selectionView.getRectDst().right - 50) {
                            topLeft.x = selectionView.getRectDst().right - 50;
                            topLeft.y = bottomRight.y - (bottomRight.x - topLeft.x) * scale;
                            return true;
                        } else if (topLeft.y < selectionView.getRectDst().top) {
                            topLeft.y = selectionView.getRectDst().top;
                            topLeft.x = bottomRight.x - (bottomRight.y - topLeft.y) / scale;
                            return true;
                        } else if (topLeft.y > selectionView.getRectDst().bottom - 50) {
                            topLeft.y = selectionView.getRectDst().bottom - 50;
                            topLeft.x = bottomRight.x - (bottomRight.y - topLeft.y) / scale;
                            return true;
                        }
                    }
                    clampSelection();
                }  else if (touchMode == 5) {
                    changed = true;
                    if (scale == 0) {
                        topLeft.x = handleTouched ? topLeft.x : x;
                        if (topLeft.x < selectionView.getRectDst().left)
                            topLeft.x = selectionView.getRectDst().left;

                        if (topLeft.x > selectionView.getRectDst().right - 50)
                            topLeft.x = selectionView.getRectDst().right - 50;

                        bottomRight.y = y;
                        if (y > selectionView.getRectDst().bottom)
                            bottomRight.y = selectionView.getRectDst().bottom;

                        if (bottomRight.y < selectionView.getRectDst().top + 50)
                            bottomRight.y = selectionView.getRectDst().top + 50;
                    } else {
                        // Landscape sets the bottom from y and derives the left edge; portrait
                        // sets the left edge from x and derives the bottom.
                        if (landscape) {
                            bottomRight.y = y;
                            topLeft.x = bottomRight.x - (bottomRight.y - topLeft.y) / scale;
                        } else {
                            topLeft.x = x;
                            bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
                        }

                        if (topLeft.x < selectionView.getRectDst().left) {
                            topLeft.x = selectionView.getRectDst().left;
                            bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
                            return true;
                        } else if (topLeft.x > selectionView.getRectDst().right - 50) {
                            topLeft.x = selectionView.getRectDst().right - 50;
                            bottomRight.y = topLeft.y + (bottomRight.x - topLeft.x) / scale;
                            return true;
                        } else if (bottomRight.y > selectionView.getRectDst().bottom) {
                            bottomRight.y = selectionView.getRectDst().bottom;
                            topLeft.x = bottomRight.x - (bottomRight.y - topLeft.y) / scale;
                            return true;
                        } else if (bottomRight.y < selectionView.getRectDst().top + 50) {
                            bottomRight.y = selectionView.getRectDst().top + 50;
                            topLeft.x = bottomRight.x - (bottomRight.y - topLeft.y) / scale;
                            return true;
                        }
                    }
                    clampSelection();
                } else if (touchMode == 6) {
                    changed = true;
                    if (scale == 0) {
                        bottomRight.x = handleTouched ? bottomRight.x : x;

                        if (bottomRight.x > selectionView.getRectDst().right)
                            bottomRight.x = selectionView.getRectDst().right;

                        if (bottomRight.x < selectionView.getRectDst().left + 50)
                            bottomRight.x = selectionView.getRectDst().left + 50;

                        topLeft.y = y;
                        if (y < selectionView.getRectDst().top)
                            topLeft.y = selectionView.getRectDst().top;

                        if (topLeft.y > selectionView.getRectDst().bottom - 50)
                            topLeft.y = selectionView.getRectDst().bottom - 50;
                    } else {
                        // Landscape sets the top from y and derives the right edge; portrait sets
                        // the right edge from x and derives the top.
                        if (landscape) {
                            topLeft.y = y;
                            bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) / scale;
                        } else {
                            bottomRight.x = x;
                            topLeft.y = bottomRight.y - (bottomRight.x - topLeft.x) / scale;
                        }

                        if (bottomRight.x > selectionView.getRectDst().right) {
                            bottomRight.x = selectionView.getRectDst().right;
                            topLeft.y = bottomRight.y - (bottomRight.x - topLeft.x) / scale;
                            return true;
                        } else if (bottomRight.x < selectionView.getRectDst().left + 50) {
                            bottomRight.x = selectionView.getRectDst().left + 50;
                            topLeft.y = bottomRight.y - (bottomRight.x - topLeft.x) / scale;
                            return true;
                        } else if (topLeft.y < selectionView.getRectDst().top) {
                            topLeft.y = selectionView.getRectDst().top;
                            bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) / scale;
                            return true;
                        } else if (topLeft.y > selectionView.getRectDst().bottom - 50) {
                            topLeft.y = selectionView.getRectDst().bottom - 50;
                            bottomRight.x = topLeft.x + (bottomRight.y - topLeft.y) / scale;
                            return true;
                        }
                    }
                    clampSelection();
                }
                // Reached by every move except the early returns above.
                lastX = x;
                lastY = y;
                break;
            }

            // A second finger starts a pinch only if the first finger is still inside the
            // selection and the gesture began inside it. This records both positions, which finger
            // is left and above, their distance and the starting corners. For example, fingers at
            // (100, 100) and (400, 500) give an initialDistance of 500, with the first pointer
            // left and above.
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                if ((x > topLeft.x && x < bottomRight.x && y > topLeft.y && y < bottomRight.y)
                        && pressedInside && event.getPointerCount() > 1) {
                    touchMode = 2;
                    multiTouch = true;
                    secondPointerX = event.getX(1);
                    secondPointerY = event.getY(1);

                    touchStartX = event.getX();
                    touchStartY = event.getY();

                    firstPointerLeft = Float.compare(touchStartX, secondPointerX) < 0;
                    firstPointerAbove = Float.compare(touchStartY, secondPointerY) < 0;
                    initialDistance = Math.sqrt(Math.pow(secondPointerX - touchStartX, 2) + Math.pow(secondPointerY - touchStartY, 2));

                    startTopLeft = new PointF();
                    startTopLeft.set(topLeft);

                    startBottomRight = new PointF();
                    startBottomRight.set(bottomRight);

                    startDiagonal = new PointF(bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
                }
            }
        }
        return false;
    }

    /**
     * Every touch event, zoom step and ratio change sets the flag to true again.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Fractions of the bounds used by centerView; -1 on either axis turns the re-centring off.
     */
    public void setFocusRatio(float x, float y) {
        this.focusX = x;
        this.focusY = y;

    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    /**
     * Its result is what gestureDetector.onTouchEvent returns for a down, and onTouch ignores that
     * value.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    /**
     * Drops the ratio lock. With resetPoints, the selection becomes the whole display rectangle
     * and the stored ratio width is cleared; without it, the corners and the model stay as they
     * are.
     */
    public void resetScale(boolean resetPoints) {
        changed = true;
        scale = 0;
        if (resetPoints) {
            RectF selectionDisplayRect = selectionView.getRectDst();

            topLeft.x = selectionDisplayRect.left;
            topLeft.y = selectionDisplayRect.top;
            bottomRight.x = selectionDisplayRect.right;
            bottomRight.y = selectionDisplayRect.bottom;

            model.getState().setRatioWidth(0f);
            model.setSelection(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        }
    }

    /**
     * Unlocks the ratio and clears the stored ratio width, leaving the selection where it is.
     */
    public void reset() {
        resetScale(false);
        model.getState().setRatioWidth(0f);
    }

    /**
     * Sets only the counter, without a range check; zoomIn and zoomOut step and bound it, and the
     * model's zoom follows at their next applyZoom.
     */
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
    
    /**
     * Locks the selection to width:height and stores the ratio in the model. It then restarts the
     * selection from the full bounds, fits the far corner to the ratio, enforces the minimum size
     * and re-centres on the focus. Both values zero means the bounds' own shape is used. For
     * example, portrait 4:3 gives a scale of 4/3, about 1.33, times aspectCorrection; landscape
     * 4:3 gives 3/4 = 0.75.
     */
    public void applyScaleRatio(float width, float height) {
        changed = true;

        model.getState().setRatioWidth(width);
        model.getState().setRatioHeight(height);

        readOriginalPoints();

        if (width == 0 && height == 0) {
            if (landscape) {
                scale = (bottomRight.y - topLeft.y) / (bottomRight.x - topLeft.x);
            } else {
                scale = (bottomRight.x - topLeft.x) / (bottomRight.y - topLeft.y);
            }
        } else {
            if (landscape) {
                scale = height / width;
            } else {
                scale = width / height;
            }

            // The selection view's aspectCorrection applies only to explicit ratios, not to the
            // bounds' own shape.
            scale *= selectionView.aspectCorrection;
        }


        // The order matters: the far corner is set from the ratio before clampSelection enforces
        // the 50 px minimum and records the size, and refresh runs last to move the result toward
        // the focus point.
        clampEndPoint();
        clampSelection();

        refresh();
    }

    /**
     * Sets the lock directly without touching the model's stored ratio or the selection; 0
     * unlocks.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Also tells the view whether to show the side-scale option; onTouch tests handle hits only
     * while this is on.
     */
    public void setSideScaleEnabled(boolean sideScaleEnabled) {
        this.sideScaleEnabled = sideScaleEnabled;
        selectionView.setShowSideScaleOption(sideScaleEnabled);
    }
}
