package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.activities.EditorRotateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-editor-hub: the hub shows the selected photo, opens the tool chosen in its menu, and shows the tool's result when it returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuActivityTest {

    @Test
    public void toolFromTheMenuOpensAndItsResultIsShown() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        ImageView photo = hub.findViewById(R.id.photo_view);
        assertSame(PSApplication.getEditableImage().getBitmap(), ((BitmapDrawable) photo.getDrawable()).getBitmap());

        // The menu follows InstrumentInfo's table: effects, smart, crop, rotation, ...
        RecyclerView tools = hub.findViewById(R.id.tools_list);
        tools.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent tool = shadowOf(hub).getNextStartedActivity();
        assertEquals(EditorRotateActivity.class.getName(), tool.getComponent().getClassName());

        // The tool leaves its result in the session photo and returns RESULT_OK.
        Bitmap result = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        PSApplication.getEditableImage().setBitmap2(result, null);
        shadowOf(hub).receiveResult(tool, Activity.RESULT_OK, null);
        EditorSession.idle(1000);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }
}
