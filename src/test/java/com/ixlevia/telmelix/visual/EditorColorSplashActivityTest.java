package com.ixlevia.telmelix.visual;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.EditorColorSplashComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-color-splash: a stroke, apply records operation 11 and the photo is rendered through the
 * splash's filter, grey, but where the stroke went: there the red keeps its colour, elsewhere the red
 * half becomes its grey, the white half stays.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorColorSplashActivityTest {

    @Test
    public void strokedAreaKeepsItsColourAndTheRestTurnsGrey() throws Exception {
        int before = EditorSession.open();
        EditorColorSplashActivity activity = Robolectric.buildActivity(EditorColorSplashActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorColorSplashComponent canvas = EditorSession.find(activity.getWindow().getDecorView(), EditorColorSplashComponent.class);
        EditorSession.drag(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 2f, canvas.getWidth() * 3 / 4f, canvas.getHeight() / 2f);
        RecyclerView menu = EditorSession.find(activity.getWindow().getDecorView(), RecyclerView.class);
        menu.findViewHolderForItemId(R.id.apply).itemView.performClick();
        EditorSession.awaitFinish(activity);
        EditorSession.assertSaved(activity, before, 11);

        EditorSession.assertPixel(0.375f, 0.5f, Color.RED);
        EditorSession.assertPixel(0.125f, 0.05f, Color.rgb(76, 76, 76));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);
    }
}
