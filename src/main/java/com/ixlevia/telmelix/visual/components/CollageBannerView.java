/*
 * A LinearLayout that sizes itself to the collage promo drawable's aspect ratio at the full width
 * it is offered, and uses that drawable as its background. The drawable's pixel size is read once
 * at construction without decoding its pixels, and every measure pass scales it.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class CollageBannerView extends LinearLayout {
    private BitmapFactory.Options boundsOptions;

    public CollageBannerView(final Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadBounds();
    }

    public CollageBannerView(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBounds();
    }

    public CollageBannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadBounds();
    }

    public CollageBannerView(Context context) {
        super(context);
        loadBounds();
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight, so no bitmap is allocated here.
     */
    private void loadBounds() {
        boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;

        Resources resources = PSApplication.getInstance().getResources();
        BitmapFactory.decodeResource(resources, R.drawable.collage_bg_promo, boundsOptions);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Scales the drawable to the offered width. For example, a 720×400 image in a 1080 px
        // parent gives a ratio of 1.5, so the view is 1080×600.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        float ratio = parentWidth / (float) boundsOptions.outWidth;

        int width = (int) (boundsOptions.outWidth * ratio);
        int height = (int) (boundsOptions.outHeight * ratio);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
        // Children are measured within the scaled size, and the view then fixes its own size to it
        // whatever the children ask for.
        setMeasuredDimension(width, height);

        setBackgroundResource(R.drawable.collage_bg_promo);
    }
}
