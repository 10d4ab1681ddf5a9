/*
 * Hosts a photo view for mask brushing, with draw and erase toggling, undo and redo, a layers-mode
 * toggle and a levels filter. The filter reads the session bitmap's pixels and hands them to
 * LevelsFilter with this activity as its listener. The filtered pixels come back through
 * onPixelsReady, which posts them to the photo view through the handler. The undo and redo buttons
 * follow the history through onHistoryChanged, which the photo view calls as a listener and the
 * click handler calls after each undo or redo.
 */
package com.ixlevia.telmelix.visual;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.LevelsFilter;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.MainOperationsPhotoView;

public class EditorTestActivity extends Activity implements View.OnClickListener, PixelTaskListener, BaseLayersPhotoView.HistoryListener {
    private MainOperationsPhotoView photoView;
    protected BottomBar bottomBar;
    /**
     * A no-argument Handler binds to the looper of the thread that initialises this field, the
     * activity's thread, so posted work runs there.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_bar_erase:
                toggleBrushMode();
                break;
            case R.id.bottom_bar_undo:
                // Undo runs only when history exists; the buttons are then refreshed and the mask
                // is repainted for the restored state.
                if (!photoView.getUndoHistory().isEmpty()) {
                    photoView.undo();
                    onHistoryChanged();
                    photoView.redrawMask();
                }
                break;
            case R.id.bottom_bar_redo:
                if (photoView.hasRedoHistory()) {
                    photoView.redo();
                    onHistoryChanged();
                    photoView.redrawMask();
                }
                break;
            case R.id.bottom_bar_filters:
                applyFilter();
                break;

            case R.id.layers_button:
                toggleLayersMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_activity);
        ThemeUtils.applyTheme(this);

        photoView = (MainOperationsPhotoView) findViewById(R.id.imager);
        photoView.addHistoryListener(this);

        bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
        bottomBar.removeAllViews();
        bottomBar.addEraseButton();
        bottomBar.addFiltersButton();
        bottomBar.addLayersButton();
        bottomBar.addUndoButton();
        bottomBar.addRedoButton();
        // This must come after the undo and redo buttons are added, because the update methods
        // look them up by id and skip any that are missing.
        onHistoryChanged();
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();

        // Index 1 needs at least two brushes in the store; otherwise selectBrush returns false and
        // the default brush stays unset.
        selectBrush(1);
    }

    private boolean selectBrush(int index) {
        if (index < 0 || index >= MCBrushStore.getInstance().getBrushCount()) {
            return false;
        }

        photoView.setDefaultBrush(MCBrushStore.getInstance().getBrushAt(index));

        return true;
    }

    @Override
    public void onPixelsReady(final int[] pixels, final int width, final int height) {
        // Results that arrive after the activity starts finishing are dropped; otherwise setPhoto
        // runs on the handler's thread, whatever thread delivered the pixels.
        if (isFinishing()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                photoView.setPhoto(pixels, width, height);
            }
        });
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onMessage(String message) {
    }

    public void updateUndoButton() {
        ImageView undoButton = (ImageView) findViewById(R.id.bottom_bar_undo);
        if (undoButton != null) {
            // This is enabled exactly when the undo history is non-empty, matching the guard in
            // onClick.
            undoButton.setEnabled(!photoView.getUndoHistory().isEmpty());
        }
    }

    public void updateRedoButton() {
        ImageView redoButton = (ImageView) findViewById(R.id.bottom_bar_redo);
        if (redoButton != null) {
            redoButton.setEnabled(photoView.hasRedoHistory());
        }
    }

    @Override
    public void onHistoryChanged() {
        updateRedoButton();
        updateUndoButton();
    }

    private void toggleBrushMode() {
        MCBrush.Mode currentMode = photoView.getBrushMode();
        // Any mode other than DRAW switches to DRAW, so only DRAW leads to ERASE.
        MCBrush.Mode newMode = currentMode == MCBrush.Mode.DRAW  ? MCBrush.Mode.ERASE : MCBrush.Mode.DRAW;
        photoView.setBrushMode(newMode);
    }

    private void toggleLayersMode() {
        // Leaving mask editing returns to scale mode; entering it first sets static mask 3 and
        // then invalidates the view so the mask is drawn.
        if (photoView.getMode() == BaseLayersPhotoView.Mode.MODE_EDIT_MASK) {
            photoView.setMode(BaseLayersPhotoView.Mode.MODE_SCALE);
        } else {
            photoView.updateStaticMaskId(3, true, true);
            photoView.setMode(BaseLayersPhotoView.Mode.MODE_EDIT_MASK);
            photoView.invalidate();
        }
    }

    private void applyFilter() {
        Bitmap bmp = PSApplication.getEditorSession().getBitmap();
        // One ARGB int per pixel with a stride equal to the width; for example, a 100 by 50 bitmap
        // fills 5000 ints row by row.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // Passing this as the listener means the processed pixels return through onPixelsReady
        // rather than from process.
        LevelsFilter filter = new LevelsFilter(pixels, this, bmp.getWidth(), bmp.getHeight(), 1, new float[]{0,0});
        filter.process();
    }
}
