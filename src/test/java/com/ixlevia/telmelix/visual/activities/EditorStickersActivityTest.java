package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** J-stickers: a custom sticker (a picked image) opened in the sticker editor, apply: the history gains operation 25 holding that sticker. */
@RunWith(RobolectricTestRunner.class)
public class EditorStickersActivityTest {

    @Test
    public void customStickerAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Clipart sticker = StickersStore.getInstance().addCustomSticker(file.getPath(), null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorStickersActivity.class).putExtra("id", sticker.getId());
        EditorStickersActivity activity = Robolectric.buildActivity(EditorStickersActivity.class, intent).setup().get();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 25);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        StickerOperationCookie cookie = (StickerOperationCookie) operations.get(operations.size() - 1).cookie();
        assertEquals(1, cookie.getSvgCookies().size());
        assertEquals(sticker.getId(), cookie.getSvgCookies().get(0).getId());
    }
}
