/*
 * Runs a levels editor screen in which input and output views report changes through
 * onLevelsChanged. That callback copies their five values into levelValues and schedules a preview
 * whose pixels return through onPixelsComputed. When an existing operation of type 36 is being
 * edited, its cookie replaces the defaults before the views are seeded. After layout,
 * applyLevelsPreview loads the session bitmap and runs LevelsFilter once for that case. Apply
 * commits the preview and stores the values as the operation's cookie on a background thread.
 */
package com.ixlevia.telmelix.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.ImageAlgorithm;
import com.ixlevia.telmelix.algorithm.LevelsFilter;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.HistogramView;
import com.ixlevia.telmelix.visual.components.LevelsToolInputView;
import com.ixlevia.telmelix.visual.components.LevelsToolOutputView;
import com.ixlevia.telmelix.visual.components.LevelsToolView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import processing.PreviewScheduler;
import processing.ProgressCallback;

public class EditorLevelsActivity extends EditorBaseActivity implements LevelsToolView.LevelsListener {
    private LevelsToolInputView inputView;
    private LevelsToolOutputView outputView;
    private BottomBar levelsBottomBar;
    private ImageAlgorithm levelsFilter;
    // input low, gamma, input high, output low, output high
    private float[] levelValues;
    /**
     * Set to this in onCreate and cast to ProgressCallback when the filter is built.
     */
    private Context context;
    private EditableImage session;
    private HistogramView histogramView;
    private PreviewScheduler<float[]> previewScheduler;

    public EditorLevelsActivity() {
        new Handler();
        session = PSApplication.getSession();
        // Defaults are an identity mapping: input range 0 to 255, gamma 1, output range 0 to 255.
        levelValues = new float[]{0f, 1f, 255f, 0f, 255f};
    }

    private void updateChartButton() {
        final ImageView view = findViewById(R.id.bottom_bar_chart_button);
        if (view != null) {
            view.setSelected(histogramView.isChartShown());
        }
    }

    private void setupBottomBar() {
        levelsBottomBar.removeAllViews();
        levelsBottomBar.addResetButton(R.id.reset);
        levelsBottomBar.addButton(R.id.bottom_bar_chart_button, R.drawable.barchart_grey);
        levelsBottomBar.addEmptyLayout();
        levelsBottomBar.addApplyButton();
        updateChartButton();
    }

    private void readLevelValues() {
        // Fills the array in the order given by the field comment above, which is also the order
        // stored in the cookie.
        levelValues[0] = inputView.getInputLow();
        levelValues[1] = inputView.getGamma();
        levelValues[2] = inputView.getInputHigh();

        levelValues[3] = outputView.getOutputLow();
        levelValues[4] = outputView.getOutputHigh();
    }

    private void applyLevelsPreview() {
        final Bitmap bitmap = BitmapLoader.prepare(PSApplication.getSession().getBitmap());
        photoView.setBitmap(bitmap);
        histogramView.setBitmap(bitmap);

        // A new edit shows the unfiltered image; only an edited operation is processed once with
        // its stored values.
        if (operationPosition != -1) {
            // the activity itself receives the filter's progress
            levelsFilter = new LevelsFilter(session.getPixels(), (ProgressCallback) context,
                    session.getBitmap().getWidth(), session.getBitmap().getHeight(), -19, levelValues);
            levelsFilter.process();
        }

    }

    private void applyAndSave() {
        // The preview is committed before the bitmap is read, so the stored bitmap carries the
        // levels result.
        photoView.commitPreview();
        EditableImage session = PSApplication.getSession();
        final Bitmap bitmap = photoView.getImageBitmap();
        readLevelValues();

        // The cookie is set separately from the constructor; type 36 matches what loadOperation
        // accepts.
        final Operation operation = new Operation(36, 36);
        operation.setCookie(levelValues);
        if (operationPosition == -1) {
            AppCore.getInstance().addOperation(operation, bitmap);
        } else {
            AppCore.getInstance().replaceOperation(operationPosition, operation, bitmap);
        }
        session.setBitmap(bitmap, null);

        onOperationApplied(operation.getName());
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private void loadOperation(int position) {
        final Operation operation = AppCore.getInstance().getOperation(position);
        // With position -1, or an operation that is missing or of another type, the constructor
        // defaults stay in place.
        if (operation != null && operation.getType() == 36) {
            operationPosition = position;
            levelValues = (float[]) operation.getCookie();
        }
    }

    @Override
    public void onLevelsChanged() {
        // Created lazily on the first change and released in onDestroy.
        if (previewScheduler == null) {
            previewScheduler = new PreviewScheduler<>(this::onPixelsComputed, -19);
        }

        readLevelValues();

        previewScheduler.schedule(levelValues);
    }

    @Override
    public void onPixelsComputed(int[] pixels, int w, int h) {
        if (!isFinishing()) {
            // Any computed preview marks the image modified, even one that matches the original,
            // so apply then always saves.
            if (pixels != null) {
                final Bitmap workBitmap = photoView.getSafeBitmap();
                workBitmap.setPixels(pixels, 0, workBitmap.getWidth(), 0, 0, workBitmap.getWidth(), workBitmap.getHeight());
                histogramView.setBitmap(workBitmap);
            }
            photoView.postInvalidate();
            photoView.setModified(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bottom_bar_apply_button) {
            if (photoView.isModified()) {
                applyChanges();
            } else finish();

        } else if (view.getId() == R.id.reset) {
            // Reset restores the identity defaults, pushes them into both views and asks for a
            // fresh preview.
            levelValues[0] = 0f;
            levelValues[1] = 1f;
            levelValues[2] = 255f;
            levelValues[3] = 0f;
            levelValues[4] = 255f;

            inputView.setValues(levelValues[0],
                    levelValues[1],
                    levelValues[2]
            );
            inputView.invalidate();
            outputView.setValues(levelValues[3],
                    levelValues[4]
            );
            outputView.invalidate();
            requestPreview();

        } else if (view.getId() == R.id.bottom_bar_chart_button) {
            histogramView.toggleChart();
            updateChartButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levels_activity);
        setToolbarTitle(R.string.levels_tool);
        context = this;

        inputView = findViewById(R.id.levels_input);
        inputView.setListener(this);

        outputView = findViewById(R.id.levels_output);
        outputView.setListener(this);

        histogramView = findViewById(R.id.histogramView);
        levelsBottomBar = findViewById(R.id.configuration_component_layout);

        setupBottomBar();

        // On recreation this block is skipped, so levelValues keep the constructor defaults when
        // the views are seeded below.
        if (savedInstanceState == null) {
            onOperationStarted(Operation.getNameByType(36));
            loadOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
        }

        inputView.setValues(
                levelValues[0],
                levelValues[1],
                levelValues[2]
        );
        outputView.setValues(
                levelValues[3],
                levelValues[4]
        );

        photoView = findViewById(R.id.mainImage);
        // Deferred until the photo view is laid out, because applyLevelsPreview sets its bitmap.
        photoView.post(this::applyLevelsPreview);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewScheduler != null) {
            previewScheduler.release();
        }
    }

    @Override
    protected void applyChanges() {
        // applyAndSave runs on a one-off single-thread executor that is shut down right after the
        // task is queued.
        progressDialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::applyAndSave);
        executor.shutdown();
    }
}
