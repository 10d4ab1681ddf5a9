/*
 * An ImageView that paints an overlay bitmap, decoded once from a drawable resource, at its
 * top-left corner over its image. The overlay appears only after setNoiseImage has been called and
 * while NoiseElementManager has an element for this view's id whose pack id ContentAvailability
 * contains.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.ContentAvailability;
import com.ixlevia.telmelix.utils.NoiseElementManager;

public class CustomNoiseElementView extends ImageView {
    private Bitmap noiseBitmap;
    /**
     * Only setNoiseImage changes this flag, and only to true, so once shown the overlay depends on
     * the two manager checks alone.
     */
    private boolean noiseVisible = false;

    public CustomNoiseElementView(Context context) {
        this(context, null);
    }

    public CustomNoiseElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNoiseElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        noiseBitmap = BitmapUtils.decodeBitmap(getResources(), R.drawable.color_picker_alpha);
    }

    public final void setNoiseImage(Bitmap bmp) {
        super.setImageBitmap(bmp);
        this.noiseVisible = true;
        // Redraws so onDraw applies the new image and flag.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (NoiseElementManager.getInstance().getElement(getId()) != null && noiseVisible && ContentAvailability.getInstance().contains(NoiseElementManager.getInstance().getElement(getId()).getPackId())) {
            // Drawn after super.onDraw, so the overlay covers the image from the view's origin
            // without scaling.
            canvas.drawBitmap(noiseBitmap, 0, 0, null);
        }
    }
}
