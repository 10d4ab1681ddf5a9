/*
 * Draws a BelnebexFrame over the ImageView's own content. setFrameData attaches the frame and may
 * lock it for non-premium users, and onDraw paints it once it reports it can draw. isFrameReady
 * and clearFrame act on the attached frame, so setFrameData must run before them.
 */
package com.ixlevia.belnebex.visual.components.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.ContentPack;
import frames.FrameManager;

public class CustomFrameView extends ImageView {
    /**
     * 1.5 on large screens, otherwise 1.0; it is fixed once, when the class loads.
     */
    public static final float uiScale = PSApplication.isLargeScreen() ? 1.5f : 1.0f;

    private BelnebexFrame frame;

    public CustomFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isFrameReady() {
        return frame.isReady();
    }

    public void clearFrame() {
        frame.clear();
        invalidate();
    }

    public void setFrameData(BelnebexFrame frame, int frameId) {
        this.frame = frame;
        // The lock is set only for a frame that is not free, has a frameId above 3, and pack 2 is
        // paid. In every other case the frame keeps its current lock state.
        if (!FrameManager.isFreeFrame(frame.getId())) {
            ContentPack pack = AppCore.getPackManager().getPack(2);
            if (frameId > 3 && pack.isPaid()) {
                this.frame.setLocked(!AppCore.isPremium());
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The base content is drawn first, so the frame appears on top of it; a null or
        // not-yet-drawable frame leaves only the image.
        if (frame != null && frame.canDraw()) {
            frame.draw(canvas);
        }
    }
}
