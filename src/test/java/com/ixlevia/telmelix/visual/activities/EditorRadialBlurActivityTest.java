package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J-radial-blur: the angle slider dragged to its end, apply: the history gains operation 126 holding
 * the centre and angle, and the photo's red/white edge above the centre is blurred round it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorRadialBlurActivityTest {

    @Test
    public void angleAndApplyRecordsTheBlurredPhoto() throws Exception {
        int before = EditorSession.open();

        EditorRadialBlurActivity activity = Robolectric.buildActivity(EditorRadialBlurActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.slide(activity.findViewById(R.id.slider), 1f);
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, Operation.OPERATION_RADIAL_BLUR);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        Object attrs = ((MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie()).getAttrs();
        assertArrayEquals(new float[] {0.5f, 0.5f, 1f}, (float[]) attrs, 0.01f);
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        // 10 px left of the edge on a 320 px wide photo: out of reach of the scaling's blend
        int edge = photo.getPixel(photo.getWidth() * 15 / 32, 0);
        assertNotEquals(Color.RED, edge);
    }
}
