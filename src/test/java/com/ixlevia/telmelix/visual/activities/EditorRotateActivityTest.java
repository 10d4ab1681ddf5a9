package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-rotate: rotate right, apply: the session photo turns a quarter clockwise and the history gains operation 8. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRotateActivityTest {

    @Test
    public void rotateRightAndApplyTurnsThePhotoAndRecordsTheOperation() throws Exception {
        EditorSession.loadPhoto(40, 20);
        int before = AppCore.getOperationsManager().getOperations().size();
        Bitmap session = PSApplication.getEditableImage().getBitmap();
        int width = session.getWidth();
        int height = session.getHeight();

        EditorRotateActivity activity = Robolectric.buildActivity(EditorRotateActivity.class).setup().get();
        EditorSession.idle();
        // The tools list: rotate right, rotate left, flip horizontally, flip vertically.
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        View item = tools.findViewHolderForAdapterPosition(0).itemView;
        item.performClick();
        EditorSession.idle();
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 8);
        Bitmap turned = PSApplication.getEditableImage().getBitmap();
        // A quarter turn clockwise: the sides swap and the red left half is now the top half.
        assertEquals(height, turned.getWidth());
        assertEquals(width, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4));
        assertEquals(Color.WHITE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4));
    }
}
