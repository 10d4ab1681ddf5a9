package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.cookie.WarpCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * J-warp: the whirl strength slid to its end, apply: the history gains operation 112 and the red
 * square's sides are twisted one way around its centre; slid to its start, the other way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorWarpActivityWhirlGrowShrinkTest {

    @Test
    public void whirlTwistsThePhotoEitherWay() throws Exception {
        assertTrue(apply(true).getAngle() > 170);
        EditorSession.assertPixel(0.33f, 0.54f, Color.RED);
        EditorSession.assertPixel(0.33f, 0.46f, Color.GRAY);

        assertTrue(apply(false).getAngle() < -170);
        EditorSession.assertPixel(0.33f, 0.54f, Color.GRAY);
        EditorSession.assertPixel(0.33f, 0.46f, Color.RED);
    }

    /** On the red square photo, the whirl slider dragged to its end (or start) and apply: gives the cookie recorded. */
    private static WarpCookie apply(boolean end) throws Exception {
        int before = EditorSession.openSubject();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorWarpActivityWhirlGrowShrink.class).putExtra("OPERATION_TYPE", 112);
        EditorWarpActivityWhirlGrowShrink activity = Robolectric.buildActivity(EditorWarpActivityWhirlGrowShrink.class, intent).setup().get();
        EditorSession.idle(1000);
        View slider = activity.findViewById(100);
        EditorSession.drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, end ? slider.getWidth() - 2 : 2, slider.getHeight() / 2f);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        return (WarpCookie) EditorSession.assertSaved(activity, before, 112).cookie();
    }
}
