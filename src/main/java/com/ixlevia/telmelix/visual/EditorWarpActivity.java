/*
 * Base for the warp editors. onCreate first calls the subclass's setupViews, which sets the
 * layout, photoView and operationType. It then restores saved state, or an existing operation, or
 * starts a fresh WarpCookie. A task posted to photoView keeps the editable image in sourceBitmap,
 * shows a copy of it, syncs the controls and starts a preview. schedulePreview refreshes the
 * cookie through updateCookie and hands it to a ProcessingThread, whose pixels land in the
 * displayed bitmap through onPixelsReady. Applying runs saveAndFinish on a single background
 * thread, which writes the operation and the shown bitmap back to the operations manager.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookie.WarpCookie;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.visual.components.GridPainter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.ViewScaleListener;
import logging.Logger2;

public abstract class EditorWarpActivity extends EditorBaseActivity implements ViewScaleListener {

    /**
     * Created lazily by the first schedulePreview and reused for every later cookie; onDestroy
     * stops it.
     */
    private ProcessingThread<WarpCookie> renderTask;

    /**
     * Set by the subclass in setupViews. It is stored with the saved Operation, and
     * restoreOperation uses it to accept only matching entries.
     */
    protected int operationType;

    /**
     * Cleared by the subclass's initDefaults, so defaults are applied only once per new operation.
     */
    protected boolean needsDefaults = true;

    protected WarpCookie warpCookie;
    /**
     * The editable image as loaded in onCreate; the displayed bitmap is a copy of it, and
     * resetPhoto copies it back.
     */
    protected Bitmap sourceBitmap;

    protected abstract void setupViews();

    protected abstract void initDefaults();

    protected abstract void updateControls();

    protected abstract void updateCookie();

    protected abstract void loadCookieParams();

    protected abstract void restoreState(Bundle savedState);

    protected abstract void startPreview();

    // Returns true if the editor's current value differs from the entry being edited
    private boolean hasUnsavedChanges() {
        // -1 means a new operation, which always counts as a change because there is no stored
        // entry to compare against.
        if (operationPosition == -1) return true;
        final Operation originalOp = AppCore.getOperationsManager().getOperation(operationPosition);
        return !originalOp.cookie().equals(warpCookie);
    }

    /**
     * Invoked when the user chooses to apply changes and close the editor
     */
    private void saveAndFinish() {
        // The shown bitmap already holds the latest preview, so it is stored with the operation
        // and also set as the editable image.
        Operation operation = new Operation(operationType, warpCookie);
        Bitmap bitmap = photoView.getSafeBitmap();
        // A new operation is appended, and an existing one is replaced in place at its position.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap);
        }
        setResult(RESULT_OK);

        PSApplication.getEditableImage().setBitmap2(bitmap, null);

        logSaveEvent(operation.name());

        dismissProgressDialog();
        finish();
    }

    // Restores the editor from the given entry in the operation manager
    private boolean restoreOperation(int pos) {
        final Operation op = AppCore.getOperationsManager().getOperation(pos);
        if (op == null || op.type() != operationType) return false;
        // Builds the editor's cookie as a new WarpCookie from the stored one. It returns false
        // when there is no entry or the entry has a different type, and onCreate then falls back
        // to an empty cookie.
        warpCookie = new WarpCookie((WarpCookie) op.cookie());
        loadCookieParams();
        return true;
    }

    @Override
    public void onPixelsReady(int[] pixels, int offset, int width) {
        if (pixels != null) {
            Bitmap bitmap = photoView.getSafeBitmap();
            // Writes from index 0 with a row stride equal to the bitmap width, so the array must
            // cover width × height pixels of the displayed bitmap.
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // postInvalidate is used because the View API allows it from a non-UI thread.
            photoView.postInvalidate();
            photoView.setModified(true);
        }
    }

    @Override
    public void onScaleChanged(float scale) {
        // Defaults are set only for a new operation and only until initDefaults clears
        // needsDefaults. An edited operation keeps the values loaded from its cookie.
        if (needsDefaults && operationPosition == -1) {
            initDefaults();
        }
    }

    /**
     * Returns displayed Bitmap to the state it was originally.
     */
    @Override
    protected void resetPhoto() {
        BitmapUtils.copyPixels(sourceBitmap, photoView.getSafeBitmap(), null);
        photoView.setModified(false);
        photoView.invalidate();
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking when nothing was drawn, or when the cookie still equals the stored
        // entry.
        if (!photoView.isModified() || !hasUnsavedChanges()) {
            finish();
        } else {
            confirmExit();
        }
    }

    @Override
    public void onClick(View v) {
        // OK and Apply share one path: they close at once when nothing changed, and otherwise save
        // through onDiscardCancelled.
        if (v.getId() == R.id.ok || v.getId() == R.id.bottom_bar_apply_button) {
            if (!photoView.isModified() || !hasUnsavedChanges()) {
                finish();
            } else {
                onDiscardCancelled();
            }
        }
    }

    @Override
    protected void onDiscardCancelled() {
        showProgress();
        ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
        // Saving runs off the UI thread while the progress dialog shows. shutdown lets the queued
        // task finish and then ends the thread.
        saveExecutor.execute(EditorWarpActivity.this::saveAndFinish);
        saveExecutor.shutdown();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        // GridPainter keeps a static instance shared with its static calls; onDestroy clears it.
        GridPainter.instance = (GridPainter) findViewById(R.id.grid_view);
        photoView.setOnViewScaleChangeListener(this);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            logOpenEvent(Operation.name(operationType));

            if (!restoreOperation(operationPosition)) {
                warpCookie = new WarpCookie();
            }
        }

        // Posted so it runs after photoView has been attached and laid out.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                sourceBitmap = PSApplication.getEditableImage().getBitmap();
                Bitmap bitmap = BitmapUtils2.copyBitmap(sourceBitmap);
                photoView.setBitmap(bitmap);
                updateControls();
                startPreview();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (renderTask != null) {
            renderTask.stop();
        }
        // Clears the static instance so it does not point at this activity's view after it is
        // destroyed.
        GridPainter.loadDisplayOption();
        GridPainter.instance = null;
    }

    @Override
    public void onBoundsChanged() {
        RectF bounds = photoView.getImageBounds();
        // Keeps the grid overlay aligned with the image's on-screen rectangle.
        GridPainter.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    protected void schedulePreview() {
        try {
            // The cookie is refreshed from the editor's fields before being offered, so the worker
            // receives the current values.
            updateCookie();
            if (renderTask == null) {
                renderTask = new ProcessingThread<>(this::onPixelsReady, -26);
            }
            renderTask.offerInput(warpCookie);
        } catch (Exception err) {
            Logger2.error(err);
        }
    }
}
