/*
 * Circular menu backdrop that places one CircleMenuButton per item along an arc and draws white
 * separator lines between them. setItems sizes the view to a square, then posts the button
 * placement so it runs after layout with real measurements. Buttons sit at the middles of equal
 * sectors of a configured angle range, starting 20 degrees clockwise of the top and going
 * counterclockwise. onDraw draws the sector edges with the same start and step, so the two must
 * change together.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;

public class CircleBackgroundView extends RelativeLayout {
    private Path path;
    private Matrix matrix;
    private Paint paint;
    private CircleMenuItem[] items;

    public CircleBackgroundView(Context context) {
        super(context);
        initView();
    }

    public CircleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        setBackgroundResource(R.drawable.circle_layout_bg);
        matrix = new Matrix();
        path = new Path();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
    }

    /**
     * This and the other size helpers return 0 when resources are unavailable.
     */
    private float getItemSize() {
        return getResources() == null? 0 : getResources().getDimensionPixelSize(R.dimen.circle_background_width);
    }

    protected final int getAngleRange() {
        return getResources() == null? 0 : getResources().getInteger(R.integer.addons_circle_angle_range);
    }

    public final void setItems(final CircleMenuItem... items) {
        // Kept for onDraw, which divides by its length, so it must hold at least one item.
        this.items = items;
        // Needs existing layout params, so the view must already sit in a parent or have been
        // inflated with them.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = (int) getItemSize();
        lp.height = (int) getItemSize();
        invalidate();
        // Posted so that getWidth, getHeight and getMeasuredHeight reflect the new square size. It
        // adds a new set of buttons to this layout each time it runs.
        post(new Runnable() {
            @Override
            public void run() {
                int count = items.length;
                int startAngle = -20;
                // Sector width in degrees. Each button is rotated by -(startAngle + angle/2) about
                // the center, which is its sector's midpoint. For a range of 120 and three items,
                // angle is 40 and the rotations are 0, -40 and -80.
                float angle = (float) getAngleRange() / count;
                // The arc radius is 2.7/7 of the measured height.
                float r = getMeasuredHeight() / 7.0f * 2.7f;
                PointF centerPoint = new PointF(getWidth() / 2.f, getHeight() / 2.f);
                PointF rPoint = new PointF(centerPoint.x, centerPoint.y - r);
                for (CircleMenuItem item : items) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-(startAngle + angle / 2.f), centerPoint.x, centerPoint.y);
                    float[] ptsR = new float[2];
                    matrix.mapPoints(ptsR, new float[]{rPoint.x, rPoint.y});
                    CircleMenuButton view = new CircleMenuButton(getContext());
                    view.setItem(item);
                    view.setIconSize(Math.round(getButtonWidth()));
                    view.setTitleTextSize(getButtonMargin());
                    int sx = Math.round(getButtonWidth() / 2.f);
                    int sy = Math.round(getButtonOuterWidth() / 2.f);
                    MarginLayoutParams lp = new MarginLayoutParams(Math.round(getButtonWidth()), LayoutParams.WRAP_CONTENT);
                    // The left margin centers the button horizontally on the arc point.
                    // Vertically, the point falls half of the button width plus the item margin
                    // below the button's top.
                    lp.setMargins(((int) ptsR[0]) - sx, ((int) ptsR[1]) - sy, 0, 0);
                    view.setLayoutParams(new LayoutParams(lp));
                    addView(view);
                    // The cast truncates each step, so the positions drift when the sector width
                    // is not whole: 100/3 gives start angles -20, 13 and 46.
                    startAngle = (int) (startAngle + angle);
                }
            }
        });
    }

    protected final float getButtonWidth() {
        return getResources() == null ? 0.f : getResources().getDimensionPixelSize(R.dimen.button_width);
    }

    protected final float getButtonOuterWidth() {
        return getResources() == null ? 0.f : getResources().getDimensionPixelSize(R.dimen.button_width) + getResources().getDimensionPixelSize(R.dimen.button_item_margin);
    }

    protected final float getButtonMargin() {
        return getResources() == null ? 0.f : getResources().getDimension(R.dimen.button_item_margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items != null) {
            // Each separator runs radially from height/6 to height/6 + height/4 out from the
            // center.
            int r = getHeight();
            int count = items.length;
            int angle = getAngleRange() / count;
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            int arcOffset = 6;
            path.reset();
            path.moveTo(centerX, centerY);
            path.rMoveTo(0, -r / arcOffset);
            path.rLineTo(0, -r / 4);
            matrix.reset();
            // The first line sits 20 degrees clockwise of the top, the edge of the first sector in
            // setItems.
            matrix.postRotate(20.0f, centerX, centerY);
            path.transform(matrix);
            canvas.drawPath(path, paint);
            matrix.reset();
            // Each pass rotates the already rotated path by one more sector, giving count + 1
            // lines, one per sector edge. This uses integer division, while setItems divides in
            // float.
            matrix.postRotate(-angle, centerX, centerY);
            for (int i = 0; i < count; i++) {
                path.transform(matrix);
                canvas.drawPath(path, paint);
            }
        }
    }
}
