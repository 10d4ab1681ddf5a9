package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.PhotoHolderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** J-rotate: rotate right, apply: the session photo turns a quarter clockwise and the history gains operation 8. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRotateActivityTest {

    @Test
    public void rotateRightAndApplyTurnsThePhotoAndRecordsTheOperation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery stores the chosen photo so; the editor's session loads it from there.
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().load(false);
        int before = AppCore.getOperationsManager().getOperations().size();
        Bitmap session = PSApplication.getEditableImage().getBitmap();
        int width = session.getWidth();
        int height = session.getHeight();

        EditorRotateActivity activity = Robolectric.buildActivity(EditorRotateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tools list: rotate right, rotate left, flip horizontally, flip vertically.
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        View item = tools.findViewHolderForAdapterPosition(0).itemView;
        item.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        assertEquals(8, operations.get(operations.size() - 1).type());
        Bitmap turned = PSApplication.getEditableImage().getBitmap();
        // A quarter turn clockwise: the sides swap and the red left half is now the top half.
        assertEquals(height, turned.getWidth());
        assertEquals(width, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4));
        assertEquals(Color.WHITE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4));
    }
}
