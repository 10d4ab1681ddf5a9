package com.ixlevia.telmelix.collage;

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

/** J-collage: a collage of the photo, apply: the rendered square collage becomes the photo the editor hub opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    @Test
    public void appliedCollageIsRenderedAndOpenedInTheEditor() throws Exception {
        EditorSession.open();
        String photo = AppCore.getPreferences().getString("SELECTED_PATH");
        ArrayList<PhotoPath> paths = new ArrayList<>();
        paths.add(PhotoPath.create(photo, ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putParcelableArrayListExtra("IMAGE_PATH_LIST", paths);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        assertEquals(1, activity.canvasLayout.getChildCount());

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        assertTrue(activity.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap collage = BitmapFactory.decodeFile(AppCore.getPreferences().getString("SELECTED_PATH"));
        // The default 1:1 ratio, with the photo's red drawn on it.
        assertEquals(collage.getWidth(), collage.getHeight());
        boolean red = false;
        for (int x = 0; x < collage.getWidth() && !red; x += 8) {
            for (int y = 0; y < collage.getHeight() && !red; y += 8) {
                red = collage.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue(red);
    }
}
