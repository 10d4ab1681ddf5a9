/*
 * Previews and saves a slope adjustment as an operation of type 35. A vertical or horizontal type
 * plus one signed scroll bar value set three fields: slope type, direction and amount. Each bar
 * change reruns a LevelsFilter over the preview pixels on the calling thread and shows the result.
 * onCreate loads these fields from a stored operation or saved state, and initPreview puts them
 * back on the bar and buttons once the image is laid out. Applying saves the shown bitmap on a
 * worker thread and adds or replaces the operation.
 */
package com.ixlevia.telmelix.visual;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.LevelsFilter;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.SlopeCookie;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.ViewHelper;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.ScrollBarListener;

public class EditorSlopeActivity extends BaseActivity implements ScrollBarListener, View.OnClickListener {
    /**
     * 1 for vertical and 2 for horizontal, matching the two buttons.
     */
    private int slopeType = 1;

    /**
     * 1 when the bar value is zero or positive, 2 when it is negative.
     */
    private int direction;
    /**
     * Size of the slope, 0 to 60, computed as the bar's absolute value times 60/50.
     */
    private float amount;

    private View verticalSlopeButton;
    private View horizontalSlopeButton;
    private ScrollBarContainer scrollBarContainer;
    private BottomBar bottomBar;
    private ImageView previewImage;

    /**
     * Reused pixel buffers, sized in onCreate to the editor bitmap.
     */
    private int[] pixels;
    private int[] resultPixels;

    private LevelsFilter slopeTask;

    /**
     * Loads the preview session bitmap and runs the filter synchronously over its pixels with the
     * current type, amount and direction. The output is written back into the loaded bitmap, which
     * is then shown.
     */
    private void updatePreview() {
        EditableImage session = PSApplication.getPreviewSession(false);
        Bitmap previewBitmap = session.getBitmap();
        Bitmap myBitmap = BitmapLoader.load(previewBitmap);
        myBitmap.getPixels(pixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());
        float[] data = new float[] {slopeType, amount, direction};
        slopeTask = new LevelsFilter(pixels, null, myBitmap.getWidth(), myBitmap.getHeight(), -24, data);
        slopeTask.setOutput(resultPixels);
        slopeTask.run();

        myBitmap.setPixels(resultPixels, 0, myBitmap.getWidth(), 0, 0, myBitmap.getWidth(), myBitmap.getHeight());

        previewImage.setImageBitmap(myBitmap);
    }

    private void setupBottomBar() {
        bottomBar.removeAllViews();
        bottomBar.addButton(R.id.reset);
        scrollBarContainer = bottomBar.addScrollBarContainer(0);
        bottomBar.build();
    }

    // Maps the slope amount (0..60) and direction back to a scroll bar value (-50..50)
    private int getProgressValue() {
        // Amount 30 with direction 2 gives -30 * 50 / 60 = -25, the bar value that
        // onProgressChanged turned into 30.
        return Math.round((direction == 1 ? amount : -amount) * 50.0F / 60.0F);
    }

    /**
     * Runs after layout so the image matrix maps the bitmap correctly. A new edit resets the
     * preview and bar; a loaded or restored edit puts its value back on the bar and renders it.
     */
    private void initPreview(Bundle savedInstanceState, Bitmap fullSize) {
        if (operationPosition == -1 && savedInstanceState == null) {
            selectSlopeType(slopeType);
        } else {
            scrollBarContainer.setValueByIndex(getProgressValue());
            setSlopeType(slopeType, false);
            updatePreview();
        }

        // The bitmap's bounds, mapped into view coordinates, are passed to the grid painter.
        RectF bounds = new RectF(0, 0, fullSize.getWidth(), fullSize.getHeight());
        previewImage.getImageMatrix().mapRect(bounds);
        GridPainter.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Runs on the worker thread started by applyChanges. The bitmap saved is the one the preview
     * shows, so after a reset it is the editor session bitmap.
     */
    private void saveResult() {
        Bitmap src = ((BitmapDrawable) previewImage.getDrawable()).getBitmap();

        final EditableImage session = PSApplication.getEditorSession();
        Operation op = new Operation(35, new SlopeCookie(slopeType, direction, amount));
        session.saveBitmap(src, null);

        if (operationPosition == -1) {
            AppCore.getInstance().addOperation(op, src);
        } else {
            AppCore.getInstance().replaceOperation(operationPosition, op, src);
        }

        setResultOperation(op.getId());
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private void selectSlopeType(int slopeType) {
        setSlopeType(slopeType, true);
    }

    /**
     * Only when resetPreview is true do the preview go back to the editor bitmap and the bar to 0;
     * restoring keeps both.
     */
    private void setSlopeType(int slopeType, boolean resetPreview) {
        if (resetPreview) {
            resetPreview();
        }
        this.slopeType = slopeType;
        verticalSlopeButton.setSelected(slopeType == 1);
        horizontalSlopeButton.setSelected(this.slopeType == 2);
    }

    /**
     * Only an operation of type 35 is read. Otherwise the fields keep their defaults and
     * operationPosition is unchanged.
     */
    private void loadOperation(int operationPosition) {
        Operation op = AppCore.getInstance().getOperation(operationPosition);
        if (op != null && op.getType() == 35) {
            this.operationPosition = operationPosition;
            SlopeCookie cookie = (SlopeCookie) op.getCookie();
            slopeType = cookie.getSlopeType();
            direction = cookie.getDirection();
            amount = cookie.getAmount();
        }
    }

    private void resetPreview() {
        previewImage.setImageBitmap(PSApplication.getEditorSession().getBitmap());
        if (scrollBarContainer != null) {
            scrollBarContainer.setValueByIndex(0);
        }
    }

    /**
     * An amount of 0 leaves nothing to save, so the screen just closes.
     */
    private void applyChanges() {
        if (amount != 0) {
            progressDialog.show();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(this::saveResult);
            executor.shutdown();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When there is an unsaved slope, back asks before leaving: yes saves through
        // applyChanges, and no discards the change and closes.
        if (amount != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(getResources().getString(R.string.alert_save_changes)).setCancelable(true).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applyChanges();
                }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_vertical_slope:
                selectSlopeType(1);
                break;
            case R.id.menu_horizontal_slope:
                selectSlopeType(2);
                break;
            case R.id.reset:
                resetPreview();
                break;
            case R.id.bottom_bar_apply_button:
                applyChanges();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_slope_activity);
        ThemeUtils.applyTheme(this);

        // Static hook for the grid painter, cleared in onDestroy.
        GridPainter.instance = findViewById(R.id.grid_painter);

        // On a fresh start the base class gets a type 35 operation and any stored operation is
        // loaded. After recreation the values come from onSaveInstanceState instead.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            addOperation(Operation.forType(35));

            Intent intent = getIntent();
            loadOperation(intent.getIntExtra("OPERATION_POSITION", -1));
        } else {
            operationPosition = savedInstanceState.getInt("OPERATION_INDEX");
            SlopeCookie cookie = (SlopeCookie) savedInstanceState.getSerializable("COOKIE");
            if (cookie != null) {
                slopeType = cookie.getSlopeType();
                direction = cookie.getDirection();
                amount = cookie.getAmount();
            }
        }

        final Bitmap fullSize = PSApplication.getEditorSession().getBitmap();
        pixels = new int[fullSize.getWidth() * fullSize.getHeight()];
        resultPixels = new int[fullSize.getWidth() * fullSize.getHeight()];

        setToolbarTitle(R.string.slope);
        verticalSlopeButton = findViewById(R.id.menu_vertical_slope);
        horizontalSlopeButton = findViewById(R.id.menu_horizontal_slope);
        bottomBar = findViewById(R.id.configuration_component_layout);
        previewImage = findViewById(R.id.mainImage);
        previewImage.setImageBitmap(fullSize);
        // initPreview waits for layout, since it reads the image matrix and the bar.
        ViewHelper.doOnLayout(previewImage, () -> initPreview(savedInstanceState, fullSize));
        setupBottomBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GridPainter.instance = null;
        // Cancels the filter object kept from the last preview.
        if (slopeTask != null) {
            slopeTask.cancel();
            slopeTask = null;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("OPERATION_INDEX", operationPosition);
        outState.putSerializable("COOKIE", new SlopeCookie(slopeType, direction, amount));
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        int progress = scrollBar.getProgress();
        amount = Math.abs(progress) * 60.0F / 50.0F;
        direction = progress >= 0 ? 1 : 2;
        updatePreview();
    }
}
