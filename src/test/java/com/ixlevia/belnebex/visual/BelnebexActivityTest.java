package com.ixlevia.belnebex.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** J-frame-collage: a photo in the first area of a frame template, apply: the rendered frame, with the photo in it, opens in the editor hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BelnebexActivityTest {

    @Test
    public void appliedFrameShowsThePhotoAndOpensInTheEditor() throws Exception {
        EditorSession.open();
        String photo = AppCore.getPreferences().getString("SELECTED_PATH");
        ArrayList<PhotoPath> paths = new ArrayList<>();
        paths.add(PhotoPath.create(photo, ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BelnebexActivity.class)
                .putParcelableArrayListExtra("IMAGE_PATH_LIST", paths).putExtra("SELECTED_TEMPLATE", 0);
        BelnebexActivity activity = Robolectric.buildActivity(BelnebexActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap frame = BitmapFactory.decodeFile(AppCore.getPreferences().getString("SELECTED_PATH"));
        int red = 0;
        for (int x = 0; x < frame.getWidth(); x += 8) {
            for (int y = 0; y < frame.getHeight(); y += 8) {
                if (frame.getPixel(x, y) == Color.RED) red++;
            }
        }
        assertTrue("the photo's red is drawn in the frame", red > 0);
    }
}
