/*
 * Applies automatic levels to the editable photo and stores the result as an operation in the
 * history. onCreate posts applyAutoLevels to the photo view, which shows a copy of the current
 * bitmap and starts an EffectAlgorithm on the image's pixel array. The task reports back through
 * onPixelsReady, which hands the pixels to the main-thread handler to be written into the
 * displayed bitmap. Apply and back both depend on operationPosition: a new operation (-1) is saved
 * on a worker thread through saveResult, after a confirmation dialog when back is used, while an
 * existing operation just finishes.
 */
package com.ixlevia.telmelix.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.TapToReviewHelp;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorAutoLevelsActivity extends BaseActivity implements PixelTaskListener, View.OnClickListener {
    /**
     * Holds this activity; it is cast to PixelTaskListener when the task is created.
     */
    private Context context;
    private BottomBar bottomBar;
    private EditorBasePhotoView photoView;
    private ImagePixelTask levelsTask;

    /**
     * Created with the activity on the main thread, so its posts run on the main looper, where the
     * photo view may be touched.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_extensions);
        setOperationTitle(R.string.auto_levels);

        registerBackCallback();

        context = this;
        bottomBar = findViewById(R.id.bottom_bar);
        setupBottomBar();

        // Only a fresh start logs the open event; a recreated activity does not log it again.
        if (savedInstanceState == null) {
            // log event
            logOpenEvent(Operation.name(100));
        }

        photoView = findViewById(R.id.photo_view);
        // Posted so that the algorithm starts once the photo view is attached.
        photoView.post(this::applyAutoLevels);
    }

    /**
     * Registered as enabled and never disabled here, so every back press goes through
     * handleBackRequest.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackRequest();
            }
        });
    }

    /**
     * A new operation (-1) asks before leaving; editing an existing one simply finishes.
     */
    private void handleBackRequest() {
        if (operationPosition == -1) {
            showDiscardDialog();
        } else {
            finish();
        }
    }

    private void setupBottomBar() {
        bottomBar.removeAllViews();
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
    }

    private void applyAutoLevels() {
        // The view gets a copy of the current bitmap; the task's pixels are later drawn into the
        // view's bitmap, and the editable image receives a result only in saveResult.
        photoView.setBitmap(BitmapUtils2.copy(PSApplication.getEditableImage().getBitmap()));
        final EditableImage editableImage = PSApplication.getEditableImage();
        levelsTask = new EffectAlgorithm(
            editableImage.getPixelsArray(),
            (PixelTaskListener) context,
            editableImage.getBitmap().getWidth(),
            editableImage.getBitmap().getHeight(),
            -10
        );
        levelsTask.start();
        TapToReviewHelp.INSTANCE.showTapToReviewHelp(this);
    }

    /**
     * Runs on the worker thread started by applyInBackground. It stores the view's bitmap as a
     * type-100 operation, added when operationPosition is -1 and replaced otherwise, then sets it
     * on the editable image and finishes with RESULT_OK.
     */
    private void saveResult() {
        photoView.restorePixels();

        final EditableImage editableImage = PSApplication.getEditableImage();
        Bitmap bitmap = photoView.getImageBitmap();
        Operation operation = new Operation(100, 100);
        if (operationPosition == -1) {// add new operation
            AppCore.getOperationsManager().addOperation(operation, bitmap);
        } else {// replace current operation
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap);
        }

        editableImage.setBitmap2(bitmap, null);
        logSaveEvent(operation.name());
        dismissProgressDialog();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Null pixels skip the copy but still redraw. The array is written with the bitmap width as
     * stride, so it must hold width × height values.
     */
    private void updatePixels(int[] pixels) {
        if (pixels != null) {
            Bitmap bitmap = photoView.getSafeBitmap();
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        photoView.invalidate();
    }

    /**
     * Called by the task; the write is posted to the main thread, and nothing happens once the
     * activity is finishing.
     */
    @Override
    public void onPixelsReady(int[] bytes, int width, int height) {
        if (!isFinishing()) {
            handler.post(() -> updatePixels(bytes));
            photoView.setModified(true);
        }
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Yes saves the result in the background; cancel leaves without saving.
     */
    private void showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.dialog_face_warning_title)
            .setMessageId(R.string.dialog_face_warning_content)
            .setPositiveTextId(R.string.yes)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(new SimpleDialogFragment.ButtonListener() {
                @Override
                public void onNegativeClick() {
                    finish();
                }

                @Override
                public void onPositiveClick() {
                    applyInBackground();
                }
            })
            .show(this);
    }

    /**
     * saveResult runs once on its own single-thread executor; shutdown lets it finish and then
     * ends the thread.
     */
    protected void applyInBackground() {
        showProgress();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::saveResult);
        executor.shutdown();
    }

    /**
     * Apply saves only for a new operation; for an existing one the activity finishes without
     * writing to the history.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bottom_bar_apply_button) {
            if (operationPosition == -1) {
                applyInBackground();
            } else {
                finish();
            }
        }
    }

}
