package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.ShapeCookie;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-shapes: the shape turned right once in the shape panel, apply: the history gains operation 27 whose shape is turned 90 degrees. */
@RunWith(RobolectricTestRunner.class)
public class EditorShapesActivityTest {

    @Test
    public void rotatedShapeAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();

        EditorShapesActivity activity = Robolectric.buildActivity(EditorShapesActivity.class).setup().get();
        EditorSession.idle(300);
        activity.findViewById(R.id.rotate_right_button).performClick();
        EditorSession.idle(300);
        EditorSession.tapUntilFinished(activity, R.id.apply_button);

        EditorSession.assertSaved(activity, before, 27);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        ShapeCookie cookie = (ShapeCookie) operations.get(operations.size() - 1).cookie();
        assertEquals(90f, cookie.getMaskRotateAngle(), 0.01f);
    }
}
