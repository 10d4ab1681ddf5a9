package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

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

/** J-stretch: three vertical stretches, apply: the session photo grows taller and the history gains operation 10. */
@RunWith(RobolectricTestRunner.class)
public class EditorStretchActivityTest {

    @Test
    public void stretchAndApplyScalesThePhotoAndRecordsTheOperation() throws Exception {
        EditorSession.loadPhoto(40, 100);
        int before = AppCore.getOperationsManager().getOperations().size();
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        int width = photo.getWidth();
        int height = photo.getHeight();

        EditorStretchActivity activity = Robolectric.buildActivity(EditorStretchActivity.class).setup().get();
        EditorSession.idle();
        // The tools list: stretch and squeeze vertically, then horizontally.
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 3; i++) {
            tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        Operation last = EditorSession.assertSaved(activity, before, 10);
        assertEquals(1.045f, ((float[]) last.cookie())[1], 1e-4f);
        Bitmap stretched = PSApplication.getEditableImage().getBitmap();
        // Fitted to the view again, its height to width ratio grows by the vertical scale.
        float ratio = (float) stretched.getHeight() / stretched.getWidth();
        assertEquals(1.045f * height / width, ratio, 0.02f);
    }
}
