package com.ixlevia.telmelix.collage.components;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.PaletteView;

/**
 * The colour panel of a layer screen: a row of colours (ChooseColorView) laid into the screen's
 * root with the given params and, on demand, a PaletteView over it that fine-tunes the selected
 * colour. Applying the palette selects its colour in the row; the host hears of each strip choice
 * (ColorPanelListener) and of the palette closing (ColorPickerCallback).
 */
public class CollageLayerPanel {

    private final FrameLayout container;
    private final ChooseColorView colorPicker;
    private final PaletteView paletteView;
    private final ColorPanelListener panelListener;
    private ColorPickerCallback colorPickerCallback;

    public CollageLayerPanel(Activity activity, RelativeLayout.LayoutParams params, ColorPanelListener panelListener,
            RelativeLayout parent) {
        this.panelListener = panelListener;
        container = new FrameLayout(activity);
        colorPicker = new ChooseColorView(activity);
        paletteView = new PaletteView(activity);
        paletteView.setVisibility(View.GONE);
        container.addView(colorPicker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(paletteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.GONE);
        parent.addView(container, params);
    }

    public void setColorPickerCallback(ColorPickerCallback callback) {
        colorPickerCallback = callback;
    }

    public ChooseColorView getColorPicker() {
        return colorPicker;
    }

    public void setColorPickerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            paletteView.setVisibility(View.GONE);
        }
    }

    public void refreshColorPicker() {
        container.bringToFront();
        colorPicker.invalidate();
    }

    public void setPaletteListener(PaletteView.PaletteListener listener) {
        paletteView.setPaletteViewListener(listener);
    }

    public boolean isPaletteVisible() {
        return paletteView.getVisibility() == View.VISIBLE;
    }

    /** The palette opens on a colour of the row; while it is open no other is added. */
    public boolean canAddColor() {
        return container.getVisibility() == View.VISIBLE && !isPaletteVisible();
    }

    /** Opens the palette; the row's colour is its strip, and the host is told of that choice. */
    public void showPalette() {
        paletteView.setVisibility(View.VISIBLE);
        paletteView.bringToFront();
        int color = colorPicker.getSelectedColor();
        panelListener.onColorStripSelected(color, color);
    }

    public void applyColor(int color, int colorStrip) {
        if (!isPaletteVisible()) {
            paletteView.setVisibility(View.VISIBLE);
            paletteView.bringToFront();
        }
        paletteView.setColorAsync(color, colorStrip, true);
    }

    /** The palette's colour becomes the row's selection, as if it had been touched there. */
    public void applyPaletteColor() {
        colorPicker.pickColor(paletteView.getSelectedColor());
    }

    public void hidePalette() {
        closePalette(true);
    }

    public void cancelPalette() {
        closePalette(false);
    }

    private void closePalette(boolean applied) {
        paletteView.hideAndApply(applied);
        if (colorPickerCallback != null) {
            colorPickerCallback.onColorPickerHidden();
        }
    }
}
