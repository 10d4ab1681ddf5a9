package app.poster.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.posters.ui.animation.Animation;
import com.ixlevia.posters.ui.animation.AnimationType;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.resultbuilder.OverlayPage;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J-animated-text: the renderer draws the animated text layers frame by frame for the video encoder; the
 * frames are taken as the exporter's frame source takes them (release the last, wait for the next). A
 * fade-in text shows more of itself frame by frame until its animation ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayAnimationRendererTest {

    @Test
    public void fadeInTextFramesReachTheEncoderFadingIn() throws Exception {
        EditorSession.open();
        TextCookie text = new TextCookie();
        text.setText("Hello");
        text.setTextColor(Color.RED);
        text.setFontSize(0.3f);
        text.setLinesCount(1);
        text.setCx(0.5f);
        text.setCy(0.5f);
        text.setTextLeft(0.1f);
        text.setTextTop(0.1f);
        text.setWidth(0.8f);
        text.setHeight(0.8f);
        text.setAnimation(new Animation(AnimationType.FADE_IN, 1000, 0, 0));
        text.setInterval(new Interval(0, 2000));

        // 10 frames a second over 2 s: frames 0..20, the fade over frames 0..10.
        OverlayAnimationRenderer renderer = new OverlayAnimationRenderer(new OverlayPage(200, 100, Collections.singletonList(text)),
                Collections.emptyMap(), "uuid", new Interval(0, 2000), 10);
        Thread thread = new Thread(renderer);
        thread.start();
        List<Integer> alphas = new ArrayList<>();
        for (int frame = 0; frame <= 20; frame++) {
            if (!renderer.isWaiting()) renderer.setFrameReleased(true);
            while (!renderer.isWaiting()) Thread.sleep(5);
            alphas.add(maxAlpha(renderer.getFrameBitmap(false)));
        }
        renderer.setFrameReleased(true);
        thread.join(10000);

        // The source releases the first frame before it waits, so the first taken is frame 1.
        assertTrue(alphas.toString(), alphas.get(0) > 0 && alphas.get(0) < alphas.get(4) && alphas.get(4) < alphas.get(8) && alphas.get(8) < 255);
        assertEquals(alphas.toString(), 255, (int) alphas.get(15));
    }

    @Test
    public void narrowTextClosingInStripesRendersEveryFrame() throws Exception {
        // 0.05 of the 200 px page, 14 px once enlarged: narrower than the 18 stripes.
        assertNull(renderFailure(text("I", 1, 0.5f, 0.1f, 0.05f, AnimationType.HORIZONTAL_BLIND_CLOSE)));
    }

    @Test
    public void linesRunningPastThePageBottomMoveDownWithoutFailing() throws Exception {
        assertNull(renderFailure(text("One\nTwo\nThree", 3, 0.1f, 0.7f, 0.8f, AnimationType.TEXT_MOVE_DOWN_BY_LINES)));
    }

    private static TextCookie text(String value, int lines, float left, float top, float width, AnimationType type) throws Exception {
        EditorSession.open();
        TextCookie text = new TextCookie();
        text.setText(value);
        text.setTextColor(Color.RED);
        text.setFontSize(0.3f);
        text.setLinesCount(lines);
        text.setCx(left + width / 2);
        text.setCy(top + 0.25f);
        text.setTextLeft(left);
        text.setTextTop(top);
        text.setWidth(width);
        text.setHeight(0.5f);
        text.setAnimation(new Animation(type, 1000, 0, 0));
        text.setInterval(new Interval(0, 1000));
        return text;
    }

    /** Takes every frame of a 1 s, 10 fps render as the exporter does; the renderer's failure, if any. */
    private static Throwable renderFailure(TextCookie text) throws Exception {
        OverlayAnimationRenderer renderer = new OverlayAnimationRenderer(new OverlayPage(200, 100, Collections.singletonList(text)),
                Collections.emptyMap(), "uuid", new Interval(0, 1000), 10);
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(renderer);
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        for (int frame = 0; frame <= 10 && thread.isAlive(); frame++) {
            if (!renderer.isWaiting()) renderer.setFrameReleased(true);
            while (!renderer.isWaiting() && thread.isAlive()) Thread.sleep(5);
            renderer.getFrameBitmap(false);
        }
        renderer.setFrameReleased(true);
        thread.join(10000);
        return failure[0];
    }

    private static int maxAlpha(Bitmap frame) {
        int max = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                max = Math.max(max, Color.alpha(frame.getPixel(x, y)));
            }
        }
        return max;
    }
}
