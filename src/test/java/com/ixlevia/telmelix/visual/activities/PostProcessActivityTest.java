package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.components.CollageTextEditorView;
import com.ixlevia.telmelix.visual.layouts.VideoPreviewOverlay;
import com.ixlevia.posters.ui.layer.PosterTextLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** The hub open on a 400x300 photo (black left half), post-process on it, and the text editor that it opens (its intent kept in editor). */
    private static PostProcessActivity openEditorFromHub() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(400, 300, Color.BLACK);
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostProcessActivity.class).putExtra("OPERATION_TYPE", 18);
        PostProcessActivity activity = Robolectric.buildActivity(PostProcessActivity.class, start).setup().get();
        EditorSession.idle(300);
        editor = shadowOf(activity).getNextStartedActivity();
        text = Robolectric.buildActivity(TextEditorActivity.class, editor).setup().get();
        EditorSession.awaitTextMenu(text);
        return activity;
    }

    private static Intent editor;
    private static TextEditorActivity text;

    /** The hub open on a 400x300 photo (black left half), then post-process on "Hello" typed in the text editor (moved onto the black half if asked). */
    private static PostProcessActivity openFromHub(boolean onTheBlackHalf) throws Exception {
        return backToPostProcess(typeHello(), onTheBlackHalf);
    }

    /** The text editor opened from the hub, "Hello" typed in it. */
    private static PostProcessActivity typeHello() throws Exception {
        PostProcessActivity activity = openEditorFromHub();
        text.findViewById(R.id.menu_enter_text).performClick();
        EditorSession.idle(500);
        EditorSession.find(text.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hello");
        text.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        return activity;
    }

    /** The text menu's apply: post-process takes the texts (moved onto the black half if asked). */
    private static PostProcessActivity backToPostProcess(PostProcessActivity activity, boolean onTheBlackHalf) throws Exception {
        EditorSession.tapUntilFinished(text, R.id.bottom_bar_apply_button);
        Intent result = shadowOf(text).getResultIntent();
        if (onTheBlackHalf) {
            result.putExtra("PS_EXTRA_COOKIE", result.getStringExtra("PS_EXTRA_COOKIE").replaceFirst("\"cx\":[0-9.]+", "\"cx\":0.25"));
        }
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, result);
        EditorSession.idle(1000);
        return activity;
    }

    private static MainMenuActivity hub;

    /** Post-process applied: the hub's photo and the file its Save writes. */
    private static Bitmap[] applyAndSave(PostProcessActivity activity) throws Exception {
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        Bitmap shown = PSApplication.getEditableImage().getBitmap();
        MainMenuActivityTest.save(hub);
        return new Bitmap[]{shown, BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath())};
    }

    /** The first and last rows with text (bright pixels on the black half), as fractions of the height, the share of such pixels, and the first column (of the width). */
    private static float[] text(Bitmap image) {
        int top = image.getHeight(), bottom = -1, bright = 0, left = image.getWidth();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth() / 2; x++) {
                if (Color.green(image.getPixel(x, y)) > 128) {
                    top = Math.min(top, y);
                    bottom = y;
                    bright++;
                    left = Math.min(left, x);
                }
            }
        }
        return new float[]{top / (float) image.getHeight(), bottom / (float) image.getHeight(), bright / (float) (image.getWidth() * image.getHeight()),
                left / (float) image.getWidth()};
    }

    /** A typed text, applied: the hub's photo shows it at the rows and size of the saved file. */
    @Test
    public void hubShowsTheTextWhereItIsSaved() throws Exception {
        Bitmap[] result = applyAndSave(openFromHub(false));
        float[] shown = text(result[0]), saved = text(result[1]);
        assertTrue(saved[0] > 0.3f && saved[1] < 0.7f);
        assertEquals(saved[0], shown[0], 0.02f);
        assertEquals(saved[1], shown[1], 0.02f);
    }

    /** An eraser stroke over the left part of a typed text: the saved file is masked there as the hub's photo is. */
    @Test
    public void maskStrokeIsReplayedWhereItWasDrawn() throws Exception {
        PostProcessActivity activity = openFromHub(false);
        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        menu.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 2000, 2000);
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle(500);
        activity.findViewById(R.id.eraser_button).performClick();
        View mask = activity.findViewById(R.id.mask_edit_view);
        // The text where the panel shows it over the photo (fitted to the view's width, centred); the stroke across its left part.
        Bitmap panel = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(panel));
        int top = (mask.getHeight() - mask.getWidth() * 3 / 4) / 2;
        float[] before = text(Bitmap.createBitmap(panel, 0, top, mask.getWidth(), mask.getWidth() * 3 / 4));
        float y = top + (before[0] + before[1]) / 2 * mask.getWidth() * 3 / 4;
        EditorSession.drag(mask, before[3] * mask.getWidth() - 5, y, (before[3] + 0.05f) * mask.getWidth(), y);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(500);

        Bitmap[] result = applyAndSave(activity);
        float shown = text(result[0])[2], saved = text(result[1])[2];
        assertTrue("before " + before[2] + ", saved " + saved, saved < before[2] * 0.8f);
        assertEquals("shown " + shown + ", saved " + saved, shown, saved, shown * 0.25f);
    }

    /** A text in the font the editor picks for a new text (any of its built-in fonts) shows on the hub as the saved file draws it: as much ink for its height. */
    @Test
    public void textShowsInTheFontThatIsSaved() throws Exception {
        Bitmap[] result = applyAndSave(openFromHub(true));
        float[] shown = text(result[0]), saved = text(result[1]);
        float shownInk = shown[2] / (shown[1] - shown[0]) / (shown[1] - shown[0]), savedInk = saved[2] / (saved[1] - saved[0]) / (saved[1] - saved[0]);
        assertEquals("shown " + shownInk + ", saved " + savedInk, shownInk, savedInk, savedInk * 0.15f);
    }

    /** "Ham" in a font picked from the fonts list (its apply goes back to the text menu), then Add and "Ham" with no pick: the text
     *  operation names the faces that the editor drew, and the hub and the saved file draw each text as wide as the editor did. */
    @Test
    public void textsKeepTheirFontsOnTheHubAndInTheSavedFile() throws Exception {
        PostProcessActivity activity = openEditorFromHub();
        for (int id : new int[]{R.id.menu_enter_text, R.id.menu_fonts, R.id.bottom_bar_add_button, R.id.menu_enter_text}) {
            EditorSession.tapTextMenu(text, id);
            if (id == R.id.menu_enter_text) {
                EditorSession.find(text.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Ham");
                text.findViewById(R.id.bottom_bar_apply_button).performClick();
            } else if (id == R.id.menu_fonts) {
                RecyclerView fonts = text.findViewById(R.id.font_stories);
                fonts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                fonts.layout(0, 0, 1000, 2000);
                // The font tiles show no multi-selection square, and at most the current font's check mark.
                int tiles = 0, marks = 0;
                for (int i = 0; i < fonts.getChildCount(); i++) {
                    View tile = fonts.getChildAt(i), square = tile.findViewById(R.id.multi_selection_icon);
                    if (square != null) {
                        assertFalse(square.isShown());
                        tiles++;
                        marks += tile.findViewById(R.id.check_marker).isShown() ? 1 : 0;
                    }
                }
                assertTrue(tiles > 0 && marks <= 1);
                // A tap on the current font (the new text's is any built-in one) closes the list, so the next tile is picked then.
                View pick = fonts.findViewHolderForAdapterPosition(3).itemView;
                (pick.findViewById(R.id.check_marker).getVisibility() == View.VISIBLE ? fonts.findViewHolderForAdapterPosition(4).itemView : pick).performClick();
                text.findViewById(R.id.apply).performClick();
            }
            EditorSession.idle(500);
        }
        ViewGroup layers = text.findViewById(R.id.template_view);
        List<Typeface> faces = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        for (int i = 0; i < layers.getChildCount(); i++) {
            if (layers.getChildAt(i) instanceof CollageTextEditorView) {
                Bitmap drawn = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
                ((CollageTextEditorView) layers.getChildAt(i)).getComponent().drawText(new Canvas(drawn));
                faces.add(((CollageTextEditorView) layers.getChildAt(i)).getComponent().getTextPaint().getTypeface());
                widths.add(inkWidth(drawn, drawn.getWidth(), 0, 1));
            }
        }
        // Back on post-process, the texts are put one above the other on the photo's black half.
        EditorSession.tapUntilFinished(text, R.id.bottom_bar_apply_button);
        Intent result = shadowOf(text).getResultIntent();
        Matcher rows = Pattern.compile("\"cy\":[0-9.]+").matcher(result.getStringExtra("PS_EXTRA_COOKIE").replaceAll("\"cx\":[0-9.]+", "\"cx\":0.02"));
        StringBuffer placed = new StringBuffer();
        for (float row = 0.1f; rows.find(); row += 0.5f) {
            rows.appendReplacement(placed, "\"cy\":" + row);
        }
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, result.putExtra("PS_EXTRA_COOKIE", rows.appendTail(placed).toString()));
        EditorSession.idle(1000);
        Bitmap[] images = applyAndSave(activity);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        List<TextCookie> saved = ((MultiTextCookie) operations.get(operations.size() - 1).cookie()).getTextCookieList();
        assertEquals(2, faces.size());
        for (int i = 0; i < 2; i++) {
            assertSame(faces.get(i), AppCore.getEditorCore().getFontById(saved.get(i).getFontId()).getTypeface());
            for (Bitmap image : images) {
                assertEquals(widths.get(i), inkWidth(image, image.getWidth() / 2, i / 2f, (i + 1) / 2f), 0.01f);
            }
        }
    }

    /** The text menu's Background: Back leaves the text as it was; a bubble, then a figure, picked from tiles that each show
     *  their own art, shows behind the text in the editor; the panel's apply and post-process Apply give the text operation
     *  the figure, and the hub's photo and the saved file show it (black, on the photo's white half beside the text). */
    @Test
    public void pickedBackgroundShowsBehindTheTextAndIsSaved() throws Exception {
        PostProcessActivity activity = typeHello();
        Bitmap plain = drawnText();
        EditorSession.tapTextMenu(text, R.id.menu_text_background);
        text.onBackPressed();
        EditorSession.idle(300);
        assertTrue(plain.sameAs(drawnText()));
        EditorSession.tapTextMenu(text, R.id.menu_text_background);
        RecyclerView tiles = ((View) text.findViewById(R.id.fragment_layout)).findViewById(R.id.recycler_view);
        tile(tiles, 2).performClick();
        assertFalse(drawn(tile(tiles, 1)).sameAs(drawn(tile(tiles, 2))));
        tile(tiles, 2).performClick();
        assertTrue(EditorSession.pixelsNear(drawnText(), 0xFFB0BEC5) > 1000);
        text.onBackPressed();
        tile(tiles, 1).performClick();
        assertFalse(drawn(tile(tiles, 10)).sameAs(drawn(tile(tiles, 11))));
        tile(tiles, 11).performClick();
        Bitmap figure = drawnText();
        assertTrue(EditorSession.pixelsNear(figure, 0xFFB0BEC5) < 100 && EditorSession.pixelsNear(figure, Color.BLACK) > 1000);
        text.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(300);

        Bitmap[] images = applyAndSave(backToPostProcess(activity, false));
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        TextCookie saved = ((MultiTextCookie) operations.get(operations.size() - 1).cookie()).getTextCookieList().get(0);
        assertEquals(DrawFigureBgHelper.ShapeType.RHOMBUS, saved.getShapeType());
        for (Bitmap image : images) {
            int black = EditorSession.pixelsNear(Bitmap.createBitmap(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight()), Color.BLACK);
            assertTrue(image.getWidth() + "x" + image.getHeight() + ": " + black, black > image.getWidth() * image.getHeight() / 200);
        }
    }

    /** The Background panel's tile at the position, scrolled into view. */
    private static View tile(RecyclerView tiles, int position) throws InterruptedException {
        tiles.scrollToPosition(position);
        EditorSession.idle(300);
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap drawn(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    /** The text as the editor draws it, on nothing. */
    private static Bitmap drawnText() {
        View layers = text.findViewById(R.id.template_view);
        Bitmap drawn = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        EditorSession.find(layers, CollageTextEditorView.class).getComponent().drawText(new Canvas(drawn));
        return drawn;
    }

    /** The width (of the image's) from the first to the last column left of right with white text pixels between the rows (fractions). */
    private static float inkWidth(Bitmap image, int right, float fromRow, float toRow) {
        int first = right, last = -1;
        for (int x = 0; x < right; x++) {
            for (int y = (int) (fromRow * image.getHeight()); y < toRow * image.getHeight(); y++) {
                int pixel = image.getPixel(x, y);
                if (Color.alpha(pixel) > 128 && Color.green(pixel) > 128) {
                    first = Math.min(first, x);
                    last = x;
                }
            }
        }
        return (last - first + 1) / (float) image.getWidth();
    }
}
