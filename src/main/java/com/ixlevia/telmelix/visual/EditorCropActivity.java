/*
 * Hosts the crop screen, where the user drags a selection over the session image, picks an aspect
 * ratio or a template frame, and writes the result to the shared operations list as an operation
 * of type 9 that carries a CropCookies. onCreate chooses one of three modes from the intent
 * extras: normal crop, square-only crop, or templates-only sizing. It then connects the
 * ZoomController model, the ZoomListener touch handler and the EditorSelectionView. The apply
 * button runs applyCrop on a worker thread, which cuts the bitmap, records or replaces the
 * operation and finishes. Template choice is previewed in the list first and only kept in
 * selectedTemplatePosition once the user confirms it.
 */
package com.ixlevia.telmelix.visual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.ZoomState;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.CropModel;
import com.ixlevia.telmelix.utils.DialogUtils;
import com.ixlevia.telmelix.visual.adapter.TemplatesAdapter;
import com.ixlevia.telmelix.visual.adapter.OptionsAdapter;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorSelectionView;
import com.ixlevia.telmelix.visual.components.ZoomListener;
import com.ixlevia.telmelix.visual.components.BitmapDecorator;
import com.ixlevia.telmelix.visual.components.AspectQuotient;
import com.ixlevia.telmelix.visual.components.ZoomController;
import com.ixlevia.belnebex.utils.RatioUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ratios.AspectRatios;

public class EditorCropActivity extends EditorBaseActivity {
    /**
     * Draws the image and selection, and supplies the selection rectangle and scaled sizes used in
     * every crop calculation.
     */
    private EditorSelectionView selectionView;
    /**
     * Model behind the selection; it comes from saved state, from the edited history cookie, or is
     * created fresh, and it must exist before zoomListener is built in onCreate.
     */
    private ZoomController zoomHolder;
    private ZoomListener zoomListener;
    /**
     * Shared editor session taken from PSApplication; it supplies the working bitmap and original
     * dimensions, and it is released in finish.
     */
    protected EditableImage imageSession;
    /**
     * Ratio id in setRatio's numbering (-3 free, -2 custom, 0 to 14 fixed pairs); saved in
     * instance state and written to settings in onDestroy.
     */
    private int selectedRatio;
    private OptionsAdapter optionsAdapter;
    /**
     * Zoom power and relative zoom read from a history cookie or saved state and passed to
     * zoomListener during onCreate.
     */
    private int zoomPow;
    private float zoomRelative;
    private BottomBar bottomBar;
    /**
     * True when an existing crop operation from history is being edited; it makes an unchanged
     * apply ask whether to remove that operation.
     */
    private boolean fromHistory;
    private CropModel cropModel;
    private TemplatesAdapter templatesAdapter;
    /**
     * Set from the TEMPLATES extra; in this mode onCreate returns early, so the options and
     * templates adapters are never created.
     */
    private boolean templatesOnly;
    /**
     * Last confirmed template position, where 0 means no template; the back actions restore the
     * list preview to this value.
     */
    private int selectedTemplatePosition;
    /**
     * True when the session already holds history entries; it suppresses automatic centering of
     * the selection.
     */
    private boolean hasOperationHistory;
    private Spinner aspectSpinner;
    /**
     * Whether the bottom area currently lists templates instead of ratio options.
     */
    private boolean templatesShown;

    private void refreshTemplateSelection() {
        // Pushes the list's current template into the selection view so the frame is previewed
        // before any crop is applied.
        selectionView.setTemplate(templatesAdapter.getSelectedTemplate());
        selectionView.invalidate();
    }

    private boolean isCropChanged() {
        Bitmap bitmap = imageSession.getBitmap();
        RectF rect = selectionView.getSelectionRect();

        // Reports a change when the selection size differs from the bitmap in either dimension, or
        // when a template other than position 0 (no template) is chosen; a full-size selection
        // with no template counts as unchanged.
        return bitmap.getWidth() != rect.width() || bitmap.getHeight() != rect.height() ||
                (templatesAdapter != null && templatesAdapter.getSelectedPosition() != 0);
    }

    private void showTemplateList() {
        recyclerView.setAdapter(templatesAdapter);
        recyclerView.scrollToPosition(templatesAdapter.getSelectedPosition());
    }

    private void setupAspectSpinner() {
        // startTemplates passes -1 for both sizes, and that sentinel makes the labels come from
        // the calculated crop model size.
        int ow = getIntent().getExtras().getInt("IMAGE_WIDTH");
        int oh = getIntent().getExtras().getInt("IMAGE_HEIGHT");

        if (ow < 0) {
            ow = cropModel.width;
            oh = cropModel.height;
        }

        // Labels are generated for the chosen source size, and each spinner position maps back to
        // a ratio pair in applySpinnerAspect.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, AspectRatios.getSizeLabels(ow, oh));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_view);
        aspectSpinner.setAdapter(spinnerArrayAdapter);
        aspectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                applySpinnerAspect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs when apply is pressed with nothing changed: a new crop just closes, while a crop loaded
     * from history first asks whether to drop it.
     */
    private void confirmDiscardOrFinish() {
        if (fromHistory) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.p(R.string.warning);
            b
                    .g(getResources().getString(R.string.alert_crop_remove_from_history))
                    .b(true)
                    .m(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Returns REMOVE_OPERATION so the caller can delete the unchanged
                            // history crop.
                            Intent intent = new Intent();
                            intent.putExtra("REMOVE_OPERATION", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .i(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            b.q();
        } else {
            finish();
        }
    }

    /**
     * Produces the final cropped bitmap, re-decoding the source at higher resolution when
     * possible, then draws the chosen template over it.
     */
    private Bitmap createCroppedBitmap() {
        Bitmap out;

        // The higher-resolution path is used only when no operations have been applied yet and no
        // template is chosen; otherwise the on-screen selection area is used as is.
        if (AppCore.getOperationsManager().getOperationCount() == 0 && (templatesAdapter == null || (templatesAdapter.getSelectedPosition() == 0))) {
            boolean rotated = imageSession.isRotated();
            // When the session is rotated, the original width and height are swapped so they match
            // the displayed orientation.
            int bmpWidth = rotated ? imageSession.getOriginalHeight() : imageSession.getOriginalWidth();
            int bmpHeight = rotated ? imageSession.getOriginalWidth() : imageSession.getOriginalHeight();
            int originalWidth = imageSession.getBitmap().getWidth();
            int originalHeight = imageSession.getBitmap().getHeight();
            float[] scaledWH = selectionView.getScaledWH();
            float fwidth = Math.round(scaledWH[0]);
            float fheight = Math.round(scaledWH[1]);
            // The ratio of original size to selected scaled size. Example: a 4000x3000 original
            // with scaledWH 2000x1500 gives 2 on both axes.
            float scaleWidth = bmpWidth / fwidth;
            float scaleHeight = bmpHeight / fheight;

            // Re-decode the source at a larger size so the crop keeps more resolution
            if (scaleWidth != 1 && scaleHeight != 1) {
                // Uses the smaller ratio so neither axis is upscaled beyond the other. Continuing
                // the example, minScale 2 and a 1000x750 working bitmap give a 2000x1500
                // re-decode.
                float minScale = Math.min(scaleWidth, scaleHeight);
                float fscaledWidth = rotated ? originalHeight : originalWidth;
                float fscaledHeight = rotated ? originalWidth : originalHeight;
                int scaledBmpWidth = (int) (fscaledWidth * minScale);
                int scaledBmpHeight = (int) (fscaledHeight * minScale);
                // If either dimension would exceed the original, both are reset to the original
                // size, which keeps the two axes consistent.
                if (scaledBmpWidth > bmpWidth || scaledBmpHeight > bmpHeight) {
                    scaledBmpWidth = bmpWidth;
                    scaledBmpHeight = bmpHeight;
                }

                try {
                    Bitmap bmp = imageSession.loadScaledBitmap(scaledBmpWidth, scaledBmpHeight);
                    HackBitmapFactory.hackBitmap(bmp);

                    // prepareBitmap may return a different bitmap; only in that case is the first
                    // one freed and the new one passed to hackBitmap.
                    Bitmap compressedBitmap = imageSession.prepareBitmap(bmp);
                    if (bmp != compressedBitmap) {
                        HackBitmapFactory.free(bmp);
                        HackBitmapFactory.hackBitmap(compressedBitmap);
                    }

                    // Map the selection onto the re-decoded bitmap
                    RectF bmpRectF = selectionView.getSelectionRect();
                    // Rescales selection coordinates from working-bitmap space to re-decoded
                    // space. In the example, left 100 becomes 100 / 1000 * 2000 = 200.
                    bmpRectF.left = bmpRectF.left / fscaledWidth * scaledBmpWidth;
                    bmpRectF.top = bmpRectF.top / fscaledHeight * scaledBmpHeight;
                    bmpRectF.right = bmpRectF.right / fscaledWidth * scaledBmpWidth;
                    bmpRectF.bottom = bmpRectF.bottom / fscaledHeight * scaledBmpHeight;

                    // Cut the selection out of the re-decoded bitmap
                    out = Bitmap.createBitmap(compressedBitmap, Math.round(bmpRectF.left), Math.round(bmpRectF.top), Math.round(bmpRectF.width()), Math.round(bmpRectF.height()));
                    HackBitmapFactory.free(compressedBitmap);
                } catch (Throwable e) {
                    // Any failure while decoding or cutting, including running out of memory,
                    // falls back to the on-screen selection area.
                    out = selectionView.getSelectionArea();
                }
            } else {
                out = selectionView.getSelectionArea();
            }
        } else {
            out = selectionView.getSelectionArea();
        }

        // Position 0 is the no-template entry, so only real templates are drawn onto the output.
        if (templatesAdapter != null && templatesAdapter.getSelectedPosition() > 0) {
            BitmapDecorator.drawTemplate(out, templatesAdapter.getSelectedTemplate());
        }

        return out;
    }

    /**
     * Runs on the executor started by applyCropAsync, dismisses the progress dialog at the end,
     * and always finishes the activity.
     */
    private void applyCrop() {
        // The templates adapter does not exist in templates-only mode, so the template id is
        // forced to 0 there.
        int templateId = templatesOnly ? 0 : templatesAdapter.getSelectedPosition();
        boolean cropChanged = zoomListener.isChanged() || templateId > 0;

        boolean sizeChanged = false;
        float[] scaledWH = new float[0];
        float scale = 1;
        boolean scaleChanged = false;

        // In templates-only mode the crop is driven by size instead of by the zoom listener's
        // changed flag, and the spinner's ratio supplies an extra scale for the crop model.
        if (templatesOnly) {
            sizeChanged = selectionView.getImageBitmap().getWidth() != (int) selectionView.getSelectionRect().width() ||
                    selectionView.getImageBitmap().getHeight() != (int) selectionView.getSelectionRect().height();
            scaledWH = selectionView.getScaledWH();
            scale = AspectRatios.getScale(scaledWH[0], scaledWH[1], aspectSpinner.getSelectedItemPosition());
            scaleChanged = scale != 1;
        }

        // A new operation is recorded only if the selection changed: a size difference in
        // templates-only mode, otherwise a zoom change or a template.
        if (templatesOnly ? sizeChanged : cropChanged) {
            Bitmap bitmap = imageSession.getBitmap();
            RectF cropRect = selectionView.getSelectionRect();
            PointF topLeft = new PointF();
            PointF bottomRight = new PointF();
            // Stores the crop as fractions of the bitmap size, independent of resolution. Example:
            // left 250 on a 1000-pixel-wide bitmap is saved as 0.25.
            topLeft.x = cropRect.left / bitmap.getWidth();
            topLeft.y = cropRect.top / bitmap.getHeight();
            bottomRight.x = cropRect.right / bitmap.getWidth();
            bottomRight.y = cropRect.bottom / bitmap.getHeight();

            // A template id of 0 is stored as -1; onCreate reads any non-negative value back as
            // list position value + 1.
            CropCookies cookie = new CropCookies(topLeft, bottomRight, zoomHolder.getZoomState(),
                    templateId == 0 ? -1 : templatesAdapter.getSelectedTemplate(),
                    zoomListener.getZoomPower(), zoomListener.getZoomRelative());

            Operation op = new Operation(9, cookie);
            setAppliedOperation(op.getName());

            Bitmap newBitmap = createCroppedBitmap();

            // Square-only mode overwrites the first operation in place and applies it, without
            // setting a result or updating the session bitmap.
            if (getIntent().getBooleanExtra("CROP_SQUARE_ONLY", false)) {
                AppCore.getOperationsManager().getOperations().set(0, op);
                AppCore.getOperationsManager().applyOperation(op, newBitmap);
            } else {
                // A new crop is appended, while a crop loaded from history replaces its own entry
                // at operationPosition.
                if (operationPosition == -1) {
                    AppCore.getOperationsManager().addOperation(op, newBitmap, templateId > 0);
                } else {
                    AppCore.getOperationsManager().replaceOperation(operationPosition, op, newBitmap, templateId > 0);
                }

                setResult(RESULT_OK);
                imageSession.setBitmap(newBitmap, null);
                BitmapLoader.cache(newBitmap);
            }
            newBitmap.recycle();
        }

        // Example: scaledWH 800x600 with scale 1.5 sets the crop model to 1200x900, after it has
        // been recalculated as a fresh entry with history turned off.
        if (scaleChanged) {
            int[] size = { Math.round(scaledWH[0] * scale), Math.round(scaledWH[1] * scale) };
            cropModel.position = -1;
            cropModel.calculate();
            cropModel.useHistory = false;
            cropModel.setSize(size[0], size[1]);
        }
        progressDialog.dismiss();
        finish();
    }

    /**
     * Switches the bottom list between templates and ratio options, and rebuilds the bar so its
     * buttons match the new mode.
     */
    private void setTemplatesMode(boolean enable) {
        templatesShown = enable;
        if (templatesShown) {
            showTemplateList();
        } else {
            setOptions(optionsAdapter, selectedRatio);
        }
        setupBottomBar();
    }

    /**
     * Loads the operation at position if it is a type 9 crop, restoring its zoom state, zoom
     * values and ratio. It returns false for -1, missing positions, and other types, so the caller
     * then builds a fresh controller.
     */
    private boolean loadCropOperation(int position) {
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        if (operation != null && operation.getType() == 9) {
            operationPosition = position;
            CropCookies cookie = (CropCookies) operation.getCookie();
            if (cookie.getState() != null) {
                // Works from the result of copy() rather than the cookie's own state object.
                zoomHolder = new ZoomController(cookie.getState().copy());
            } else {
                zoomHolder = new ZoomController();
            }
            zoomPow = cookie.getZoomPower();
            zoomRelative = cookie.getZoomRelative();
            fromHistory = true;

            ZoomState zoomState = zoomHolder.getZoomState();
            // Converts the saved ratio width and height back into an option id so the matching
            // button can be highlighted.
            selectedRatio = RatioUtils.getRatioId(zoomState.getRatioWidth(), zoomState.getRatioHeight());
            return true;
        }
        return false;
    }

    /**
     * Discards a previewed template and returns to the last confirmed one.
     */
    private void restoreTemplateSelection() {
        templatesAdapter.setSelectedPosition(selectedTemplatePosition);
        refreshTemplateSelection();
    }

    /**
     * Applies an option id: -3 frees the ratio, 0 to 14 set fixed pairs (for example 3 gives 2:3),
     * and -2 opens the custom size dialog; unknown ids change only the square flag.
     */
    private void setRatio(int id) {
        selectedRatio = id;
        // Square mode is cleared first, so only id 0 leaves it on.
        selectionView.setSquare(false);
        switch (id) {
            case -3:
                zoomListener.setFreeRatio(true);
                break;
            case 0:
                zoomListener.setAspectRatio(1, 1);
                selectionView.setSquare(true);
                break;
            case 1:
                zoomListener.setAspectRatio(1, 2);
                break;
            case 2:
                zoomListener.setAspectRatio(2, 1);
                break;
            case 3:
                zoomListener.setAspectRatio(2, 3);
                break;
            case 4:
                zoomListener.setAspectRatio(3, 2);
                break;
            case 5:
                zoomListener.setAspectRatio(3, 4);
                break;
            case 6:
                zoomListener.setAspectRatio(4, 3);
                break;
            case 7:
                zoomListener.setAspectRatio(5, 7);
                break;
            case 8:
                zoomListener.setAspectRatio(7, 5);
                break;
            case 9:
                zoomListener.setAspectRatio(8, 10);
                break;
            case 10:
                zoomListener.setAspectRatio(9, 12);
                break;
            case 11:
                zoomListener.setAspectRatio(9, 16);
                break;
            case 12:
                zoomListener.setAspectRatio(10, 8);
                break;
            case 13:
                zoomListener.setAspectRatio(12, 9);
                break;
            case 14:
                zoomListener.setAspectRatio(16, 9);
                break;
            case -2:
                zoomListener.setCustomRatio();
                showCustomSizeDialog();
                break;
        }

        // Centering is skipped when history exists, which keeps a restored selection in place, and
        // for custom size, which centers inside its dialog callback.
        if (!hasOperationHistory && id != -2) {
            zoomListener.centerSelection();
        }
    }

    private void applySpinnerAspect(int position) {
        // Remembers the chosen spinner entry, then applies that entry's ratio pair.
        AspectRatios.saveSelection(position);
        int[] aspectRatio = AspectRatios.getRatio(position);
        zoomListener.setAspectRatio(aspectRatio[0], aspectRatio[1]);
    }

    private void showCustomSizeDialog() {
        // Opens the size dialog with the current selection size, rounded, and the original pixel
        // limits; the chosen size is applied to the selection.
        float[] scaledWH = selectionView.getScaledWH();
        DialogUtils.showSizeDialog(this, Math.round(scaledWH[0]), Math.round(scaledWH[1]),
                selectionView.getOriginalPixelsWidth(), selectionView.getOriginalPixelsHeight(),
                0, R.string.crop, false, new DialogUtils.SizeListener() {
                    @Override
                    public void onSizeSelected(int w, int h) {
                        selectionView.setSelectionSize(w, h);
                        if (hasOperationHistory) {
                            zoomListener.refreshSelection(true);
                        } else {
                            zoomListener.refreshAndCenterSelection(true);
                        }
                    }

                    @Override
                    public void onCancel() {}
                });
    }

    /**
     * Opens a square-only crop; apply then overwrites the first operation, and back discards
     * changes.
     */
    public static void startSquareCrop(Activity activity) {
        Intent crop = new Intent(activity, EditorCropActivity.class);
        crop.putExtra("CROP_SQUARE_ONLY", true);
        activity.startActivity(crop);
    }

    /**
     * Opens the templates-only sizing screen with -1 sizes, so setupAspectSpinner falls back to
     * the crop model size.
     */
    public static void startTemplates(Activity activity) {
        Intent crop = new Intent(activity, EditorCropActivity.class);
        crop.putExtra("TEMPLATES", true);
        crop.putExtra("IMAGE_WIDTH", -1);
        crop.putExtra("IMAGE_HEIGHT", -1);
        activity.startActivity(crop);
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        // In the template list, tapping the item that is already selected confirms it and leaves
        // the list; tapping another item only previews it.
        if (templatesShown) {
            if (position == templatesAdapter.getSelectedPosition()) {
                selectedTemplatePosition = position;
                setTemplatesMode(false);
            } else {
                templatesAdapter.setSelectedPosition(position);
                refreshTemplateSelection();
            }
        } else {
            // Ratio option views use their view id as the setRatio id.
            setRatio(v.getId());
            optionsAdapter.setSelected(v.getId());
        }
        return true;
    }

    /**
     * Clears and rebuilds the bar for the current mode; the apply button always comes last.
     */
    public void setupBottomBar() {
        bottomBar.removeAllViews();
        if (templatesOnly) {
            aspectSpinner = bottomBar.addSpinner();
            setupAspectSpinner();
        } else if (templatesShown) {
            bottomBar.addBackButton();
            bottomBar.addEmptyLayout();
        } else {
            // Square-only mode gets no templates button, so its crop can never carry a template.
            if (!getIntent().getBooleanExtra("CROP_SQUARE_ONLY", false)) {
                bottomBar.addTemplatesButton();
            }
            bottomBar.addZoomButtons();
            bottomBar.addEmptyLayout();
        }
        bottomBar.addApplyButton();
    }

    @Override
    public void finish() {
        // Every exit, including the one at the end of applyCrop, releases the editing session
        // before closing.
        imageSession.release();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // While the template list is open, back cancels the preview and returns to the ratio
        // options instead of leaving.
        if (templatesShown) {
            restoreTemplateSelection();
            setTemplatesMode(false);
        } else {
            if (getIntent().getBooleanExtra("CROP_SQUARE_ONLY", false)) {
                AppCore.getOperationsManager().discardChanges();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_bar_apply_button:
                // Apply while templates are shown confirms the previewed template; otherwise an
                // unchanged crop takes the discard-or-finish path.
                if (templatesShown) {
                    selectedTemplatePosition = templatesAdapter.getSelectedPosition();
                    setTemplatesMode(false);
                } else if (isCropChanged()) {
                    applyCropAsync();
                } else {
                    confirmDiscardOrFinish();
                }
                break;
            case R.id.bottom_bar_back:
                restoreTemplateSelection();
                setTemplatesMode(false);
                break;
            case R.id.bottom_bar_templates:
                setTemplatesMode(true);
                break;
            case R.id.bottom_bar_zoom_in:
                zoomListener.zoomIn();
                break;
            case R.id.bottom_bar_zoom_out:
                zoomListener.zoomOut();
                break;
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Templates mode needs both a non-null extras bundle and the TEMPLATES flag.
        templatesOnly = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("TEMPLATES", false);

        if (templatesOnly) {
            setContentView(R.layout.crop_activity_templates);
            setToolbarTitle(R.string.templates);
        } else {
            setContentView(R.layout.crop_activity);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setToolbarTitle(R.string.crop);
        }

        imageSession = PSApplication.getEditorSession();

        selectionView = findViewById(R.id.mainImage);
        pageRelative = findViewById(R.id.page_relative);
        bottomBar = findViewById(R.id.configuration_component_layout);

        if (!templatesOnly) {
            initCropToolbar();
        }

        // Saved state takes priority over the intent's OPERATION_POSITION, so a recreated activity
        // keeps the user's unsaved zoom.
        if (savedInstanceState != null) {
            zoomHolder = new ZoomController((ZoomState) savedInstanceState.getSerializable("ZOOM_STATE"));
            fromHistory = savedInstanceState.getBoolean("FROM_HISTORY");
            zoomPow = savedInstanceState.getInt("ZOOM_POW");
            zoomRelative = savedInstanceState.getFloat("ZOOM_REL");
        } else {
            setInitialOperation(Operation.nameOf(9));
            if (!loadCropOperation(getIntent().getIntExtra("OPERATION_POSITION", -1))) {
                zoomHolder = new ZoomController();
            }
        }

        zoomListener = new ZoomListener(selectionView);
        zoomListener.setModel(zoomHolder);
        zoomListener.setDisplaySize(imageSession.getDisplayWidth(), imageSession.getDisplayHeight());
        zoomListener.setCropMode(true);
        zoomListener.setZoomPower(zoomPow);
        zoomListener.setZoomRelative(zoomRelative);

        // Init the model
        cropModel = new CropModel();
        // With no history crop the model is calculated for a new entry (-1); the session size is
        // then reset to the model's result.
        cropModel.position = fromHistory ? operationPosition : -1;
        cropModel.calculate();
        imageSession.resetSize();
        imageSession.setWidth(cropModel.width);
        imageSession.setHeight(cropModel.height);

        setupBottomBar();
        selectionView.setDisplayGrid(true);
        selectionView.setZoomState(zoomHolder.getZoomState());
        selectionView.setOnTouchListener(zoomListener);
        selectionView.setImage(BitmapLoader.prepareForDisplay(imageSession.getBitmap()));

        // The aspect quotient from the view is shared with the model, and templates mode watches
        // it below.
        zoomHolder.setAspectQuotient(selectionView.getAspectQuotient());

        if (templatesOnly) {
            selectionView.setSizeTemplatesScaleEnabled(true);
            final AspectQuotient aspectQuotient = selectionView.getAspectQuotient();
            // Waits until the view reports a positive aspect quotient, then detaches itself so it
            // runs once, refreshes the selection and applies spinner entry 0.
            aspectQuotient.addObserver(new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (aspectQuotient.getValue() > 0) {
                        aspectQuotient.deleteObserver(this);
                        selectionView.updateSelection();
                        applySpinnerAspect(0);
                    }
                }
            });
            return;
        }

        if (imageSession.getHistory() != null && imageSession.getHistory().size() > 0) {
            hasOperationHistory = true;
        }

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Fast crop defers the square ratio by 50 ms through the view's message queue, and
                // maximizes the selection only when there is no history.
                if (extras.getBoolean("fast_crop")) {
                    selectedRatio = 0;
                    selectionView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRatio(0);
                            if (!hasOperationHistory) {
                                selectionView.maximizeSelection();
                            }
                            optionsAdapter.setSelected(0);
                        }
                    }, 50L);
                } else if (extras.getBoolean("CROP_SQUARE_ONLY")) {
                    // Square-only mode hides the page container and forces ratio 0, maximizing the
                    // selection at once and applying the ratio a little later.
                    selectedRatio = 0;
                    selectionView.maximizeSelection();
                    pageRelative.setVisibility(View.GONE);
                    selectionView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRatio(0);
                            optionsAdapter.setSelected(0);
                        }
                    }, 50L);
                }
            } else {
                // With no extras at all, the selection starts in free ratio.
                selectionView.initSelection();
                setRatio(-3);
            }
        } else {
            selectedRatio = savedInstanceState.getInt("LAST_RATIO");
            // Restores the changed flag so an unchanged selection after rotation is not treated as
            // an edit.
            zoomListener.setChanged(savedInstanceState.getBoolean("IS_CHANGED"));
        }

        //setup bottom control panel
        optionsAdapter = new OptionsAdapter(this, selectedRatio, true, true);
        setOptions(optionsAdapter, selectedRatio);

        //setup templates list
        templatesAdapter = new TemplatesAdapter(this, true);
        if (fromHistory) {
            // A stored template of -1 means none; otherwise it is shifted by one because list
            // position 0 is the no-template entry (stored 2 gives position 3).
            int templatePosition = ((CropCookies) AppCore.getOperationsManager().getOperation(operationPosition).getCookie()).getTemplate();
            if (templatePosition >= 0) {
                selectedTemplatePosition = templatePosition + 1;
                templatesAdapter.setSelectedPosition(selectedTemplatePosition);
                refreshTemplateSelection();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the last ratio id as a string setting.
        PSApplication.getInstance().getSettings().setString("LAST_CROP_BUTTON_ID", String.valueOf(selectedRatio));
        selectionView.setOnTouchListener(null);
        // Removes the observers on the zoom state, including the listener attached in onCreate.
        zoomHolder.getZoomState().deleteObservers();
        // The templates-only mode never creates the templates list
        if (templatesAdapter != null) {
            templatesAdapter.release();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Each key written here is read back in onCreate under the same name.
        b.putSerializable("ZOOM_STATE", zoomHolder.getZoomState());
        b.putInt("ZOOM_POW", zoomListener.getZoomPower());
        b.putFloat("ZOOM_REL", zoomListener.getZoomRelative());
        b.putInt("LAST_RATIO", selectedRatio);
        b.putBoolean("IS_CHANGED", zoomListener.isChanged());
        b.putBoolean("FROM_HISTORY", fromHistory);
    }

    @Override
    protected void applyCropAsync() {
        // Shows the progress dialog immediately; applyCrop dismisses it when it completes.
        progressDialog.showDelayed(0L);
        final EditorCropActivity activity = this;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(activity::applyCrop);
        // shutdown lets the single submitted task finish and then stops the thread.
        executor.shutdown();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // State is restored in onCreate
    }
}
