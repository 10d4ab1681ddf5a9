package com.ixlevia.telmelix.visual;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-frames: a frame from the list, applied: the history gains operation 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFramesActivityTest {

    @Test
    public void customFrameIsAppliedAsOperation1() throws Exception {
        int before = EditorSession.open();
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class).setup().get();
        EditorSession.idle(1000);

        // The list starts with the photo tile.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(1).performClick();
        EditorSession.idle(1000);
        // The custom frame opens its border panel: the first apply closes it, the second saves.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 1);
    }

    @Test
    public void plainFrameIsAppliedAsOperation1() throws Exception {
        int before = EditorSession.open();
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class).setup().get();
        EditorSession.idle(1000);

        // Frame 903, a border frame, chosen first; its bar holds a slider, so a second tap applies.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(3).performClick();
        EditorSession.idle(1000);
        list.getChildAt(3).performClick();
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 1);
    }
}
