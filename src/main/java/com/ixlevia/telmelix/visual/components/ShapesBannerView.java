/*
 * Sizes a LinearLayout to the aspect ratio of the banner_manual_correction drawable and uses that
 * drawable as its background. The drawable's pixel size is read once at construction. onMeasure
 * then keeps the width the parent offers and derives the height from it.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class ShapesBannerView extends LinearLayout {

    private BitmapFactory.Options bannerOptions;
    
    public ShapesBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBannerBounds();
    }


    public ShapesBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBannerBounds();
    }

    private void loadBannerBounds() {
        bannerOptions = new BitmapFactory.Options();
        // Decodes only the dimensions into outWidth and outHeight; no bitmap is allocated, and
        // decodeResource returns null in this mode.
        bannerOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(PSApplication.getInstance().getResources(), R.drawable.banner_manual_correction, bannerOptions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec's size whatever its mode. Example: a 600x200 banner with a width of 1080
        // gives a scale of 1.8, so the view measures 1080x360.
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        float scale = (float) measuredWidth / bannerOptions.outWidth;
        int scaledBannerWidth = (int)(bannerOptions.outWidth * scale);
        int scaledBannerHeight = (int)(bannerOptions.outHeight * scale);
        setMeasuredDimension(scaledBannerWidth, scaledBannerHeight);
        setBackgroundResource(R.drawable.banner_manual_correction);
    }
}
