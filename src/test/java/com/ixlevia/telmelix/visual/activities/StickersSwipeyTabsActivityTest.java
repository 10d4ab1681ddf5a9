package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J-sticker-browser: a custom sticker picked from the system: the picker opens, the picked image becomes a sticker and the sticker editor opens on its id. */
@RunWith(RobolectricTestRunner.class)
public class StickersSwipeyTabsActivityTest {

    @Test
    public void pickedImageOpensTheStickerEditorOnTheNewSticker() throws Exception {
        EditorSession.open();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickersSwipeyTabsActivity.class)
                .putExtra("CHOOSE_CUSTOM_STICKER_FROM_SYSTEM", true);
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, start).setup().get();
        EditorSession.idle();
        EditorSession.idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            EditorSession.idle(50);
        }

        assertTrue(activity.isFinishing());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorStickersActivity.class.getName(), editor.getComponent().getClassName());
        int id = editor.getIntExtra("id", -1);
        assertTrue(StickersStore.getInstance().getClipart(id) != null);
    }
}
