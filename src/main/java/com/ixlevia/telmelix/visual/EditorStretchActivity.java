/*
 * Lets the user stretch the editor session's bitmap horizontally and vertically, then records the
 * result as an operation of type 10. onCreate sets the starting scales in one of two ways: from an
 * existing history entry named by the intent, or from saved instance state. It also shows a
 * one-time help overlay controlled by a preference. Applying runs applyStretch on a single
 * background thread, which writes the bitmap into the session and adds or replaces the operation.
 * Back presses first dismiss the help, then ask through dialog 1 if there are unapplied changes.
 */
package com.ixlevia.telmelix.visual;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.StretchView;

import intro.IntroListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorStretchActivity extends EditorBaseActivity {
    private boolean helpShown;
    private MaterialIntroView helpView;
    private StretchView stretchView;

    private void showHelp() {
        // The preference flag stays true until markHelpShown stores "0", so the overlay appears
        // only until the user dismisses it once.
        helpShown = AppCore.getPreferences().getBoolean("SHOW_STRETCH_HELP");
        if (helpShown) {
            // Both the next and close callbacks mark the help as shown, so leaving the overlay
            // either way stops it from returning.
            helpView = MaterialIntroView.show(this, null, R.drawable.stretch_screen_help, R.string.stretch_help, new IntroListener() {
                @Override
                public void onNext() {
                    markHelpShown();
                }

                @Override
                public void onClose() {
                    markHelpShown();
                }
            });
        }
    }

    private void setupBottomBar() {
        // The bar is rebuilt from scratch, and the order of the adds sets the layout: stretch
        // buttons, a spacer, then apply.
        bottomBar.removeAllViews();
        bottomBar.addStretchButtons();
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
    }

    private void loadImage() {
        // This is queued with post in onCreate, so it runs after onCreate returns rather than
        // during it.
        stretchView.setImageBitmap(PSApplication.getEditorSession().getBitmap());
    }

    private void applyStretch() {
        EditableImage session = PSApplication.getEditorSession();
        Bitmap bitmap = stretchView.getResultBitmap();

        // The cookie carries the scale parameters that restoreOperation later reads back as a
        // float array of x then y.
        Operation operation = new Operation(10, stretchView.getCookie());
        session.setBitmap(bitmap, null);
        // A position of -1 means this screen was opened for a new operation; otherwise the history
        // entry at that position is replaced in place.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap);
        }
        onOperationApplied(operation.getName());
        progressDialog.dismiss();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void markHelpShown() {
        helpShown = false;
        AppCore.getPreferences().setValue("SHOW_STRETCH_HELP", "0");
    }

    private void restoreOperation(int position) {
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        // A missing entry or one of another type leaves operationPosition and the scales
        // untouched.
        if (operation != null) {
            if (operation.getType() == 10) {
                operationPosition = position;
                float[] params = (float[]) operation.getCookie();
                stretchView.setScaleX(params[0]);
                stretchView.setScaleY(params[1]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While help is flagged, back only dismisses a visible overlay and never leaves the
        // screen.
        if (helpShown) {
            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                helpView.dismiss();
            }
        } else if (stretchView.hasChanges()) {
            showDialog(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_bar_apply_button:
                applyChanges();
                break;

            case R.id.menu_rotate_left:
                // This button resets both axes to a scale of 1, which undoes any stretch.
                stretchView.setScaleX(1);
                stretchView.setScaleY(1);
                break;

            case R.id.menu_stretch_horizontal_less:
                // Each tap moves the scale by 0.015; for example, three taps on more from 1.0 give
                // 1.045. Nothing here bounds the value.
                stretchView.setScaleX(stretchView.getScaleX() - 0.015f);
                break;

            case R.id.menu_stretch_horizontal_more:
                stretchView.setScaleX(stretchView.getScaleX() + 0.015f);
                break;

            case R.id.menu_stretch_vertical_less:
                stretchView.setScaleY(stretchView.getScaleY() - 0.015f);
                break;

            case R.id.menu_stretch_vertical_more:
                stretchView.setScaleY(stretchView.getScaleY() + 0.015f);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stretch_activity);
        setupActionBar(R.string.stretch);
        stretchView = (StretchView) findViewById(R.id.mainImage);
        bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);

        stretchView.post(this::loadImage);
        stretchView.setDrawOriginalBorders(true);
        // On a fresh start the intent decides the state; after recreation the scales saved in
        // onSaveInstanceState are used, defaulting to 1.
        if (savedInstanceState == null) {
            onOperationOpened(Operation.nameOf(10));
            restoreOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
        }
        else {
            stretchView.setScaleX(savedInstanceState.getFloat("SCALE_X", 1));
            stretchView.setScaleY(savedInstanceState.getFloat("SCALE_Y", 1));
        }
        setupBottomBar();
        showHelp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putFloat("SCALE_X", stretchView.getScaleX());
        outState.putFloat("SCALE_Y", stretchView.getScaleY());
    }

    @Override
    protected void applyChanges() {
        // With no changes, the screen finishes without recording an operation or setting a result.
        if (stretchView.hasChanges()) {
            progressDialog.show();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(this::applyStretch);
            // shutdown lets the single queued task finish and then releases the thread.
            executor.shutdown();
        } else {
            finish();
        }
    }
}
