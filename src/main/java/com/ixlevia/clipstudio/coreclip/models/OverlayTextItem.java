/*
 * Text overlay that is visible only inside its text cookie's interval. It is drawn with optional
 * in and out transition effects looked up by id in a shared registry. drawTransition renders the
 * text into a bitmap the size of the target bounds. It then uses the in effect near the interval
 * start, the out effect near its end, or a plain draw otherwise. The rendered bitmap is cached and
 * reused while its size still matches.
 */
package com.ixlevia.clipstudio.coreclip.models;

import transition.TransitionRenderer;
import transition.TransitionEffectRegistry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;

import com.ixlevia.clipstudio.data.TransitionEffect;
import com.ixlevia.clipstudio.data.VideoTextCookie;
import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm;
import com.ixlevia.telmelix.algorithm.MultiTextAlgorithm;

import java.util.Arrays;

public class OverlayTextItem extends OverlayItem {

    public static final Creator<OverlayTextItem> CREATOR = new Creator<OverlayTextItem>() {
        @Override
        public OverlayTextItem createFromParcel(Parcel in) {
            return new OverlayTextItem(in);
        }

        @Override
        public OverlayTextItem[] newArray(int size) {
            return new OverlayTextItem[size];
        }
    };

    /**
     * Reused across frames and rebuilt only when missing, recycled or a different size.
     */
    private Bitmap cachedBitmap;
    private TransitionRenderer renderer = new TransitionRenderer();

    /**
     * textCookie is read after the base fields, matching the order in writeToParcel.
     */
    protected OverlayTextItem(Parcel in) {
        super(in);
        textCookie = in.readParcelable(VideoTextCookie.class.getClassLoader());
    }

    private VideoTextCookie textCookie;

    @Override
    public OverlayType getType() {
        return OverlayType.TEXT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(textCookie, flags);
    }

    @Override
    public boolean isVisibleAt(int frameTime) {
        return textCookie.getInterval().timeInInterval(frameTime);
    }

    public void drawTransition(int frameTime, Rect bounds, Canvas canvas) {
        TransitionEffect effect = TransitionEffectRegistry.getInstance().getEffect(textCookie.getTransitionEffectId());
        Bitmap textBitmap = renderTextBitmap(bounds.width(), bounds.height());

        // The in effect covers start through start plus effect duration, inclusive; with start
        // 1000 and duration 500, frames 1000 to 1500 use it, and it wins over the out effect where
        // the two windows overlap.
        if (effect.getInAlgorithm() != TransitionAlgorithm.NONE
                && textCookie.getInterval().getTimeStart() <= frameTime
                && textCookie.getInterval().getTimeStart() + textCookie.getTransitionEffectDuration() >= frameTime) {
            // Progress counts up from 0 at the interval start.
            long transitionProgress = frameTime - textCookie.getInterval().getTimeStart();
            long transitionDuration = textCookie.getTransitionEffectDuration();

            renderer.drawFrame(effect.getInAlgorithm(), textBitmap, canvas, bounds, transitionProgress, transitionDuration, textCookie.getTextCookie());
        } else if (effect.getOutAlgorithm() != TransitionAlgorithm.NONE
                && textCookie.getInterval().getTimeEnd() >= frameTime
                && textCookie.getInterval().getTimeEnd() - textCookie.getTransitionEffectDuration() <= frameTime) {

            long transitionDuration = textCookie.getTransitionEffectDuration();
            // With end 8000, duration 500 and frame 7800, progress is 500 - 8000 + 7800 = 300,
            // reaching 500 at the end.
            long transitionProgress = transitionDuration - textCookie.getInterval().getTimeEnd() + frameTime;
            renderer.drawFrame(effect.getOutAlgorithm(), textBitmap, canvas, bounds, transitionProgress, transitionDuration, textCookie.getTextCookie());
        } else {
            // Outside both transition windows the whole bitmap, whose size equals the bounds, is
            // copied straight into them.
            canvas.drawBitmap(textBitmap, new Rect(0, 0, bounds.width(), bounds.height()), bounds, null);
        }
    }

    public Bitmap renderTextBitmap(int width, int height) {
        if (cachedBitmap == null
                || cachedBitmap.isRecycled()
                || cachedBitmap.getWidth() != width
                || cachedBitmap.getHeight() != height) {

            // MultiTextAlgorithm draws the text into this array, which starts at 0, fully
            // transparent in ARGB_8888.
            int[] pixels = new int[width * height];
            Arrays.fill(pixels, 0);
            final MultiTextAlgorithm multiTextAlgorithm = new MultiTextAlgorithm(pixels, null, width, height, textCookie.getTextCookie());
            multiTextAlgorithm.run();
            // Bitmap.createBitmap copies the pixels, so the array is not kept.
            cachedBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }

        return cachedBitmap;
    }

}
