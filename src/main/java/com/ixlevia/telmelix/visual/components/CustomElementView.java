/*
 * An ImageView that draws its image with a matrix scale and an optional rotation about the center,
 * with a full-size lock overlay on top. When its spec type is positive, it draws a lock badge in
 * the top-right corner if the pack resolved from its view id and spec type is locked.
 * configureSpec sets the spec type and, for type 6, a fill rectangle; drawBadge reads these on
 * every draw. Lite builds skip the badge entirely.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.PackIdResolver;

import app.resources.ColorRes2;
import app.resources.ResourceIds;

public class CustomElementView extends ImageView {
    private int categoryId;

    private boolean lockEnabled = true;
    public boolean showLockIcon;
    /**
     * 0 means no badge is drawn; 4 and 6 add a shape behind the lock.
     */
    private int specType = 0;
    private Bitmap lockBitmap;

    private Path trianglePath;
    private Paint trianglePaint;
    private float triangleSize;
    private Rect fillRect;
    private Paint fillPaint;

    /**
     * Shared by all instances, so onDraw allocates no rectangle.
     */
    private static Rect tempRect = new Rect();

    /**
     * Static and reassigned by each constructor, so all instances draw the drawable loaded last.
     */
    private static Drawable lockIcon;
    private float rotateAngle = 0;

    public CustomElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
        lockBitmap = BitmapUtils2.decodeResource(getResources(), ResourceIds.lockBadge);

        trianglePath = new Path();
        trianglePaint = new Paint();
        trianglePaint.setColor(context.getResources().getColor(ColorRes2.lockTriangle));
        // The triangle side is 1.7 times the badge width, so a 20 px badge gives 34 px. Its
        // corners (0,0), (s,0) and (s,s) cover the top-right half of a square.
        triangleSize = lockBitmap.getWidth() * 1.7f;
        trianglePath.moveTo(0.f, 0.f);
        trianglePath.lineTo(triangleSize, 0.f);
        trianglePath.lineTo(triangleSize, triangleSize);
        trianglePath.close();

        lockIcon = context.getResources().getDrawable(ResourceIds.lockOverlay);
    }

    private void ensureBitmapLoaded() {
        // Reloads the badge if it was recycled, because drawing a recycled bitmap throws.
        if (lockBitmap == null || lockBitmap.isRecycled()) {
            lockBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.lockBadge);
        }
    }

    private void drawBadge(Canvas canvas) {
        if (specType > 0 && lockEnabled) {
            int packId = PackIdResolver.getInstance().resolvePackId(getId(), specType);
            if (packId > 0 && AppCore.getPackManager().isLocked(packId)) {
                ensureBitmapLoaded();

                // The origin moves to the right edge, so shapes drawn at negative x line up
                // against it. The final translate puts the canvas back.
                canvas.translate(getMeasuredWidth(), 0);
                // spec type 6 draws a filled rect, 4 a triangle behind the lock
                if (specType == 6 && fillRect != null) {
                    canvas.drawRect(fillRect, fillPaint);
                } else if (specType == 4) {
                    // Shifts left by the triangle size so the triangle's right side meets the
                    // view's right edge.
                    canvas.translate(-triangleSize, 0);
                    canvas.drawPath(trianglePath, trianglePaint);
                    canvas.translate(triangleSize, 0);
                }
                // Drawn after the shape so the lock sits on top, with its right edge on the view's
                // edge.
                canvas.drawBitmap(lockBitmap, -lockBitmap.getWidth(), 0, null);
                canvas.translate(-getMeasuredWidth(), 0);
            }
        }
    }

    /**
     * Returns the bitmap of a BitmapDrawable, or of a StateListDrawable's current state. It
     * returns null for vector drawables, non-bitmap states and any other drawable type.
     */
    private Bitmap getCurrBitmap() {
        Drawable drawable = getDrawable();

        Bitmap bitmap = null;
        if (drawable instanceof VectorDrawable) {
            return null;
        } else if (drawable instanceof StateListDrawable) {
            final Drawable current = drawable.getCurrent();
            if (!(current instanceof BitmapDrawable)) {
                return null;
            }
            bitmap = ((BitmapDrawable)current).getBitmap();
        } else if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable)drawable).getBitmap();

        return bitmap;
    }

    public void setSpecCondition(int specType) {
        configureSpec(specType, 0);
    }

    /**
     * With winWidth 300 and a large dimension of 10, diff is 20, giving the rectangle (20, 20,
     * 280, 280). Other types keep any earlier rectangle.
     */
    public void configureSpec(int specType, int winWidth) {
        if (specType == 6 && winWidth > 0) {
            fillPaint = new Paint();
            fillPaint.setColor(getResources().getColor(ColorRes2.specFill));
            fillPaint.setStyle(Paint.Style.FILL);
            int diff = 2 * AppCore.getDimenLarge();
            fillRect = new Rect(diff, diff, winWidth - diff, winWidth - diff);
        }
        this.specType = specType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getCurrBitmap();

        // With no bitmap, the image is drawn plainly without rotation or lock icon. A recycled
        // bitmap skips image drawing altogether.
        if (bitmap == null) {
            super.onDraw(canvas);
        } else if (!bitmap.isRecycled()) {
            if (rotateAngle != 0) {
                canvas.save();
                // Rotation is about the view center; shifting right by one halves the width and
                // height.
                canvas.rotate(rotateAngle, getWidth()>>1, getHeight()>>1);
                super.onDraw(canvas);
                canvas.restore();
            } else {
                super.onDraw(canvas);
            }
            if (showLockIcon) {
                getDrawingRect(tempRect);
                lockIcon.setBounds(tempRect);
                lockIcon.draw(canvas);
            }
        }

        // The badge is drawn whether or not the image itself was drawn.
        if (!AppCore.isLiteBuild()) {
            drawBadge(canvas);
        }
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
        invalidate();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setShowLock(boolean showLock) {
        lockEnabled = showLock;
    }
}
