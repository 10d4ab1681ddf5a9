package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-sharpen, from the hub: a finger on the radius slider dragged to 0.8 of its track, one on apply: the history gains operation 101
 * holding that value, and the grey beside the red square moves away from red (an unsharp mask); with
 * the amount slider at its start instead, nothing is added.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSharpenActivityTest {

    @Test
    public void radiusOrAmountSharpensTheEdge() throws Exception {
        Object attrs = ((MaskAlgorithmCookie) apply(R.id.slider_first, 0.8f).cookie()).getAttrs();
        // The radius slider runs from -50 to 50: 0.8 of its track is 30.
        assertEquals(30f, ((float[]) attrs)[0], 0.01f);
        int edge = edge();
        assertTrue(Color.red(edge) < 130 && Color.green(edge) > 142 && Color.blue(edge) > 142);
        EditorSession.assertPixel(0.02f, 0.02f, Color.GRAY);

        apply(R.id.slider_second, 0f);
        int unsharpened = edge();
        assertTrue(Color.red(unsharpened) > Color.red(edge) + 5 && Color.green(unsharpened) < Color.green(edge) - 5);
    }

    /** The grey just left of the red square's side, halfway down. */
    private static int edge() {
        android.graphics.Bitmap photo = PSApplication.getEditableImage().getBitmap();
        return photo.getPixel(photo.getWidth() * 114 / 320, photo.getHeight() / 2);
    }

    /**
     * On the red square photo, the hub's Sharpen, a finger on the slider's centre dragged to the fraction of its track and
     * one on apply's centre (the sliders above the bottom bar): gives the operation recorded.
     */
    private static Operation apply(int slider, float fraction) throws Exception {
        int before = EditorSession.openSubject();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSharpenActivity activity = Robolectric.buildActivity(EditorSharpenActivity.class, MainMenuActivityTest.click(hub, R.string.sharpen)).setup().get();
        EditorSession.idle();
        EditorSession.dismissHint(activity);
        EditorSession.slideWhereShown(activity.findViewById(slider), fraction);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);
        return EditorSession.assertSaved(activity, before, 101);
    }
}
