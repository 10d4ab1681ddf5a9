package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.visual.EditorSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J-ext-api: a partner app's intent (the action alone) opens the sticker editor; it asks to edit its last sticker (EDIT_STICKER with its photo and cookies), apply: the editor answers EDIT_STICKER with the sticker's JSON cookies. */
@RunWith(RobolectricTestRunner.class)
public class EditorStickersActivityExternalEditTest {

    @Test
    public void editStickerActionReturnsTheCookies() throws Exception {
        EditorSession.loadPhoto(40, 20);
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.YELLOW);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "partner-sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Clipart sticker = StickersStore.getInstance().addCustomSticker(file.getPath(), null);
        JSONArray cookies = new JSONArray().put(new SvgCookies(sticker.getId()).makeJSON());

        // Another app names only the action: the system finds the exported sticker editor for it.
        Intent intent = new Intent("com.ixlevia.telmelix.action.EDIT_STICKER");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(EditorStickersActivity.class.getName(), target.activityInfo.name);
        assertTrue(target.activityInfo.exported);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name)
                .putExtra("PS_EXTRA_FILE_PATH", new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png").getPath())
                .putExtra("PS_EXTRA_COOKIE", cookies.toString())
                .putExtra("PS_EXTRA_POSTERS_PACKAGE_NAME", "org.example.posters")
                .putExtra("CP_VERSION_CODE", 1);
        EditorStickersActivity activity = Robolectric.buildActivity(EditorStickersActivity.class, intent).setup().get();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("com.ixlevia.telmelix.action.EDIT_STICKER", result.getAction());
        JSONArray returned = new JSONArray(result.getStringExtra("PS_EXTRA_COOKIE"));
        assertEquals(1, returned.length());
        JSONObject json = returned.getJSONObject(0);
        assertEquals(sticker.getId(), new SvgCookies(json).getId());
    }
}
