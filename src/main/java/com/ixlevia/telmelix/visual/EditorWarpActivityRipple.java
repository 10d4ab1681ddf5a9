/*
 * Ripple editor (operation type 113, warp type 1). It keeps wave type, two wave lengths and two
 * amplitudes in fields. Four sliders set these fields, and the wave-type buttons call
 * changeWaveType. After each change hasWaveChanges compares the fields with warpCookie and, on a
 * difference, schedulePreview copies them into the cookie and renders. The same five values are
 * saved to and restored from the instance Bundle under matching keys.
 */
package com.ixlevia.telmelix.visual;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.cookie.WarpCookie;
import com.ixlevia.telmelix.utils.TapToReviewHelp;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.GridPainter;

public class EditorWarpActivityRipple extends EditorWarpActivity {

    /**
     * 0 sinc, 1 sin, 2 cos, 3 tan, as mapped in changeWaveType and waveTypeViewId.
     */
    private int waveType;
    private float waveLengthX;
    private float waveLengthY;
    private int waveAmplitudeX;
    private int waveAmplitudeY;

    /**
     * The button currently marked selected; null until the first changeWaveType call.
     */
    private View selectedWaveView;

    private CustomScrollBar waveLengthXBar;
    private CustomScrollBar waveLengthYBar;
    private CustomScrollBar waveAmplitudeXBar;
    private CustomScrollBar waveAmplitudeYBar;

    /**
     * Any value other than 0, 1 or 2 maps to the tan button.
     */
    private int waveTypeViewId() {
        if (waveType == 0) {
            return R.id.wave_type_sinc;
        }
        if (waveType == 1) {
            return R.id.wave_type_sin;
        }
        if (waveType == 2) {
            return R.id.wave_type_cos;
        }
        return R.id.wave_type_tan;
    }

    /**
     * Registers this activity for progress events and then sets the starting value, so later drags
     * reach onProgressChanged.
     */
    private void initScrollBar(CustomScrollBar scrollBar, int value) {
        scrollBar.setDrawProgress(false);
        scrollBar.setOnProgressChangeListener(this);
        scrollBar.setCustomScrollBarListener(this);
        scrollBar.setFirstDraw(false);
        scrollBar.setValue(value);
        scrollBar.invalidate();
    }

    private void onEditorLayoutChange(View v, int left, int top, int right, int bottom,
                                      int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Lets the photo view react when the layout resizes it.
        photoView.checkSizeChange();
    }

    private void updateCookieFromFields() {
        // Ripple is warp type 1, while the whirl/grow/shrink editor uses 0, 2 and 3.
        warpCookie.setWarpType(1);
        warpCookie.setWaveType(waveType);
        warpCookie.setWaveLengthX(waveLengthX);
        warpCookie.setWaveLengthY(waveLengthY);
        warpCookie.setWaveAmplitudeX(waveAmplitudeX);
        warpCookie.setWaveAmplitudeY(waveAmplitudeY);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.layout_warp_activity_ripple);
        setOperationTitle(R.string.ripple);

        ImageButton okBtn = (ImageButton) findViewById(R.id.ok);
        okBtn.setOnClickListener(this);

        photoView = (EditorBasePhotoView) findViewById(R.id.photo_view);
        photoView.addOnLayoutChangeListener(this::onEditorLayoutChange);

        operationType = 113;

        waveLengthXBar = (CustomScrollBar) findViewById(R.id.ripple_wave_length_x);
        waveLengthYBar = (CustomScrollBar) findViewById(R.id.ripple_wave_length_y);
        waveAmplitudeXBar = (CustomScrollBar) findViewById(R.id.ripple_wave_amplitude_x);
        waveAmplitudeYBar = (CustomScrollBar) findViewById(R.id.ripple_wave_amplitude_y);

        AppCore.getBillingHelper().setTooltip(okBtn, R.id.ok);

        AppCore.getBillingHelper().setTooltip(findViewById(R.id.wave_type_sinc), R.id.wave_type_sinc);
        AppCore.getBillingHelper().setTooltip(findViewById(R.id.wave_type_sin), R.id.wave_type_sin);
        AppCore.getBillingHelper().setTooltip(findViewById(R.id.wave_type_cos), R.id.wave_type_cos);
        AppCore.getBillingHelper().setTooltip(findViewById(R.id.wave_type_tan), R.id.wave_type_tan);

        TapToReviewHelp.showTapToReviewHelp(this);
    }

    @Override
    protected void initDefaults() {
        // Needs the source bitmap for the preview size. If called before the posted load task
        // runs, it returns and leaves needsDefaults set so a later scale change tries again.
        if (sourceBitmap == null)
            return;
        needsDefaults = false;

        waveType = 0;
        waveLengthX = 29;
        waveLengthY = 25;
        waveAmplitudeX = 19;
        waveAmplitudeY = 13;

        warpCookie.setWaveType(waveType);
        warpCookie.setWaveLengthX(waveLengthX);
        warpCookie.setWaveLengthY(waveLengthY);
        warpCookie.setWaveAmplitudeX(waveAmplitudeX);
        warpCookie.setWaveAmplitudeY(waveAmplitudeY);
        // The preview size is the source bitmap's size, taken from the same image the preview is
        // drawn on.
        warpCookie.setPreviewWidth(sourceBitmap.getWidth());
        warpCookie.setPreviewHeight(sourceBitmap.getHeight());
    }

    @Override
    protected void loadCookieParams() {
        waveType = warpCookie.getWaveType();
        waveLengthX = warpCookie.getWaveLengthX();
        waveLengthY = warpCookie.getWaveLengthY();
        waveAmplitudeX = warpCookie.getWaveAmplitudeX();
        waveAmplitudeY = warpCookie.getWaveAmplitudeY();
    }

    @Override
    protected void restoreState(Bundle savedState) {
        waveType = savedState.getInt("WAVE_TYPE");
        waveLengthX = savedState.getFloat("WAVE_LENGTH_X");
        waveLengthY = savedState.getFloat("WAVE_LENGTH_Y");
        waveAmplitudeX = savedState.getInt("WAVE_AMPLITUDE_X");
        waveAmplitudeY = savedState.getInt("WAVE_AMPLITUDE_Y");

        // A fresh cookie is built from the saved fields, so the stored operation is not read again
        // after recreation.
        warpCookie = new WarpCookie();
        warpCookie.setWaveType(waveType);
        warpCookie.setWaveLengthX(waveLengthX);
        warpCookie.setWaveLengthY(waveLengthY);
        warpCookie.setWaveAmplitudeX(waveAmplitudeX);
        warpCookie.setWaveAmplitudeY(waveAmplitudeY);
    }

    protected boolean hasWaveChanges() {
        // All four values at 0 means no ripple, so no preview is requested.
        if (waveLengthX == 0 && waveLengthY == 0 && waveAmplitudeX == 0 && waveAmplitudeY == 0)
            return false;
        // The cookie is written only in updateCookieFromFields, so any field differing from it
        // means a change has not been rendered yet.
        return waveType != warpCookie.getWaveType() ||
                waveLengthX != warpCookie.getWaveLengthX() ||
                waveLengthY != warpCookie.getWaveLengthY() ||
                waveAmplitudeX != warpCookie.getWaveAmplitudeX() ||
                waveAmplitudeY != warpCookie.getWaveAmplitudeY();
    }

    public void changeWaveType(View view) {
        int viewId = view.getId();
        if (selectedWaveView != null) {
            // Tapping the already selected type changes nothing and skips the preview.
            if (selectedWaveView.getId() == viewId) {
                return;
            }
            selectedWaveView.setSelected(false);
        }
        selectedWaveView = findViewById(viewId);
        selectedWaveView.setSelected(true);

        if (viewId == R.id.wave_type_sinc) {
            waveType = 0;
        } else if (viewId == R.id.wave_type_sin) {
            waveType = 1;
        } else if (viewId == R.id.wave_type_cos) {
            waveType = 2;
        } else if (viewId == R.id.wave_type_tan) {
            waveType = 3;
        }

        // On the first call from updateControls this can start the preview, since startPreview
        // also schedules one.
        if (hasWaveChanges()) {
            schedulePreview();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes to the views first, and the grid overlay is toggled afterwards.
        boolean result = super.dispatchTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The grid shows while a finger is down and hides when it is lifted.
                GridPainter.showGrid();
                break;
            }

            case MotionEvent.ACTION_UP: {
                GridPainter.hideGrid();
                break;
            }
        }

        return result;
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        // Bars hold value − 50, so bar progress −21 gives 29 and bar progress 0 gives 50.
        int value = scrollBar.getProgress() + 50;

        if (scrollBar.getId() == R.id.ripple_wave_length_x) {
            waveLengthX = value;
        } else if (scrollBar.getId() == R.id.ripple_wave_length_y) {
            waveLengthY = value;
        } else if (scrollBar.getId() == R.id.ripple_wave_amplitude_x) {
            waveAmplitudeX = value;
        } else if (scrollBar.getId() == R.id.ripple_wave_amplitude_y) {
            waveAmplitudeY = value;
        }

        // With every value at 0 the cookie is still updated, but the original pixels are copied
        // back instead of rendering.
        if (waveLengthX == 0 && waveLengthY == 0 && waveAmplitudeX == 0 && waveAmplitudeY == 0) {
            updateCookie();
            resetPhoto();
        } else {
            if (hasWaveChanges()) {
                schedulePreview();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read in restoreState.
        outState.putInt("WAVE_TYPE", waveType);
        outState.putFloat("WAVE_LENGTH_X", waveLengthX);
        outState.putFloat("WAVE_LENGTH_Y", waveLengthY);
        outState.putInt("WAVE_AMPLITUDE_X", waveAmplitudeX);
        outState.putInt("WAVE_AMPLITUDE_Y", waveAmplitudeY);
    }

    @Override
    protected void startPreview() {
        schedulePreview();
    }


    @Override
    protected void updateCookie() {
        updateCookieFromFields();
    }

    @Override
    protected void updateControls() {
        // The inverse of onProgressChanged's +50: the default 29 puts the bar at −21.
        initScrollBar(waveLengthXBar, (int) waveLengthX - 50);
        initScrollBar(waveLengthYBar, (int) waveLengthY - 50);
        initScrollBar(waveAmplitudeXBar, waveAmplitudeX - 50);
        initScrollBar(waveAmplitudeYBar, waveAmplitudeY - 50);

        int id = waveTypeViewId();
        View t = findViewById(id);
        // Selects the button for the current wave type, which also sets waveType again and may
        // schedule a preview.
        changeWaveType(t);
    }
}
