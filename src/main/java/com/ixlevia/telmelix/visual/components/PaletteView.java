/*
 * Draws a color picker made of three parts: a palette of int pixels filled by PaletteUtils for the
 * current strip color, a strip painted in the selected color, and a ring that marks the picked
 * point. The size is not known at construction, so a one-shot global layout listener builds the
 * palette and places the strip below it in portrait or to its right otherwise. Touches, setColor
 * and setColorStrip move the marker or refill the palette, and they report the color under it
 * through PaletteListener. Both color setters return early until the palette exists, and the pixel
 * array is freed on detach and rebuilt on reattach.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.PaletteUtils;

public class PaletteView extends View {

    /**
     * Each instance keeps its own pixel array. It is rebuilt only when the size changes, is dropped
     * on detach and is rebuilt on a later attach.
     */
    private int[] paletteColors;

    /**
     * The base color the palette was last filled for; a different value forces a refill.
     */
    private int stripColor;
    /**
     * The color under the marker. 0 means nothing has been picked yet, which makes updatePalette
     * start at the center.
     */
    private int selectedColor;

    /**
     * Marker position in view pixels inside the palette area.
     */
    private float pointX;
    private float pointY;

    private int paletteWidth;
    private int paletteHeight;

    /**
     * Read once when the view is created; nothing here changes it afterwards.
     */
    private boolean stripBelow = PSApplication.isPortrait();

    /**
     * Width of the white ring around the marker: two one_dp units.
     */
    private int strokeWidth = getResources().getDimensionPixelSize(R.dimen.one_dp) * 2;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleRadius;
    private Rect stripRect;

    private PaletteListener listener;

    /**
     * Receives palette color events.
     */
    public interface PaletteListener {
        void onColorChanged(int color);
        void onColorApplied(boolean isColorApplied);
    }

    public PaletteView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);

        // Marker radius of ten one_dp units; the white disc drawn under the marker is strokeWidth
        // larger.
        circleRadius = getResources().getDimensionPixelSize(R.dimen.one_dp) * 10;
        stripRect = new Rect();

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Layouts with zero width are skipped. The first layout that has a size removes
                // the listener, so the palette is built from here only once.
                if (getWidth() != 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    updatePalette();
                    // Portrait example: a 400x600 view gets a 400x390 palette and the strip
                    // rectangle (0,390)-(400,600).
                    if (stripBelow) {
                        stripRect.set(0, paletteHeight, getWidth(), getHeight());
                    } else {
                        stripRect.set(paletteWidth, 0, getWidth(), paletteHeight);
                    }
                    invalidate();
                }
            }
        });

    }

    /**
     * Hides the view at once and posts the apply callback, so the listener runs on a later pass of
     * the UI thread, after this call returns.
     */
    public void hideAndApply(final boolean isColorApplied) {
        setVisibility(View.GONE);
        post(new Runnable() {
            @Override
            public void run() {
                notifyColorApplied(isColorApplied);
            }
        });
    }

    public void setPaletteViewListener(PaletteListener listener) {
        this.listener = listener;
    }

    /**
     * Works out the palette size, refills the pixel array only when its size changed, then places
     * the marker on the selected color and reports that color.
     */
    private void updatePalette() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if (stripBelow) {
            paletteWidth = getWidth();
            // Portrait example: a 400x600 view gives a 400x390 palette, 156000 pixels in all.
            paletteHeight = (int) (getHeight() * .65);
        } else {
            paletteWidth = (int) (getWidth() * .65);
            paletteHeight = getHeight();
        }

        final int matrixSize = paletteWidth * paletteHeight;
        // A rebuild at the same size keeps the existing pixels, so a change of strip color has to
        // go through setColorStrip or setColor to be refilled.
        if (paletteColors == null || paletteColors.length != matrixSize) {
            paletteColors = new int[matrixSize];

            PaletteUtils.fillPalette(paletteColors, paletteWidth, paletteHeight, stripColor);
        }

        if (selectedColor != 0) {
            for (int index = 0; index < paletteColors.length; index++) {
                if (selectedColor == paletteColors[index]) {
                    // Integer division gives the row and the remainder gives the column: index
                    // 1005 in a palette 400 wide is row 2, column 205. If the color is not in the
                    // palette, the marker keeps its last position.
                    pointY = index / paletteWidth;
                    pointX = index - pointY * paletteWidth;
                    break;
                }
            }
        } else {
            pointX = paletteWidth / 2;
            pointY = paletteHeight / 2;
            // With no earlier pick, the marker starts at the center and the color found there
            // becomes the selection.
            selectedColor = paletteColors[((int) pointY) * paletteWidth + ((int) pointX)];
        }

        notifyColorChanged(selectedColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first build or after a detach.
        if (paletteWidth != 0 && paletteHeight != 0 && paletteColors != null) {
            paint.setColor(selectedColor);
            canvas.drawRect(stripRect, paint);
            // The array is drawn as rows of paletteWidth ints from the top-left corner, without
            // alpha, so it fills the area the strip leaves free.
            canvas.drawBitmap(paletteColors, 0, paletteWidth, 0, 0, paletteWidth, paletteHeight, false, null);

            paint.setColor(Color.WHITE);
            // A white disc strokeWidth larger than the colored disc gives the marker its white
            // ring.
            canvas.drawCircle(pointX, pointY, circleRadius + strokeWidth, paint);
            paint.setColor(selectedColor);
            canvas.drawCircle(pointX, pointY, circleRadius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pixel array; onDraw and both color setters skip their work until it is
        // rebuilt.
        paletteColors = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only when a size is already known. A first attach before layout is left to the
        // layout listener.
        if (paletteColors == null && getWidth() != 0) {
            updatePalette();
            invalidate();
        }
    }

    public void setColorStrip(final int colorStrip, boolean notify) {
        if (paletteWidth == 0 || paletteHeight == 0 || paletteColors == null) {
            return;
        }

        // The palette is refilled only on a real change of strip color; the marker stays where it
        // is and the color under it is read again.
        if (stripColor != colorStrip) {
            PaletteUtils.fillPalette(paletteColors, paletteWidth, paletteHeight, colorStrip);
        }

        stripColor = colorStrip;

        int index = (int) pointY * paletteWidth + (int) pointX;
        // Guards against a stored point that lies past the end of the array.
        if (index < paletteColors.length) {
            selectedColor = paletteColors[index];
            if (notify) {
                notifyColorChanged(selectedColor);
            }
        }

        invalidate();
    }

    public void setColorAsync(final int color, final int colorStrip, final boolean notify) {
        // Runs setColor later on the UI thread instead of inside the caller's frame; it still does
        // nothing if the palette has not been built by then.
        post(new Runnable() {
            @Override
            public void run() {
                setColor(color, colorStrip, notify);
            }
        });
    }

    public void setColor(int color, int colorStrip, boolean notify) {
        if (paletteWidth == 0 || paletteHeight == 0 || paletteColors == null) {
            return;
        }

        // Alpha is forced to full, so the caller's alpha plays no part in matching: 0x00336699
        // becomes 0xff336699.
        color = color | 0xff000000;
        colorStrip = colorStrip | 0xff000000;

        if (stripColor != colorStrip) {
            PaletteUtils.fillPalette(paletteColors, paletteWidth, paletteHeight, colorStrip);
        }

        stripColor = colorStrip;
        selectedColor = color;

        boolean found = false;
        for (int index = 0; index < paletteColors.length; index++) {
            if (color == paletteColors[index]) {
                found = true;
                pointY = index / paletteWidth;
                pointX = index - pointY * paletteWidth;
                break;
            }
        }

        // Fallback: take the first pixel within 5 of the color on each of red, green and blue. If
        // none matches, the marker stays where it was, while selectedColor still takes the
        // requested color.
        if (!found) {
            for (int index = 0; index < paletteColors.length; index++) {
                if (colorsMatch(color, paletteColors[index], 5)) {
                    pointY = index / paletteWidth;
                    pointX = index - pointY * paletteWidth;
                    break;
                }
            }
        }

        if (notify) {
            notifyColorChanged(selectedColor);
        }

        invalidate();
    }

    /**
     * Per-channel tolerance test; alpha is not compared.
     */
    private boolean colorsMatch(int color1, int color2, int accuracy) {
        return Math.abs(Color.blue(color1) - Color.blue(color2)) <= accuracy
                && Math.abs(Color.red(color1) - Color.red(color2)) <= accuracy
                && Math.abs(Color.green(color1) - Color.green(color2)) <= accuracy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                pointX = event.getX();
                pointY = event.getY();

                // X is clamped to 1..paletteWidth-2 and Y to 0..paletteHeight-1, so a touch over
                // the strip is pinned to the palette edge: in a palette 400 wide, x = 450 becomes
                // 398.
                if (pointX < 1) {
                    pointX = 1;
                }

                if (pointX >= paletteWidth - 1) {
                    pointX = paletteWidth - 2;
                }

                if (pointY < 0) {
                    pointY = 0;
                }

                if (pointY >= paletteHeight) {
                    pointY = paletteHeight - 1;
                }

                int index = ((int) pointY) * paletteWidth + (int) pointX;
                selectedColor = paletteColors[index];

                notifyColorChanged(selectedColor);

                invalidate();
                break;
            }
        }

        // Consuming every event, the DOWN included, keeps the following MOVE events of the gesture
        // coming to this view.
        return true;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void notifyColorChanged(int color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    private void notifyColorApplied(boolean isColorApplied) {
        if (listener != null) {
            listener.onColorApplied(isColorApplied);
        }
    }
}
