package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-crop: the square ratio, apply: the session photo is cropped square and the history gains operation 9. */
@RunWith(RobolectricTestRunner.class)
public class EditorCropActivityTest {

    @Test
    public void squareRatioAndApplyCropsThePhotoAndRecordsTheOperation() throws Exception {
        EditorSession.loadPhoto(80, 40);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorCropActivity activity = Robolectric.buildActivity(EditorCropActivity.class).setup().get();
        EditorSession.idle();
        // The ratios list: reset, custom size, segmentation, square, then the fixed ratios.
        RecyclerView ratios = activity.findViewById(R.id.recycler_view);
        ratios.scrollToPosition(3);
        EditorSession.idle();
        ratios.findViewHolderForAdapterPosition(3).itemView.performClick();
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        assertEquals(9, operations.get(operations.size() - 1).type());
        Bitmap cropped = PSApplication.getEditableImage().getBitmap();
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }
}
