package com.ixlevia.belnebex.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.ixlevia.belnebex.visual.components.frames.CArea;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.FinalActionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * J-frame-collage: a photo in the first area of a frame template, apply, the small size: the frame is saved
 * 1000 pixels wide with the photo in it, and the final screen opens on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BelnebexActivityTest {

    @Test
    public void savedFrameShowsThePhotoAndOpensTheFinalScreen() throws Exception {
        EditorSession.open();
        String photo = AppCore.getPreferences().getString("SELECTED_PATH");
        ArrayList<PhotoPath> paths = new ArrayList<>();
        paths.add(PhotoPath.create(photo, ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BelnebexActivity.class)
                .putParcelableArrayListExtra("IMAGE_PATH_LIST", paths).putExtra("SELECTED_TEMPLATE", 0);
        BelnebexActivity activity = Robolectric.buildActivity(BelnebexActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        sizes.getListView().performItemClick(null, 0, 0);
        EditorSession.awaitFinish(activity);

        assertEquals(FinalActionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap frame = BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath());
        assertEquals(1000, frame.getWidth());
        int red = 0;
        for (int x = 0; x < frame.getWidth(); x += 8) {
            for (int y = 0; y < frame.getHeight(); y += 8) {
                int p = frame.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) red++;
            }
        }
        assertTrue("the photo's red is drawn in the frame", red > 0);
    }

    @Test
    public void photoReloadedKeepingStateKeepsThePan() throws Exception {
        EditorSession.open();
        ArrayList<PhotoPath> paths = new ArrayList<>();
        paths.add(PhotoPath.create(AppCore.getPreferences().getString("SELECTED_PATH"), ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BelnebexActivity.class)
                .putParcelableArrayListExtra("IMAGE_PATH_LIST", paths).putExtra("SELECTED_TEMPLATE", 0);
        BelnebexActivity activity = Robolectric.buildActivity(BelnebexActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        CArea area = activity.getFrameEditor().getFrames().get(0);
        // The user drags the photo 30 px sideways in its cell.
        area.onTouchDown(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        area.onTouchUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 70, 100, 0));
        float panned = area.getRelativeX();
        // A wider photo is loaded in its place, keeping the cell's state.
        File wide = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(area.loadPhotoKeepState(PhotoPath.create(wide.getPath(), "")));
        assertEquals(panned, area.getRelativeX(), 0.001f);
    }
}
