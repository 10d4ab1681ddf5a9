package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.layouts.VideoPreviewOverlay;
import com.ixlevia.posters.ui.layer.PosterTextLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * J-post-process: the text tool's post-process screen opens the text editor, takes the texts it returns
 * as layers over the photo (shown by the overlay), and apply records them as one text operation (18).
 */
@RunWith(RobolectricTestRunner.class)
public class PostProcessActivityTest {

    @Test
    public void returnedTextsAreAppliedAsOneTextOperation() throws Exception {
        int before = EditorSession.open();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostProcessActivity.class).putExtra("OPERATION_TYPE", 18);
        PostProcessActivity activity = Robolectric.buildActivity(PostProcessActivity.class, start).setup().get();
        EditorSession.idle(300);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("RETURN_RESULT_WITH_COOKIES", false));

        TextCookie text = new TextCookie();
        text.setText("Hello");
        String json = new MultiTextCookie(Collections.singletonList(text), 0).makeJSON().toString();
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("PS_EXTRA_COOKIE", json));
        EditorSession.idle(1000);
        VideoPreviewOverlay overlay = activity.findViewById(R.id.video_overlay);
        assertEquals("Hello", ((PosterTextLayer<?>) overlay.getLayers().get(0)).getTextComponent().getText());

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 18);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MultiTextCookie saved = (MultiTextCookie) operations.get(operations.size() - 1).cookie();
        assertEquals("Hello", saved.getTextCookieList().get(0).getText());
    }

    /** The menu's Mask lists its brushes and shows the text; an eraser stroke over the text masks it, the panel's apply brings the menu back, and apply saves the text masked there. */
    @Test
    public void maskStrokeIsSavedWithTheText() throws Exception {
        int before = EditorSession.open();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostProcessActivity.class).putExtra("OPERATION_TYPE", 18);
        PostProcessActivity activity = Robolectric.buildActivity(PostProcessActivity.class, start).setup().get();
        EditorSession.idle(300);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        TextCookie text = new TextCookie();
        text.setText("Hello");
        String json = new MultiTextCookie(Collections.singletonList(text), 0).makeJSON().toString();
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("PS_EXTRA_COOKIE", json));
        EditorSession.idle(1000);

        // The menu: segmentation, then Mask.
        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        menu.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 2000, 2000);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle(500);
        assertTrue(((RecyclerView) activity.findViewById(R.id.brush_list)).getAdapter().getItemCount() > 0);
        // The eraser, stroked along the photo's top edge (the photo is fitted to the view's width, centred), over the text
        // that has no place of its own (the photo's top-left corner).
        activity.findViewById(R.id.eraser_button).performClick();
        View mask = activity.findViewById(R.id.mask_edit_view);
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        float top = (mask.getHeight() - mask.getWidth() * photo.getHeight() / (float) photo.getWidth()) / 2f;
        // The text shows over the photo while its mask is edited (white on the red half), and the stroke takes it away.
        assertTrue(whiteOnRedHalf(mask, top) > 10);
        EditorSession.drag(mask, mask.getWidth() * 0.6f, top + 2, 0, top + 2);
        assertEquals(0, whiteOnRedHalf(mask, top));
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(500);

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        MultiTextCookie saved = (MultiTextCookie) EditorSession.assertSaved(activity, before, 18).cookie();
        assertTrue(saved.getMaskAlgorithmCookie().getUndoHistory().size() > 0);
        // No text left in the corner: the photo's red half shows there.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        for (int x = 0; x < result.getWidth() / 8; x++) {
            for (int y = 0; y < result.getHeight() / 16; y++) {
                assertTrue(Color.green(result.getPixel(x, y)) < 60);
            }
        }
    }

    /** The white pixels that the mask view shows over the photo's left (red) half; the photo lies below top. */
    private static int whiteOnRedHalf(View mask, float top) {
        Bitmap shown = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(shown));
        int white = 0;
        for (int x = 0; x < shown.getWidth() / 2; x++) {
            for (int y = (int) top; y < shown.getHeight() - top; y++) {
                white += Color.green(shown.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        return white;
    }
}
