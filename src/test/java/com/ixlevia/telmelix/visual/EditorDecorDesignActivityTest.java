package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J-sticker-constructor: a photo taken through the camera button, apply: the sticker is saved and its id returned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDecorDesignActivityTest {

    @Test
    public void photoStickerIsSavedAndReturned() throws Exception {
        EditorSession.open();
        EditorDecorDesignActivity activity = Robolectric.buildActivity(EditorDecorDesignActivity.class).setup().get();
        EditorSession.idle(1000);

        activity.findViewById(R.id.camera_button).performClick();
        EditorSession.idle(500);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Uri photo = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        EditorSession.idle(2000);

        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        // The sticker is rendered on the next frame (Robolectric shows none): one frame's pre-draw, as a display gives it.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        EditorSession.awaitFinish(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("id", -1));
    }
}
