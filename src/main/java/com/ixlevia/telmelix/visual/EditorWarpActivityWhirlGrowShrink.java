/*
 * Whirl (operation type 112) and grow/shrink (114) editor driven by a circular selection on the
 * photo view and one slider. The selection reports its centre and its radius in view pixels, and
 * the radius is divided by the view's scale to get bitmap pixels. The slider gives a whirl angle,
 * or a strength whose sign chooses grow or shrink. A finger lift without an outside or
 * outside-area touch, or any non-zero slider change, previews when hasWarpChanges finds a
 * difference from warpCookie. updateCookie then writes warp type 0, 2 or 3.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.cookie.WarpCookie;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.telmelix.visual.components.SelectionView;

public class EditorWarpActivityWhirlGrowShrink extends EditorWarpActivity
        implements SelectionView.SelectionChangesListener, SelectionView.BoundsSetListener {

    private int radius;
    private float centerX;
    private float centerY;
    private int angle;
    private float parameter;

    /**
     * True selects grow (warp type 2) and false selects shrink (3).
     */
    private boolean isGrow;

    /**
     * View-to-bitmap scale from onScaleChanged; 0 until the first call.
     */
    private float scaleFactor;
    private SelectionView selectionView;

    /**
     * Set on a touch that starts outside the selection's inside area; it blocks the preview on
     * lift.
     */
    private boolean touchMoved;

    /**
     * Last raw slider value. 0 means no effect, and hasWarpChanges and onProgressChanged both test
     * for it.
     */
    private int sliderProgress;
    /**
     * Set when a down touch lands outside the selection while the view can edit; it blocks the
     * preview on lift.
     */
    private boolean undo;

    private int angleFromProgress(int progress) {
        // Maps the slider to −180..180 degrees: 0 gives 0, 50 gives 180, −50 gives −180.
        final int newProgress = progress + 50;
        return (int) (newProgress * 3.6f - 180.0f);
    }

    private int progressFromAngle() {
        // Inverse of angleFromProgress: angle 90 gives 270 / 3.6 − 50 = 25.
        return (int) ((angle + 180) / 3.6f - 50.0f);
    }

    private int strengthProgress() {
        // Parameter 1.5 gives 25 when growing and −25 when shrinking.
        return (int) (50 * (parameter - 1.0f) * (isGrow ? 1 : -1));
    }

    private float parameterFromProgress(int progress) {
        // Works from the sliderProgress field rather than the argument, so that field must be set
        // first. −25 gives shrink and 1 + 25 / 50 = 1.5.
        isGrow = sliderProgress >= 0;
        progress = (isGrow ? sliderProgress : Math.abs(sliderProgress));
        return 1.0f + progress / 50.0f;
    }

    private void applyGrowCookie() {
        warpCookie.setWarpType(2);
        warpCookie.setRadius(radius);
        warpCookie.setCenterX(centerX);
        warpCookie.setCenterY(centerY);
        warpCookie.setParameter(parameter);
    }

    private void updateSelectionRadius() {
        if (radius != 0 && scaleFactor != 0) {
            // Converts the bitmap-pixel radius to view pixels; it waits until both radius and
            // scale are non-zero.
            selectionView.setRadius((int) (radius * scaleFactor));
        }
    }

    private void applyShrinkCookie() {
        warpCookie.setWarpType(3);
        warpCookie.setRadius(radius);
        warpCookie.setCenterX(centerX);
        warpCookie.setCenterY(centerY);
        warpCookie.setParameter(parameter);
    }

    private void applyWhirlCookie() {
        warpCookie.setWarpType(0);
        warpCookie.setRadius(radius);
        warpCookie.setAngle(angle);
        warpCookie.setCenterX(centerX);
        warpCookie.setCenterY(centerY);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.layout_warp_activity_whirl_grow_shrink);

        Bundle extras = getIntent().getExtras();
        // Falls back to 112 (whirl) when the extra is absent. Any other value is titled
        // grow/shrink.
        operationType = extras.getInt("OPERATION_TYPE", 112);
        setOperationTitle(operationType == 112 ? R.string.whirl : R.string.grow_shrink);

        photoView = (EditorBasePhotoView) findViewById(R.id.photo_view);
        photoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                photoView.checkSizeChange();
            }
        });

        // The photo view is the selection view, so both fields refer to one object.
        selectionView = (SelectionView) photoView;
        selectionView.setSelectionType(2);
        selectionView.setSelectionChangesListener(this);
        selectionView.setBoundsSetListener(this);
        selectionView.setMoveCenterByCircle(true);
        selectionView.setRadiusMultiplier(3);
        selectionView.setSelectionTransparency(150);

        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
    }

    @Override
    protected void initDefaults() {
        if (sourceBitmap == null)
            return;
        needsDefaults = false;

        // The selection starts at 0.5 on both axes.
        centerX = centerY = 0.5f;
        angle = angleFromProgress(sliderProgress);
        parameter = parameterFromProgress(sliderProgress);

        // An 800×600 source gives 300 − 4 = 296.
        radius = (Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 2) - 4;
        warpCookie.setRadius(radius);
        warpCookie.setAngle(angle);
        warpCookie.setCenterX(centerX);
        warpCookie.setCenterY(centerY);
        warpCookie.setParameter(parameter);
        warpCookie.setPreviewWidth(sourceBitmap.getWidth());
        warpCookie.setPreviewHeight(sourceBitmap.getHeight());
    }

    @Override
    protected void loadCookieParams() {
        radius = warpCookie.getRadius();
        centerX = warpCookie.getCenterX();
        centerY = warpCookie.getCenterY();
        angle = warpCookie.getAngle();
        parameter = warpCookie.getParameter();
        // Any stored type other than 2 is read as shrink.
        isGrow = warpCookie.getWarpType() == 2;
    }

    @Override
    protected void restoreState(Bundle savedState) {
        radius = savedState.getInt("RADIUS");
        centerX = savedState.getFloat("CENTER_X");
        centerY = savedState.getFloat("CENTER_Y");
        angle = savedState.getInt("ANGLE");
        parameter = savedState.getFloat("PARAM");
        isGrow = savedState.getBoolean("IS_GROW");

        warpCookie = new WarpCookie();
        // The warp type is saved separately because isGrow alone does not record whether whirl was
        // chosen.
        warpCookie.setWarpType(savedState.getInt("WARP_TYPE"));
        warpCookie.setRadius(radius);
        warpCookie.setCenterX(centerX);
        warpCookie.setCenterY(centerY);
        warpCookie.setAngle(angle);
        warpCookie.setParameter(parameter);
    }

    protected boolean hasWarpChanges() {
        // A slider at 0 means no effect, so no preview.
        if (sliderProgress == 0)
            return false;
        boolean result = radius != warpCookie.getRadius() ||
                centerX != warpCookie.getCenterX() ||
                centerY != warpCookie.getCenterY();

        // Whirl also compares the angle, and grow/shrink also compares the strength and whether
        // the stored type matches the chosen direction. Other types compare only radius and
        // centre.
        if (operationType == 112) {
            result |= (angle != warpCookie.getAngle());
        } else if (operationType != 114) {
            return result;
        } else {
            result |= (parameter != warpCookie.getParameter());
            if (isGrow) {
                result |= (warpCookie.getWarpType() != 2);
            } else {
                result |= (warpCookie.getWarpType() != 3);
            }
        }

        return result;
    }

    @Override
    public void onBoundsSet() {
        // Places the selection once the view knows its bounds, then sizes it from the stored
        // radius.
        selectionView.setCenter(new PointF(centerX, centerY));
        updateSelectionRadius();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                GridPainter.showGrid();
                // A press outside the selection on an editable view is flagged, and that flag
                // stops the preview on lift.
                if (selectionView.isOutsideTouch() && photoView.canEdit()) {
                    undo = true;
                }
                if (!selectionView.isInsideAreaTouch())
                    touchMoved = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                GridPainter.hideGrid();
                // Only a touch that stayed on the selection moves it to the last touch and
                // previews. Both flags are cleared on every lift.
                if (!undo && !touchMoved) {
                    selectionView.resetToLastTouch();
                    if (hasWarpChanges()) {
                        schedulePreview();
                    }
                }
                undo = false;
                touchMoved = false;
                selectionView.setInsideAreaTouch(false);
                break;
            }
        }

        return result;
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        int progress = scrollBar.getProgress();
        sliderProgress = progress;

        if (operationType == 112) {
            angle = angleFromProgress(progress);
        } else if (operationType == 114) {
            parameter = parameterFromProgress(progress);
        }

        if (sliderProgress == 0) {
            // At 0 the cookie is still updated, but the original pixels are restored instead of
            // rendering.
            updateCookie();
            resetPhoto();
        } else {
            if (hasWarpChanges()) {
                schedulePreview();
            }
        }
    }

    @Override
    public void onScaleChanged(float scaleFactor) {
        // The base call may set defaults, including radius, before the selection is sized from it.
        super.onScaleChanged(scaleFactor);
        this.scaleFactor = scaleFactor;
        updateSelectionRadius();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("RADIUS", radius);
        outState.putFloat("CENTER_X", centerX);
        outState.putFloat("CENTER_Y", centerY);
        outState.putInt("ANGLE", angle);
        outState.putFloat("PARAM", parameter);
        outState.putBoolean("IS_GROW", isGrow);
        // Saved so restoreState can tell whirl, grow and shrink apart.
        outState.putInt("WARP_TYPE", warpCookie.getWarpType());
    }

    @Override
    protected void startPreview() {
        // A new operation shows no preview until the user moves the slider or the selection.
        if (operationPosition != -1)
            schedulePreview();
    }

    @Override
    protected void updateCookie() {
        if (operationType == 112) {
            applyWhirlCookie();
        } else if (operationType == 114) {
            if (isGrow) {
                applyGrowCookie();
            } else {
                applyShrinkCookie();
            }
        }
    }

    @Override
    public void onSelectionChanged(float radius, float centerX, float centerY) {
        // Divides by the scale to get bitmap pixels: 148 at scale 0.5 gives 296.
        this.radius = (int) (radius / scaleFactor);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected void updateControls() {
        if (operationType == 112) {
            sliderProgress = progressFromAngle();
            // The slider is built with 100 and the starting progress taken from the current angle
            // or strength.
            bottomBar.addScrollBar(operationType, 100, sliderProgress);
        } else if (operationType == 114) {
            sliderProgress = strengthProgress();
            bottomBar.addScrollBar(operationType, 100, sliderProgress);
        }

        bottomBar.addApplyButton();
    }
}
