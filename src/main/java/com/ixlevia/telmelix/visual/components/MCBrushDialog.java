/*
 * A dialog fragment that edits a brush with three sliders for size, blur and opacity, redrawing a
 * preview dot on a square bitmap as wide as the screen after each change. Slider values are
 * shifted by 50 and converted to radius and alpha, with inverse conversions setting the starting
 * slider positions. OK saves the brush to MCBrushStore and reports the saved position to the host
 * context if it implements BrushSelectionListener. The preview bitmap is released on OK, cancel
 * and back.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.utils.MCBrushStore;

import listeners.FragmentCallbackC;

public class MCBrushDialog extends DialogFragment implements FragmentCallbackC {

    private BrushSelectionListener listener;

    private Canvas canvas;

    private int screenSize;

    private Bitmap bitmap;
    private BrushPreviewComponent previewComponent;
    private MCBrush brush;

    /**
     * Must be used instead of the bare constructor if a starting brush is to be edited; without it
     * onCreateDialog falls back to a default brush.
     */
    public static MCBrushDialog newInstance(MCBrush brush) {
        MCBrushDialog dlg = new MCBrushDialog();
        dlg.setBrush(brush);
       return dlg;
    }

    /**
     * Builds a new MCBrush from the argument, so the dialog works on its own instance.
     */
    public void setBrush(MCBrush brush) {
        if (brush != null) {
            this.brush = new MCBrush(brush);
        } else {
            this.brush = new MCBrush(MCBrushStore.defaultBrushSize, -50, 255, MCBrush.Shape.CIRCLE);
        }
    }

    /**
     * Any exception from adding the fragment is swallowed, and then the dialog simply does not
     * appear; commitAllowingStateLoss lets it be added after the host saved its state.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The save callback is wired only when the host context implements BrushSelectionListener.
        if (getContext() instanceof  BrushSelectionListener) {
            listener = (BrushSelectionListener) getContext();
        }
        screenSize = PSApplication.getScreenWidth();
        bitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // The bitmap starts fully transparent so only the brush dot is visible in the preview.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (brush == null) {
            setBrush(null);
        }
        // Re-apply the current values to the brush
        brush.setRadius(brush.getRadius());
        brush.setBlur(brush.getBlurLevel());
        brush.setOpacity(brush.getOpacity());
        // The dot is drawn at the bitmap's center with the brush's own paint.
        canvas.drawCircle(screenSize / 2, screenSize / 2, brush.getRadius(), brush.getDotPaint());

        View view = View.inflate(getContext(), R.layout.mcbrush_dialog_layout, null);
        previewComponent = view.findViewById(R.id.brush_preview);
        previewComponent.setImageBitmap(bitmap);

        CustomScrollBar sensitivity = view.findViewById(R.id.sensitivity);
        CustomScrollBar blur = view.findViewById(R.id.blur);
        CustomScrollBar opacity = view.findViewById(R.id.opacity);

        sensitivity.setOnProgressChangeListener(this);
        sensitivity.setHintVisible(false);
        sensitivity.setDrawProgress(false);
        sensitivity.setCustomValue(true);
        sensitivity.setProgressValue(radiusToProgress(brush.getRadius()));

        blur.setOnProgressChangeListener(this);
        blur.setHintVisible(false);
        blur.setDrawProgress(false);
        blur.setCustomValue(true);
        blur.setProgressValue(brush.getBlurLevel());

        opacity.setOnProgressChangeListener(this);
        opacity.setHintVisible(false);
        opacity.setDrawProgress(false);
        opacity.setCustomValue(true);
        opacity.setProgressValue(alphaToProgress(brush.getOpacity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int position = MCBrushStore.getInstance().saveBrush(brush);
                        if (listener != null) {
                            listener.onBrushSelected(position);
                        }
                        recycleBitmap();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recycleBitmap();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        recycleBitmap();
                    }
                }).setView(view);

        return builder.create();
    }

    private int progressToAlpha(int progress) {
        return (int) (progress * 2.05F) + 50;
    }

    private int alphaToProgress(int alpha) {
        return (int) ((alpha - 50) * 100F / 205) - 50;
    }

    /**
     * Inverse of the radius formula in onProgressChanged. For example, with brushSizeUnit 20, radius
     * 40 gives -10, and -10 + 50 = 40 maps back to radius 40.
     */
    private int radiusToProgress(int radius) {
        return (radius - MCBrushStore.brushSizeUnit) * 2 * 20 / MCBrushStore.brushSizeUnit - 50;
    }

    /**
     * Raw progress is shifted by 50 before the radius and opacity formulas; blur takes the raw
     * value directly.
     */
    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        int progress = scrollBar.getProgress() + 50;

        // The previous dot is cleared first so a smaller radius does not leave the old, larger
        // circle behind.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        switch (scrollBar.getId()) {
            case R.id.sensitivity:
                // Radius runs from brushSizeUnit at 0 to 3.5 * brushSizeUnit at 100. For example,
                // brushSizeUnit 20 and 40 give 20 + 800 / 20 / 2 = 40.
                brush.setRadius(MCBrushStore.brushSizeUnit + MCBrushStore.brushSizeUnit * progress / 20 /2);
                break;
            case R.id.blur:
                brush.setBlur(scrollBar.getProgress());
                break;
            case R.id.opacity:
                // Shifted progress 100 gives alpha 205 + 50 = 255, and 0 gives 50.
                brush.setOpacity(progressToAlpha(progress));
                break;
            default:
        }
        canvas.drawCircle(screenSize / 2, screenSize / 2, brush.getRadius(), brush.getDotPaint());

        // The bitmap was changed in place, so the preview has to be invalidated to redraw it.
        previewComponent.invalidate();
    }

    /**
     * Setting the field to null makes repeated calls from more than one dialog callback harmless.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public interface BrushSelectionListener {
        void onBrushSelected(int position);
    }
}
