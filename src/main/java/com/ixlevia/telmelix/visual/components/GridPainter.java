/*
 * Draws a translucent guide grid over a rectangle held in static fields, so other code can place
 * it with setBounds and toggle it with showGrid and hideGrid without a reference to the view.
 * setBounds stores the rectangle, and updateMatrix rescales it around the top center of the view
 * by the current scale, recomputes the cell layout and posts a redraw. The display option read
 * from preferences decides visibility: 2 shows the grid always, 1 lets showGrid and hideGrid
 * switch it, and any other value keeps it hidden.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.core.AppCore;

import app.resources.DimenRes;

public class GridPainter extends View {
    /**
     * originalBounds keeps the unscaled rectangle so each updateMatrix starts from it; bounds
     * holds the scaled copy that onDraw uses.
     */
    public static final RectF bounds = new RectF();
    public static final RectF originalBounds = new RectF();
    public static final Matrix matrix = new Matrix();

    private static int columns;
    private static int rows;
    public static float cellWidth;
    public static float cellHeight;
    public static boolean gridVisible;
    public static GridPainter instance;
    private static int displayOption;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineOffset;

    private float scale = 1.0f;

    public static int getDisplayOption() {
        return displayOption;
    }

    /**
     * Also sets gridVisible, so 2 shows the grid and any other value hides it until showGrid runs
     * under option 1; no redraw is requested here.
     */
    public static void setDisplayOption(int displayOption) {
        GridPainter.displayOption = displayOption;
        GridPainter.gridVisible = displayOption == 2;
    }

    @SuppressWarnings("unused")
    public GridPainter(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDisplayOption();
        initPaint();
    }

    public static void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
        originalBounds.set(left, top, right, bottom);
        // Without an instance the bounds are only stored; cell sizes are not recomputed until
        // setScale or a later setBounds runs with an instance present.
        if (instance != null) {
            instance.updateMatrix();
        }
    }

    /** Forgets the static grid state of the screen that is going away. */
    public static void clear() {
        bounds.setEmpty();
        originalBounds.setEmpty();
        matrix.reset();
        columns = 0;
        rows = 0;
        cellWidth = 0;
        cellHeight = 0;
    }

    public static void loadDisplayOption() {
        // Reads the DISPLAY_GRID preference; the constructor calls this so each new view picks up
        // the current setting.
        displayOption = AppCore.getPreferences().getInt("DISPLAY_GRID");
        gridVisible = (displayOption == 2);
    }

    private void updateMatrix() {
        bounds.set(originalBounds);
        matrix.reset();
        // Scaling about (width/2, 0) keeps the horizontal center and the top edge fixed: with
        // width 1000 and scale 0.5, bounds 0..1000 by 200..600 become 250..750 by 100..300.
        matrix.preScale(scale, scale, getWidth() / 2f, 0);
        matrix.mapRect(bounds);
        updateCellSize();
        // postInvalidate lets this redraw be requested from a thread other than the UI thread.
        postInvalidate();
    }

    private static void updateCellSize() {
        final float width = bounds.width();
        final float height = bounds.height();
        // Takes a seventh of the shorter side as the target cell size, fits whole cells along each
        // side, then stretches them to fill exactly; the two assignments inside min are
        // overwritten below. Bounds 700 by 1400 give 100, so 7 columns and 14 rows of 100 by 100;
        // 700 by 1050 give 7 columns and 10 rows of 100 by 105.
        final float minCellSize = Math.min(cellWidth = width / 7, cellHeight = height / 7);
        columns = (int) (width / minCellSize);
        rows = (int) (height / minCellSize);
        cellWidth = width / columns;
        cellHeight = height / rows;
    }

    public static void hideGrid() {
        // Only option 1 lets the grid be hidden on demand; under any other option this does
        // nothing.
        if (displayOption == 1) {
            gridVisible = false;
            if (instance != null) {
                instance.invalidate();
            }
        }
    }

    public static void showGrid() {
        if (displayOption == 1) {
            gridVisible = true;
            if (instance != null) {
                instance.invalidate();
            }
        }
    }

    private void initPaint() {
        // Half the indicator size serves both as stroke width and as the shift between each dark
        // line and its light companion.
        lineOffset = getResources().getDimension(DimenRes.wallpaper_indicator_size) / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!gridVisible) {
            return;
        }
        final float left = bounds.left;
        final float top = bounds.top;
        final float right = bounds.right;
        final float bottom = bounds.bottom;

        // Starting at 1 and stopping before columns draws only interior lines; the outer edges of
        // the bounds get none.
        for (int i = 1; i < columns; i++) {
            // Each line is drawn twice, a translucent dark one and a translucent light one shifted
            // right or down by one stroke width.
            paint.setColor(0x96000000);
            canvas.drawLine(left + cellWidth * i, top, left + cellWidth * i, bottom, paint);
            paint.setColor(0x96FFFFFF);
            canvas.drawLine(left + cellWidth * i + lineOffset, top, left + cellWidth * i + lineOffset, bottom, paint);
        }
        for (int i = 1; i < rows; i++) {
            paint.setColor(0x96000000);
            canvas.drawLine(left, top + cellHeight * i, right, top + cellHeight * i, paint);
            paint.setColor(0x96FFFFFF);
            canvas.drawLine(left, top + cellHeight * i + lineOffset, right, top + cellHeight * i + lineOffset, paint);
        }
    }

    /**
     * The scale is kept per view and reapplied whenever setBounds runs with this view as instance.
     */
    public void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

}
