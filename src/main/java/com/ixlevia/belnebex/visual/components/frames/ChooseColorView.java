package com.ixlevia.belnebex.visual.components.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.belnebex.visual.components.ColorSelectListener;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of colour swatches from the app's main palette. A tap selects a swatch and tells the
 * listener its colour. As a border picker the swatches are drawn as rings, the way a border shows.
 */
public class ChooseColorView extends View {

    /** The colours of the row, in palette order. */
    public static final List<Integer> COLORS = new ArrayList<>();

    static {
        for (int color : ColorPaletteView.mainPaletteValues) {
            COLORS.add(color);
        }
    }

    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorSelectListener colorListener;
    private boolean borderPicker;
    private int selectedColor = COLORS.get(0);

    public ChooseColorView(Context context) {
        this(context, null);
    }

    public ChooseColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * density);
        selectionPaint.setColor(0xFFFFFFFF);
    }

    public static boolean containsColor(int color) {
        return COLORS.contains(color);
    }

    public void setColorListener(ColorSelectListener listener) {
        colorListener = listener;
    }

    public void setBorderPicker(boolean borderPicker) {
        this.borderPicker = borderPicker;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Selects the colour as a touch would, telling the listener. */
    public void pickColor(int color) {
        setSelectedColor(color);
        if (colorListener != null) {
            colorListener.onColorSelected(color);
        }
    }

    /** Swatches are squares as tall as the view, side by side. */
    private float swatchSize() {
        return Math.min(getHeight(), getWidth() / (float) COLORS.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = swatchSize();
        float radius = size / 2f;
        swatchPaint.setStyle(borderPicker ? Paint.Style.STROKE : Paint.Style.FILL);
        swatchPaint.setStrokeWidth(size / 6f);
        for (int i = 0; i < COLORS.size(); i++) {
            float cx = i * size + radius;
            float cy = getHeight() / 2f;
            int color = COLORS.get(i);
            swatchPaint.setColor(color);
            canvas.drawCircle(cx, cy, borderPicker ? radius * 0.75f : radius * 0.85f, swatchPaint);
            if (color == selectedColor) {
                canvas.drawCircle(cx, cy, radius * 0.95f, selectionPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float size = swatchSize();
            int index = size > 0 ? (int) (event.getX() / size) : -1;
            if (index >= 0 && index < COLORS.size()) {
                setSelectedColor(COLORS.get(index));
                if (colorListener != null) {
                    colorListener.onColorSelected(selectedColor);
                }
                performClick();
            }
        }
        return true;
    }
}
