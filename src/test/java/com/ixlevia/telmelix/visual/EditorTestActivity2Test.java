package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.TestView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-editor-tests: the test editor shows the session photo; a selection dragged over it crops the
 * view to that part, and the bar's button reloads the whole photo.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTestActivity2Test {

    @Test
    public void draggedSelectionCropsAndTheButtonReloads() throws Exception {
        EditorSession.open();
        EditorTestActivity2 activity = Robolectric.buildActivity(EditorTestActivity2.class).setup().get();
        EditorSession.idle();
        TestView view = activity.findViewById(R.id.test_view);
        assertEquals(40, view.getBitmap().getWidth());

        // The photo is fitted to the view: drag over its red left half.
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        float scale = m[0];
        EditorSession.drag(view, m[2] + scale, m[5] + scale, m[2] + 19 * scale, m[5] + 19 * scale);
        Bitmap cropped = view.getBitmap();
        assertEquals(18, cropped.getWidth());
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() - 1, cropped.getHeight() / 2));

        activity.findViewById(R.id.button_reset_to_original).performClick();
        assertEquals(40, view.getBitmap().getWidth());
        assertEquals(20, view.getBitmap().getHeight());
    }

    @Test
    public void selectionDraggedUpAndLeftCropsTheSamePart() throws Exception {
        EditorSession.open();
        EditorTestActivity2 activity = Robolectric.buildActivity(EditorTestActivity2.class).setup().get();
        EditorSession.idle();
        TestView view = activity.findViewById(R.id.test_view);

        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        float scale = m[0];
        EditorSession.drag(view, m[2] + 19 * scale, m[5] + 19 * scale, m[2] + scale, m[5] + scale);
        Bitmap cropped = view.getBitmap();
        assertEquals(18, cropped.getWidth());
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() - 1, cropped.getHeight() / 2));
    }
}
