/*
 * Dialog for editing a brush's size, blur and opacity, with a live preview and a save button.
 * newInstance or setBrush gives the dialog its own MCBrush. onCreateDialog builds the preview
 * bitmap and paints, then sets each CustomScrollBar from the brush through the progress
 * conversions. Each bar change comes back through onProgressChanged, which writes the matching
 * brush property and redraws the preview. Save stores the brush in MCBrushStore and passes the
 * returned id to the listener, while cancel and view destruction drop the preview bitmap.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnenor.android.R;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.utils.ResourceUtils;

import listeners.FragmentCallbackC;

public class BrushSizeDialog extends DialogFragment implements FragmentCallbackC {
    private OnBrushChangedListener listener;
    private Bitmap bitmap;
    private Canvas canvas;
    private ImageView preview;
    private MCBrush brush;
    private Paint paint;
    private int previewSize;
    /**
     * When false, the two advanced rows keep whatever visibility the layout gives them; it is set
     * only through newInstance.
     */
    private boolean showAdvanced;
    private int brushColor;

    /**
     * Redraws the whole preview into the shared bitmap: a grid and border in the accent paint,
     * then a centred dot with the brush radius, so the dot's size can be judged against the grid
     * cells.
     */
    private void drawPreview() {
        // Clears to transparent first because every call draws onto the same bitmap.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float step = previewSize / 6f;
        // Border lines are inset by half the stroke width so the full stroke lies inside the
        // bitmap instead of half of it being cut off at the edge.
        canvas.drawLine(0, paint.getStrokeWidth() / 2, previewSize, paint.getStrokeWidth() / 2, paint);
        canvas.drawLine(0, previewSize - paint.getStrokeWidth() / 2, previewSize, previewSize - paint.getStrokeWidth() / 2, paint);
        canvas.drawLine(paint.getStrokeWidth() / 2, 0, paint.getStrokeWidth() / 2, previewSize, paint);
        canvas.drawLine(previewSize - paint.getStrokeWidth() / 2, 0, previewSize - paint.getStrokeWidth() / 2, previewSize, paint);

        // Five inner lines each way split the square into six cells of previewSize/6.
        for (int i = 1; i < 6; i++) {
            canvas.drawLine(i * step, 0, i * step, previewSize, paint);
            canvas.drawLine(0, i * step, previewSize, i * step, paint);
        }

        // This local paint shadows the grid paint field for the rest of the method.
        Paint paint = brush.getDotPaint();
        // setColor also replaces alpha, so the brush alpha is read first and put back. The old
        // colour is restored after drawing, which leaves the brush's own dot paint as it was.
        int colorBefore = paint.getColor();
        int alpha = paint.getAlpha();
        paint.setColor(brushColor);
        paint.setAlpha(alpha);

        canvas.drawCircle(previewSize / 2f, previewSize / 2f, brush.getRadius(), paint);
        paint.setColor(colorBefore);
        // The ImageView already shows this bitmap, so invalidating it is enough to show the new
        // pixels.
        preview.invalidate();
    }

    private void clearPreview() {
        preview.setImageBitmap(null);
        bitmap = null;
    }
    /**
     * Maps progress 0..100 onto opacity 50..255. For example, 0 gives 50, 50 gives 50 + 102 = 152,
     * and 100 gives 255.
     */
    private int opacityFromProgress(int progress) {
        return 50 + (int) ((255 - 50) / 100f * progress);
    }

    /**
     * Inverse of opacityFromProgress, shifted into the bar's own range: opacity 255 gives 100 - 50
     * = 50 and opacity 50 gives -50. onProgressChanged adds the 50 back before converting.
     */
    private int opacityToProgress(int opacity) {
        return (int) (100 * (opacity - 50) / (float) (255 - 50)) - 50;
    }

    /**
     * Inverse of the size formula in onProgressChanged, again returning a bar value 50 below
     * progress. With unit u, a radius of 2u gives 40 - 50 = -10, and bar -10 turns back into u +
     * 40 * u / 40 = 2u.
     */
    private int radiusToProgress(int radius) {
        return (radius - MCBrushStore.brushSizeUnit) * 40 / MCBrushStore.brushSizeUnit - 50;
    }

    /**
     * Only the positive button saves: the dialog's working brush goes to the store, and listeners
     * receive the id the store returns.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        int id = MCBrushStore.getInstance().saveBrush(brush);
        if (listener != null) {
            listener.onBrushChanged(id);
        }
    }

    private void onCancelled(DialogInterface dialog) {
        clearPreview();
    }

    public interface OnBrushChangedListener {
        void onBrushChanged(int id);
    }


    public static BrushSizeDialog newInstance(MCBrush b, boolean showAdvanced) {
        BrushSizeDialog brushSizeDialog = new BrushSizeDialog();
        brushSizeDialog.setBrush(b);
        brushSizeDialog.showAdvanced = showAdvanced;
        return brushSizeDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog.Builder.setView supplies the container.
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.dialog_brush_size, null);
        if (brush == null) {
            // Recreated by the system without newInstance, so the default brush is used.
            setBrush(null);
        }

        // Stroke paint in the theme accent colour, used only for the grid and border in
        // drawPreview.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.selection_line_width));
        paint.setColor(ResourceUtils.resolveThemeAttr(getContext(), R.attr.colorAccent));

        // Colour for the preview dot; drawPreview swaps it in for the brush paint's colour while
        // keeping the brush alpha.
        brushColor = ResourceUtils.resolveThemeAttr(getContext(), 2130968950);
        previewSize = getResources().getDimensionPixelSize(R.dimen.brush_preview_size);
        bitmap = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        preview = view.findViewById(R.id.brush_size_preview);
        preview.setImageBitmap(bitmap);
        drawPreview();

        View spVieW = view.findViewById(R.id.brush_size_advanced_row);
        View spView2 = view.findViewById(R.id.brush_size_advanced_row_2);
        if (showAdvanced) {
            spVieW.setVisibility(View.VISIBLE);
            spView2.setVisibility(View.VISIBLE);
        }
        CustomScrollBar sizeScrollBar = view.findViewById(R.id.brush_size_scroll_bar);
        CustomScrollBar blurScrollBar = view.findViewById(R.id.brush_blur_scroll_bar);
        CustomScrollBar opacityScrollBar = view.findViewById(R.id.brush_opacity_scroll_bar);

        sizeScrollBar.setOnProgressChangeListener(this);
        sizeScrollBar.setHintVisible(false);
        sizeScrollBar.setDrawProgress(false);
        sizeScrollBar.setCustomValue(true);
        // Each bar is set from the brush before the dialog appears. Size and opacity go through
        // the converters, while blur is passed as is.
        sizeScrollBar.setProgressValue(radiusToProgress(brush.getRadius()));

        blurScrollBar.setOnProgressChangeListener(this);
        blurScrollBar.setHintVisible(false);
        blurScrollBar.setDrawProgress(false);
        blurScrollBar.setCustomValue(true);
        // Blur uses the raw bar value in both directions, with no 50 offset.
        blurScrollBar.setProgressValue(brush.getBlurLevel());

        opacityScrollBar.setOnProgressChangeListener(this);
        opacityScrollBar.setHintVisible(false);
        opacityScrollBar.setDrawProgress(false);
        opacityScrollBar.setCustomValue(true);
        opacityScrollBar.setProgressValue(opacityToProgress(brush.getOpacity()));

        // The negative button has no handler, so only a cancel, such as back or an outside touch,
        // reaches onCancelled.
        return new AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.save, this::onPositiveClick)
                .setNegativeButton(com.ironsource.sdk.mediation.R.string.cancel, null)
                .setOnCancelListener(this::onCancelled)
                .setView(view)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the listener once the view is gone means a later save no longer calls into the
        // old caller.
        listener = null;
        clearPreview();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adding itself with commitAllowingStateLoss means showing after the host has saved its
        // state doesn't raise the usual state-loss error.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ignored) {
            // the dialog is simply not shown
        }
    }

    /**
     * Works on a new MCBrush built from the given one, so bar changes reach the caller only
     * through the saved id. A null brush gives the default-size circle brush.
     */
    public void setBrush(MCBrush brush) {
        if (brush != null) {
            this.brush = new MCBrush(brush);
        } else {
            this.brush = new MCBrush(MCBrushStore.defaultBrushSize, -50, 255, MCBrush.Shape.CIRCLE);
        }
    }

    public void setListener(OnBrushChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        // Shifts the bar value by 50 onto the 0..100 scale that the size and opacity formulas
        // expect.
        int progress = scrollBar.getProgress() + 50;
        switch (scrollBar.getId()) {
            case R.id.brush_size_scroll_bar:
                // Radius is u + progress * u / 40 in integer steps, so progress 0 gives u and
                // progress 100 gives 3.5u. For example, with u = 8 and progress 30: 240 / 20 = 12,
                // / 2 = 6, giving radius 14.
                brush.setRadius(MCBrushStore.brushSizeUnit + progress * MCBrushStore.brushSizeUnit / 20 / 2);
                break;
            case R.id.brush_blur_scroll_bar:
                brush.setBlur(scrollBar.getProgress());
                break;
            case R.id.brush_opacity_scroll_bar:
                brush.setOpacity(opacityFromProgress(progress));
                break;
        }

        drawPreview();
    }
}
