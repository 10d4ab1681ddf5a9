/*
 * A banner image that paints a red discount badge, such as "-30%", in its bottom-right corner.
 * initBadge reads the percentage from the SHOW_PRO_DEAL2 preference once and measures the text.
 * onMeasure rebuilds the badge outline for the new size, and onDraw paints that outline and then
 * the text over the image.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class ProDealBannerView extends ImageReveal {

    private String badgeText;
    private TextPaint badgeTextPaint;
    private Paint badgePaint;
    private Path badgePath;
    private Paint.FontMetrics fontMetrics;
    private int badgeHeight;
    private int badgeWidth;
    private int badgeMargin;

    public ProDealBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBadge();
    }

    /**
     * The text is fixed here, so a later change to the preference shows only in a newly created
     * view; badgeWidth is the text width plus one margin on each side.
     */
    private void initBadge() {
        final float badgeTextSize = getResources().getDimension(R.dimen.sale_text_size);

        badgePath = new Path();
        badgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        badgeTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        badgeTextPaint.setTextSize(badgeTextSize);
        badgeTextPaint.setColor(Color.WHITE);
        fontMetrics = badgeTextPaint.getFontMetrics();

        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        badgeText = "-" + PSApplication.getInstance().getPreferences().getInt("SHOW_PRO_DEAL2") + "%";

        final Rect bounds = new Rect();
        badgeTextPaint.getTextBounds(badgeText, 0, badgeText.length(), bounds);
        badgeHeight = bounds.height();
        badgeWidth = bounds.width();

        badgeMargin = getResources().getDimensionPixelSize(R.dimen.sale_text_margin);
        badgeWidth += badgeMargin * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        canvas.drawPath(badgePath, badgePaint);
        // The text starts one margin inside the badge's left edge, and its baseline sits half a
        // margin, less the font leading, above the bottom.
        canvas.drawText(badgeText, width - badgeWidth + badgeMargin, height - fontMetrics.leading - badgeMargin / 2, badgeTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The outline is a box badgeWidth wide and badgeHeight plus one margin tall at the bottom
        // right, plus a slope reaching three margins further left along the bottom. For a 500 ×
        // 200 view with width 80, height 20 and margin 10, the points are (420,170), (500,170),
        // (500,200), (420,200) and (390,200). On narrow views the slope's end is clamped at x = 0.
        badgePath.reset();
        badgePath.moveTo(viewWidth - badgeWidth, viewHeight - badgeHeight - badgeMargin);
        badgePath.lineTo(viewWidth, viewHeight - badgeHeight - badgeMargin);
        badgePath.lineTo(viewWidth, viewHeight);
        badgePath.lineTo(viewWidth - badgeWidth, viewHeight);
        int x = viewWidth - badgeWidth - (badgeMargin * 3);
        if (x < 0) {
            x = 0;
        }
        badgePath.lineTo(x, viewHeight);

        badgePath.close();
    }

    public ProDealBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge();
    }
}
