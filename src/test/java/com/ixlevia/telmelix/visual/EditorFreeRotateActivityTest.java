package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertNotEquals;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-free-rotate: the angle dragged on the bar, apply: operation 26 holding that angle is recorded. */
@RunWith(RobolectricTestRunner.class)
public class EditorFreeRotateActivityTest {

    @Test
    public void draggedAngleIsRecorded() throws Exception {
        int before = EditorSession.open();
        EditorFreeRotateActivity activity = Robolectric.buildActivity(EditorFreeRotateActivity.class).setup().get();
        EditorSession.idle(300);

        CustomScrollBar bar = EditorSession.find(activity.getWindow().getDecorView(), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * 0.8f);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 26);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertNotEquals(0, (int) operations.get(operations.size() - 1).cookie());
    }
}
