package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-levels: the output's high handle dragged to the track's middle, apply: the history gains operation 36 with the output high lowered. */
@RunWith(RobolectricTestRunner.class)
public class EditorLevelsActivityTest {

    @Test
    public void outputHighAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();

        EditorLevelsActivity activity = Robolectric.buildActivity(EditorLevelsActivity.class).setup().get();
        EditorSession.idle();
        View output = activity.findViewById(R.id.levelsOutputView);
        float w = output.getWidth();
        float y = output.getHeight() * 0.75f;
        EditorSession.drag(output, w - 1, y, w / 2, y);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 36);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        float[] levels = (float[]) operations.get(operations.size() - 1).cookie();
        // Input low, gamma, input high, output low unchanged; the output high at about half of 255.
        assertArrayEquals(new float[] {0f, 1f, 255f, 0f}, java.util.Arrays.copyOf(levels, 4), 0f);
        assertArrayEquals(new float[] {127.5f}, new float[] {levels[4]}, 3f);
    }
}
