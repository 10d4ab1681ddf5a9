package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ColorUtils;

import colors.ColorSelectionListener;
import listeners.ColorEventListener;

/**
 * The colour panel of the frames screen. A palette (ColorPaletteView) is laid into the screen's
 * root view with the given layout params and, in its place on demand, the custom colour editor
 * (ColorPickerView: hex and RGB fields). A colour tapped in the palette goes to the panel
 * listener, and a second tap on it confirms it and closes the panel; editing a custom colour asks
 * the listener for the editor. The editor reports each colour it takes to the custom colour
 * listener and, when it closes, whether its colour was applied; an applied colour joins the
 * palette's custom colours.
 */
public class ColorPanel implements ColorEventListener {
    /** The screen the panel reports to. */
    public interface PanelListener extends ColorSelectionListener {
        /** The custom colour editor is asked for on a colour, with its opacity in percent. */
        void onCustomColorRequested(int color, int opacity);

        void onColorPanelClosed();
    }

    /** Told the colours the custom editor takes and its closing. */
    public interface CustomColorListener {
        void onColorChanged(int color);

        void onCustomColorClosed(boolean applyButtonVisibility);
    }

    private final ColorPaletteView palette;
    private final ColorPickerView picker;
    private PanelListener panelListener;
    private CustomColorListener customColorListener;
    private boolean panelVisible;
    /** The editor's colour with the opacity it was opened at, and whether it was applied. */
    private int customColor;
    private int customAlpha = 0xFF;
    private boolean customApplied;

    public ColorPanel(Activity activity, RelativeLayout.LayoutParams params) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        palette = new ColorPaletteView(activity, new int[0], AppCore.isTabletLayout(), R.layout.color_palette, -1);
        palette.addColorListener(color -> {
            if (panelListener != null) {
                panelListener.onColorSelected(color);
            }
        });
        palette.setColorViewEventListener(this);
        picker = new ColorPickerView(activity, this::onCustomColorChanged, true);
        palette.setVisibility(View.GONE);
        picker.setVisibility(View.GONE);
        root.addView(palette, params);
        // The editor takes the palette's place: a copy of its layout params, rules included.
        root.addView(picker, new RelativeLayout.LayoutParams(params));
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public void setCustomColorListener(CustomColorListener listener) {
        customColorListener = listener;
    }

    public ColorPickerView getColorPicker() {
        return picker;
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    /** Shows or hides the panel with whichever of palette and editor it shows. */
    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
        boolean custom = isCustomPickerShown();
        palette.setVisibility(visible && !custom ? View.VISIBLE : View.GONE);
        if (!visible) {
            closeCustomPicker();
        }
    }

    /** The palette alone, on top of the screen's views and scrolled to its selected colour. */
    public void showPalette() {
        picker.setVisibility(View.GONE);
        palette.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
        palette.bringToFront();
        palette.refreshActivePalette();
    }

    public boolean isCustomPickerShown() {
        return picker.getVisibility() == View.VISIBLE;
    }

    /** The editor on the palette's selected colour, at full opacity. */
    public void openCustomPicker() {
        openCustomPickerAt(palette.getSelectedColor(), 100);
    }

    public void openCustomPickerAt(int color, int opacity) {
        customColor = color;
        customAlpha = Math.round(opacity * 255 / 100f);
        customApplied = false;
        picker.setColor(color);
        picker.setLastColor(color);
        panelVisible = true;
        palette.setVisibility(View.GONE);
        picker.setVisibility(View.VISIBLE);
        picker.bringToFront();
    }

    /** Adds the editor's colour to the custom colours and selects it, which the panel listener hears. */
    public void applyCustomColor() {
        customApplied = true;
        palette.selectColor(customColor, ColorUtils.defaultColorFor(customColor), true);
    }

    /** Leaves the editor's colour: the fields go back to the colour it was opened on. */
    public void cancelCustomColor() {
        customApplied = false;
        picker.setColor(picker.getLastColor());
        closeCustomPicker();
    }

    /** Back to the palette; the custom colour listener hears whether the colour was applied. */
    public void closeCustomPicker() {
        if (!isCustomPickerShown()) {
            return;
        }
        picker.setVisibility(View.GONE);
        palette.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
        if (customColorListener != null) {
            customColorListener.onCustomColorClosed(customApplied);
        }
        customApplied = false;
    }

    /** A colour picked on the photo: selected in the palette, stored as a custom colour when no palette holds it. */
    public void addRecentColor(int color) {
        palette.selectColor(color, ColorUtils.defaultColorFor(color), false);
    }

    private void onCustomColorChanged(int color) {
        customColor = (color & 0xFFFFFF) | (customAlpha << 24);
        if (customColorListener != null) {
            customColorListener.onColorChanged(customColor);
        }
    }

    @Override
    public void onEditColor(int selectedColor, int defaultColor) {
        if (panelListener != null) {
            panelListener.onCustomColorRequested(selectedColor, 100);
        }
    }

    @Override
    public void onSelectedColorClick() {
        if (panelListener != null) {
            panelListener.onColorPanelClosed();
        }
    }
}
