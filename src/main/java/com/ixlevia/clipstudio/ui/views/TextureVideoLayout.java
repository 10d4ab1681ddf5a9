/*
 * Paints bars over its children so the content keeps a target aspect ratio. After the children
 * draw, dispatchDraw fits the largest centered rectangle of the video ratio, or of the texture
 * ratio when the video one is unset, and fills the strips outside it with the background color.
 * When both ratios are known, it then fits a texture-ratio rectangle inside that area and fills
 * what is left over in black. Both passes reuse the four Rect fields on every draw.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.resources.ColorRes2;

/**
 * Draws bars around the video area so that it keeps its aspect ratio.
 * If the texture aspect ratio differs from the video one, black bars are drawn
 * inside the video area where the texture does not cover it.
 */
public class TextureVideoLayout extends FrameLayout {

    /**
     * -1 means unset; each ratio is read as width divided by height.
     */
    private float videoRatio = -1;
    private float textureRatio = -1;

    /**
     * Reused for both the background bars and the black bars, so no rectangles are allocated while
     * drawing.
     */
    private Rect topBarRect = new Rect();
    private Rect bottomBarRect = new Rect();
    private Rect leftBarRect = new Rect();
    private Rect rightBarRect = new Rect();
    private Paint backgroundPaint = new Paint();
    private Paint blackPaint = new Paint();

    public TextureVideoLayout(Context context) {
        super(context);
        initPaints();
    }

    public TextureVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TextureVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint.setColor(getContext().getResources().getColor(ColorRes2.videoBackground));
        blackPaint.setColor(Color.BLACK);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The children draw first so the bars paint over them.
        super.dispatchDraw(canvas);
        float ratioToUse = videoRatio == -1 ? textureRatio : videoRatio;
        // With no size or no ratio nothing is drawn; the zero checks also keep the width/height
        // division below from dividing by zero.
        if (getWidth() == 0 || getHeight() == 0 || ratioToUse == -1) {
            return;
        }
        int top = 0;
        int left = 0;
        int right = getWidth();
        int bottom = getHeight();
        float ratio = (float) getWidth() / getHeight();
        // The view is wider than the target, so bars go left and right. Example: a 1000x500 view
        // (ratio 2.0) with target 1.5 gives left = (1000 - 750) / 2 = 125, so bars cover 0..125
        // and 875..1000.
        if (ratio > ratioToUse) {
            left = (int) ((getWidth() - getHeight() * ratioToUse) / 2);
            leftBarRect.left = 0;
            leftBarRect.right = left;
            leftBarRect.top = 0;
            leftBarRect.bottom = getHeight();
            canvas.drawRect(leftBarRect, backgroundPaint);
            rightBarRect.left = getWidth() - left;
            rightBarRect.right = getWidth();
            rightBarRect.top = 0;
            rightBarRect.bottom = getHeight();
            canvas.drawRect(rightBarRect, backgroundPaint);
            right = getWidth() - left;
        } else {
            // Equal ratios land here with top = 0, which gives empty bars.
            top = (int) ((getHeight() - getWidth() / ratioToUse) / 2);
            topBarRect.left = 0;
            topBarRect.right = getWidth();
            topBarRect.top = 0;
            topBarRect.bottom = top;
            canvas.drawRect(topBarRect, backgroundPaint);
            bottomBarRect.left = 0;
            bottomBarRect.right = getWidth();
            bottomBarRect.top = getHeight() - top;
            bottomBarRect.bottom = getHeight();
            canvas.drawRect(bottomBarRect, backgroundPaint);
            bottom = getHeight() - top;
        }

        // The inner black bars need both ratios, since they compare the texture with the video
        // area just found.
        if (videoRatio == -1 || textureRatio == -1) {
            return;
        }
        float videoWidth = right - left;
        float videoHeight = bottom - top;
        ratio = videoWidth / videoHeight;
        // Continuing the example, a 750x500 area (ratio 1.5) with texture ratio 1.0 gives leftBar
        // = (750 - 500) / 2 = 125, so black covers 125..250 and 750..875.
        if (textureRatio < ratio) {
            int leftBar = (int) ((videoWidth - videoHeight * textureRatio) / 2);
            leftBarRect.left = left;
            leftBarRect.right = left + leftBar;
            leftBarRect.top = top;
            leftBarRect.bottom = bottom;
            canvas.drawRect(leftBarRect, blackPaint);
            rightBarRect.left = right - leftBar;
            rightBarRect.right = right;
            rightBarRect.top = top;
            rightBarRect.bottom = bottom;
            canvas.drawRect(rightBarRect, blackPaint);
        } else {
            int topBar = (int) ((videoHeight - videoWidth / textureRatio) / 2);
            topBarRect.left = left;
            topBarRect.right = right;
            topBarRect.top = top;
            topBarRect.bottom = top + topBar;
            canvas.drawRect(topBarRect, blackPaint);
            bottomBarRect.left = left;
            bottomBarRect.right = right;
            bottomBarRect.top = bottom - topBar;
            bottomBarRect.bottom = bottom;
            canvas.drawRect(bottomBarRect, blackPaint);
        }
    }
}
