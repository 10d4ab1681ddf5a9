/*
 * Runs a curves editor screen in which a CurvesComponent edits per-channel curves. Each edit
 * arrives through onCurvesChanged, which refreshes the undo, redo, delete and channel controls and
 * schedules a preview with the component's float cookie on a PreviewScheduler. Computed pixels
 * come back through onPixelsComputed, which writes them into the photo view's working bitmap and
 * the histogram. The image, plus the curve state from an existing operation or the saved bundle,
 * is loaded in a post() callback. Apply runs applyAndSave on a one-off background thread, which
 * records an operation of type 32 in AppCore and finishes with RESULT_OK.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CurvesComponent;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.HistogramView;

import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import processing.PreviewScheduler;

public class EditorCurvesActivity extends EditorBaseActivity implements CurvesComponent.CurvesListener {
    /**
     * Created on the first applyPreview call and released in onDestroy; stays null if no preview
     * was ever requested.
     */
    private PreviewScheduler<float[]> previewScheduler;

    private CurvesComponent curvesComponent;
    private HistogramView histogramView;

    private View rgbButton;
    private View redButton;
    private View greenButton;
    private View blueButton;

    /**
     * The one channel button currently marked selected; null until onCreate selects one, and
     * updateChannelSelection does nothing while it is null.
     */
    private View selectedChannelView;
    private View deleteButton;

    // Channels: 1 = RGB, 2 = red, 3 = green, 4 = blue
    private void updateChannelSelection() {
        if (selectedChannelView == null) {
            return;
        }

        // Keeps the buttons and histogram in step when the component's active channel differs from
        // the marked button, for example after undo. The id check skips reselecting a button that
        // is already marked. With channel 3 active and the red button marked, green gets selected
        // and the histogram switches to 3. Values outside 1 to 4 change nothing.
        final int activeChannel = curvesComponent.getActiveChannel();
        switch (activeChannel) {
            case 1:
                if (selectedChannelView.getId() != R.id.change_color_rgb) {
                    selectChannelView(rgbButton);
                    histogramView.setChannel(1);
                }
                break;
            case 2:
                if (selectedChannelView.getId() != R.id.change_color_red) {
                    selectChannelView(redButton);
                    histogramView.setChannel(2);
                }
                break;
            case 3:
                if (selectedChannelView.getId() != R.id.change_color_green) {
                    selectChannelView(greenButton);
                    histogramView.setChannel(3);
                }
                break;
            case 4:
                if (selectedChannelView.getId() != R.id.change_color_blue) {
                    selectChannelView(blueButton);
                    histogramView.setChannel(4);
                }
                break;
        }
    }

    private void updateChartButton() {
        final ImageView view = findViewById(R.id.bottom_bar_chart_button);
        if (view != null) {
            view.setSelected(histogramView.isChartShown());
        }
    }

    private void updateDeleteButton() {
        boolean visible = curvesComponent.canDeletePoint();
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupBottomBar() {
        bottomBar.removeAllViews();
        bottomBar.addUndoButton();
        bottomBar.addRedoButton();
        bottomBar.addShiftImagesButton();
        bottomBar.addButton(R.id.bottom_bar_chart_button, R.drawable.barchart_grey);
        bottomBar.addDeleteButton();
        // Captured here because updateDeleteButton, called just below and on every curve change,
        // dereferences deleteButton without a null check.
        deleteButton = bottomBar.findViewById(R.id.bottom_bar_delete_button);
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
        updateChartButton();
        updateDeleteButton();
        updateUndoButton();
        updateRedoButton();
    }

    private void applyAndSave(EditableImage session) {
        // Type 32 is the same type loadOperation accepts and onCreate names; the cookie holds the
        // whole curve state.
        final Operation operation = new Operation(32, curvesComponent.getCookie());
        final Bitmap originalBitmap = photoView.getImageBitmap();
        // A position of -1 means no existing operation was loaded, so the new one is appended
        // rather than replacing an entry.
        if (operationPosition == -1) {
            AppCore.getInstance().addOperation(operation, originalBitmap);
        } else {
            AppCore.getInstance().replaceOperation(operationPosition, operation, originalBitmap);
        }
        // The photo view's current bitmap becomes both the stored operation image and the session
        // bitmap.
        session.setBitmap(originalBitmap, null);
        photoView.setModified(false);
        progressDialog.dismiss();
        onOperationApplied(operation.getName());
        setResult(RESULT_OK);
        finish();
    }

    private void loadOperation(int position) {
        if (position == -1) {
            // New edits start on channel 1 (RGB) with no cookie and edit mode off. If the stored
            // operation is missing or not type 32, init is not called here and operationPosition
            // keeps its value.
            curvesComponent.init(1, null, false);
        } else {
            final Operation operation = AppCore.getInstance().getOperation(position);
            if (operation != null && operation.getType() == 32) {
                this.operationPosition = position;
                final float[] cookie = (float[]) operation.getCookie();
                curvesComponent.init(1, cookie, true);
            }
        }
    }

    /**
     * Clears the curves, restores the photo view's bitmap and rebuilds the histogram from it, then
     * refreshes the buttons that depend on curve history.
     */
    private void resetCurves() {
        curvesComponent.reset();
        photoView.setModified(false);
        photoView.resetBitmap();
        photoView.invalidate();
        final Bitmap bitmap = photoView.getSafeBitmap();
        if (bitmap != null) {
            histogramView.setBitmap(bitmap);
        }
        updateDeleteButton();
        updateUndoButton();
        updateRedoButton();
    }

    /**
     * Deselects the previous button first, so at most one channel button is marked selected at a
     * time.
     */
    private void selectChannelView(View view) {
        if (selectedChannelView != null) {
            selectedChannelView.setSelected(false);
        }
        selectedChannelView = view;
        selectedChannelView.setSelected(true);
    }

    public void updateRedoButton() {
        final ImageView view = findViewById(R.id.bottom_bar_redo);
        if (view != null) {
            view.setEnabled(curvesComponent.canRedo());
        }
    }

    public void updateUndoButton() {
        final ImageView view = findViewById(R.id.bottom_bar_undo);
        if (view != null) {
            view.setEnabled(curvesComponent.canUndo());
        }
    }

    @Override
    public void onPixelsComputed(int[] result, int w, int h) {
        if (!isFinishing()) {
            try {
                if (result != null) {
                    final Bitmap bitmap = photoView.getSafeBitmap();
                    if (bitmap != null) {
                        bitmap.setPixels(result, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    }
                    histogramView.setPixels(result);
                }
                photoView.setModified(curvesComponent.canUndo());
                photoView.postInvalidate();

            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onClick(View v) {
        // Channel buttons switch the histogram and the component together and refresh delete
        // visibility for the new channel; undo, redo and delete act only on the component.
        switch (v.getId()) {
            case R.id.bottom_bar_apply_button:
                // Saves only when the preview changed the image; otherwise the screen closes
                // without recording an operation.
                if (photoView.isModified()) {
                    applyChanges();
                } else finish();
                break;
            case R.id.change_color_rgb:
                selectChannelView(v);
                histogramView.setChannel(1);
                curvesComponent.setChannel(1);
                updateDeleteButton();
                break;
            case R.id.change_color_red:
                selectChannelView(v);
                histogramView.setChannel(2);
                curvesComponent.setChannel(2);
                updateDeleteButton();
                break;
            case R.id.change_color_green:
                selectChannelView(v);
                histogramView.setChannel(3);
                curvesComponent.setChannel(3);
                updateDeleteButton();
                break;
            case R.id.change_color_blue:
                selectChannelView(v);
                histogramView.setChannel(4);
                curvesComponent.setChannel(4);
                updateDeleteButton();
                break;
            case R.id.shift_images:
                resetCurves();
                break;
            case R.id.bottom_bar_undo:
                curvesComponent.undo();
                break;
            case R.id.bottom_bar_redo:
                curvesComponent.redo();
                break;
            case R.id.bottom_bar_delete_button:
                curvesComponent.deletePoint();
                break;
            case R.id.bottom_bar_chart_button:
                histogramView.toggleChart();
                updateChartButton();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_curves_activity);
        setToolbarTitle(R.string.curves);

        rgbButton = findViewById(R.id.change_color_rgb);
        redButton = findViewById(R.id.change_color_red);
        greenButton = findViewById(R.id.change_color_green);
        blueButton = findViewById(R.id.change_color_blue);
        bottomBar = findViewById(R.id.configuration_component_layout);
        curvesComponent = findViewById(R.id.curvesComponent);
        histogramView = findViewById(R.id.histogramView);
        photoView = findViewById(R.id.mainImage);
        // The photo view here only displays; touches are disabled.
        photoView.setTouchEnabled(false);
        // Runs on the UI thread after onCreate returns, so the bottom bar and channel button
        // selection below are set up before the image and curve state load.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapLoader.prepare(PSApplication.getSession().getBitmap());
                photoView.setBitmap(bitmap);
                histogramView.setBitmap(bitmap);

                if (savedInstanceState == null) {
                    final int position = getIntent().getIntExtra("OPERATION_POSITION", -1);
                    loadOperation(position);
                } else {
                    // Restores the channel, cookie and both histories written in
                    // onSaveInstanceState, copying each history into a new Vector; editMode comes
                    // from the base activity.
                    int channel = savedInstanceState.getInt("CURVES_CHANNEL");
                    float[] cookie = savedInstanceState.getFloatArray("CURVES_COOKIE");
                    curvesComponent.setUndoHistory(new Vector<>((Collection) savedInstanceState.getSerializable("CURVES_UNDO_HISTORY")));
                    curvesComponent.setRedoHistory(new Vector<>((Collection) savedInstanceState.getSerializable("CURVES_REDO_HISTORY")));
                    curvesComponent.init(channel, cookie, editMode);
                }
            }
        });

        setupBottomBar();

        // Only the button highlight is set here; the component receives its channel in the posted
        // runnable above.
        if (savedInstanceState == null) {
            onOperationStarted(Operation.getNameByType(32));
            selectChannelView(rgbButton);
        } else {
            int channel = savedInstanceState.getInt("CURVES_CHANNEL");
            switch (channel) {
                case 1:
                    selectChannelView(rgbButton);
                    break;
                case 2:
                    selectChannelView(redButton);
                    break;
                case 3:
                    selectChannelView(greenButton);
                    break;
                case 4:
                    selectChannelView(blueButton);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewScheduler != null) {
            previewScheduler.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys are the ones read back in onCreate when the activity is recreated.
        outState.putInt("CURVES_CHANNEL", curvesComponent.getActiveChannel());
        outState.putFloatArray("CURVES_COOKIE", curvesComponent.getCookie());
        outState.putSerializable("CURVES_UNDO_HISTORY", curvesComponent.getUndoHistory());
        outState.putSerializable("CURVES_REDO_HISTORY", curvesComponent.getRedoHistory());
    }

    @Override
    protected void applyPreview(int action) {
        if (previewScheduler == null) {
            // The scheduler sends its results to onPixelsComputed; the action argument is not
            // used, and each call schedules the current cookie.
            previewScheduler = new PreviewScheduler<>(this::onPixelsComputed, -18);
        }

        previewScheduler.schedule(curvesComponent.getCookie());
    }

    @Override
    public void onCurvesChanged() {
        updateUndoButton();
        updateRedoButton();
        updateDeleteButton();
        updateChannelSelection();
        applyPreview(-1);
    }

    @Override
    protected void applyChanges() {
        final EditableImage session = PSApplication.getSession();
        // With no session bitmap there is nothing to save, so the screen closes directly.
        if (session.getBitmap() != null) {
            progressDialog.show();
            // A new single-thread executor is created per apply and shut down at once; its thread
            // ends after applyAndSave returns.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> applyAndSave(session));
            executor.shutdown();
        } else {
            finish();
        }
    }

    @Override
    public void onUndoStateChanged() {
        updateDeleteButton();
    }

    @Override
    public void onRedoStateChanged() {
        updateDeleteButton();
    }
}
