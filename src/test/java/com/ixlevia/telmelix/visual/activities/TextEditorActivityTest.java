package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J-text: "enter text" in the text editor's menu, a typed text, apply twice: the history gains operation 18 holding that
 * text, and the hub's save (the steps replayed on the photo) draws it in the middle of the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

    @Test
    public void typedTextIsAppliedAsATextOperation() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(400, 200);
        int before = AppCore.getOperationsManager().getOperations().size();
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        EditorSession.idle(500);

        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        menu.findViewById(R.id.menu_enter_text).performClick();
        EditorSession.idle(500);
        EditorSession.find(activity.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hi");
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 18);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MultiTextCookie cookie = (MultiTextCookie) operations.get(operations.size() - 1).cookie();
        assertEquals("Hi", cookie.getTextCookieList().get(0).getText());

        MainMenuActivityTest.save(hub);
        Bitmap saved = BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath());
        assertEquals(400, saved.getWidth());
        // The white text over the middle of the photo: white pixels on the red half next to the centre.
        int white = 0;
        for (int x = 150; x < 195; x++) {
            for (int y = 70; y < 130; y++) {
                white += Color.green(saved.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        assertTrue(white > 10);
        // At its size on the photo: the red half's left edge stays red.
        assertTrue(Color.green(saved.getPixel(10, 100)) < 60 && Color.red(saved.getPixel(10, 100)) > 200);
    }
}
