package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.components.CollageTextEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.serialization.PreviewGsonHolder;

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
        EditorSession.awaitTextMenu(activity);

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

    /** A placed text stays where it was while the Fill panel opens and closes (in a window where the panel leaves it in view), and the saved photo shows it there at that size. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void textKeepsItsPlaceThroughAPanelAndOnTheSavedPhoto() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(400, 300, Color.BLACK);
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        EditorSession.awaitTextMenu(activity);
        activity.findViewById(R.id.menu_enter_text).performClick();
        EditorSession.idle(500);
        EditorSession.find(activity.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hello");
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        float[] placed = textRows(activity);

        RecyclerView menu = ((View) activity.findViewById(R.id.recycler_view_container)).findViewById(R.id.recycler_view);
        for (int i = 0; menu.findViewById(R.id.menu_fill) == null; i++) {
            menu.scrollToPosition(i);
            EditorSession.idle(50);
        }
        menu.findViewById(R.id.menu_fill).performClick();
        EditorSession.idle(500);
        activity.onBackPressed();
        EditorSession.idle(500);
        float[] after = textRows(activity);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        MainMenuActivityTest.save(hub);
        float[] saved = rows(BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath()), false);

        assertTrue(placed[0] > 0.3f && placed[1] < 0.7f);
        for (float[] rows : new float[][]{after, saved}) {
            assertEquals(placed[0], rows[0], 0.02f);
            assertEquals(placed[1], rows[1], 0.02f);
        }
    }

    /** A figure picked in Background (the filled rectangle, then the outlined one) frames the text on the saved photo where the editor shows it (its black on a white photo). */
    @Test
    public void textFigureIsSavedWhereTheEditorShowsIt() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(400, 300, Color.WHITE);
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        EditorSession.awaitTextMenu(activity);
        activity.findViewById(R.id.menu_enter_text).performClick();
        EditorSession.idle(500);
        EditorSession.find(activity.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hello");
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapTextMenu(activity, R.id.menu_text_background);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("TextOptionsFragment").getChildFragmentManager()
                .findFragmentByTag("TextBackgroundOptionsFragment").getView().findViewById(R.id.recycler_view);
        // Figures, then figure 11, then figure 5 (the tiles after the cancel one).
        for (int position : new int[]{1, 12, 6}) {
            list.scrollToPosition(position);
            EditorSession.idle(200);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            EditorSession.idle(500);
        }
        float[] shown = textRows(activity);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        MainMenuActivityTest.save(hub);
        float[] saved = rows(BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath()), false);

        assertEquals(shown[0], saved[0], 0.02f);
        assertEquals(shown[1], saved[1], 0.02f);
    }

    /** A preset picked in the text menu over a typed text (green, its text empty: no ink) comes back to post-process with its colour and text. */
    @Test
    public void pickedPresetComesBackWithItsColourAndText() throws Exception {
        TextEditorActivity activity = openThroughPostProcess();
        activity.findViewById(R.id.menu_enter_text).performClick();
        EditorSession.idle(500);
        EditorSession.find(activity.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hi");
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);

        TextCookie back = pickPresetAndApply(activity, "");
        assertEquals(0xFF33CC33, back.getFontColor());
        assertEquals("", back.getText());
    }

    /** Presets picked while the editor has no text yet: the preset makes the text, which comes back with its colour and text. */
    @Test
    public void presetPickedBeforeAnyTextMakesTheText() throws Exception {
        TextCookie back = pickPresetAndApply(openThroughPostProcess(), "Preset");
        assertEquals(0xFF33CC33, back.getFontColor());
        assertEquals("Preset", back.getText());
    }

    /** A text's copy at another scale factor and a hair off its place counts as equal, and so hashes the same: a set holds one. */
    @Test
    public void equalCookiesHashTheSame() {
        TextCookie cookie = new TextCookie();
        cookie.setText("Hi");
        TextCookie copy = new TextCookie(cookie);
        copy.setScaleFactor(2f);
        copy.setTextLeft(cookie.getTextLeft() + 0.00005f);
        assertEquals(cookie, copy);
        assertEquals(1, new HashSet<>(Arrays.asList(cookie, copy)).size());
    }

    /**
     * Hub, Text, Just text, a typed text, the menu's Text styles, in 320x470, 360x640 and 411x891 windows: the style tiles take
     * only the room above the menu and the bar, and every shown control takes a touch at its centre inside the window; a tile
     * touched, then the text bar's Apply: the text's step (operation 18) holds the style's colour.
     */
    @Test
    public void pickedTextStyleIsAppliedWithTheBarInsideTheWindow() throws Exception {
        for (String window : WINDOWS) {
            RuntimeEnvironment.setQualifiers(window);
            TextEditorActivity activity = typedTextFromTheHub();
            EditorSession.tapTextMenu(activity, R.id.menu_text_styles);
            assertControlsTakeTouchesInsideTheWindow(activity);
            RecyclerView styles = EditorSession.find(((ViewGroup) activity.findViewById(R.id.recycler_view_container).getParent())
                    .findViewById(R.id.fragment_layout), RecyclerView.class);
            int colour = EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getComponent().getCookie().getFontColor();
            int picked = 0;
            while (picked < styles.getChildCount() - 1 && ((app.pager.PreviewAdapter) styles.getAdapter()).getCookieCopy(picked).getFontColor() == colour) {
                picked++;
            }
            int styleColour = ((app.pager.PreviewAdapter) styles.getAdapter()).getCookieCopy(picked).getFontColor();
            EditorSession.tapWhereShown(styles.findViewHolderForAdapterPosition(picked).itemView);
            assertEquals(window, styleColour, appliedText(activity).getFontColor());
        }
    }

    /**
     * Hub, Text, Just text, a typed text, in 320x470, 360x640 and 411x891 windows: the menu's Mask, then its Path, each a list of
     * miniatures above its bar (the path's with its cross and flips once a path is picked), every shown control taking a touch
     * at its centre inside the window; the first mask of its own touched and kept by the mask bar's Apply, the first path touched
     * and kept by its bar's Apply, then the text bar's Apply: the text's step (operation 18) holds the mask and the path.
     */
    @Test
    public void maskAndPickedPathPanelsKeepTheirBarInsideTheWindow() throws Exception {
        for (String window : WINDOWS) {
            RuntimeEnvironment.setQualifiers(window);
            TextEditorActivity activity = typedTextFromTheHub();
            EditorSession.tapTextMenu(activity, R.id.menu_text_mask);
            assertControlsTakeTouchesInsideTheWindow(activity);
            RecyclerView masks = activity.findViewById(R.id.recycler_view_container).findViewById(R.id.recycler_view);
            // Back, then "no mask" (id 0), then the first mask of its own.
            long mask = masks.getAdapter().getItemId(2);
            EditorSession.tapWhereShown(masks.findViewHolderForAdapterPosition(2).itemView);
            EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
            EditorSession.tapTextMenu(activity, R.id.menu_text_path);
            RecyclerView paths = EditorSession.find(((ViewGroup) activity.findViewById(R.id.recycler_view_container).getParent())
                    .findViewById(R.id.fragment_layout), RecyclerView.class);
            // Its first tile is back.
            long picked = paths.getAdapter().getItemId(1);
            EditorSession.tapWhereShown(paths.findViewHolderForAdapterPosition(1).itemView);
            assertControlsTakeTouchesInsideTheWindow(activity);
            EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
            TextCookie applied = appliedText(activity);
            assertEquals(window, 1, mask);
            assertEquals(window, mask, applied.getMaskId());
            assertEquals(window, picked, applied.getTextPathCookie().getTextPathId());
        }
    }

    /** Fonts: a font file added after a custom font is deleted takes the id after the highest one kept, as the fonts list deletes them. */
    @Test
    public void fontAddedAfterADeleteTakesTheIdAfterTheKeptOnes() throws Exception {
        CountDownLatch fontsLoaded = new CountDownLatch(1);
        AppCore.getEditorCore().addListener(fontsLoaded::countDown);
        for (int i = 0; i < 100 && fontsLoaded.getCount() > 0; i++) {
            EditorSession.idle(100);
        }
        Context context = RuntimeEnvironment.getApplication();
        // Files under a folder named after the package count as the app's own and get custom file font ids.
        File folder = new File(context.getCacheDir(), context.getPackageName());
        folder.mkdirs();
        List<CustomFont> added = new ArrayList<>();
        for (String name : new String[] {"first.ttf", "second.ttf", "third.ttf"}) {
            File file = new File(folder, name);
            try (InputStream in = context.getAssets().open("fonts/Roboto-Regular.ttf")) {
                Files.copy(in, file.toPath());
            }
            added.add(AppCore.getEditorCore().findFontByName(file.getPath()));
            if (added.size() == 2) {
                AppCore.getEditorCore().deleteFont(added.get(1).getId());
            }
        }
        assertEquals(added.get(0).getId() + 1, added.get(2).getId());
    }

    private static final String[] WINDOWS = {"w320dp-h470dp", "w360dp-h640dp", "w411dp-h891dp"};

    /** The post-process screen that opened the text editor, the editor's intent, and the history's size before. */
    private PostProcessActivity post;
    private Intent editor;
    private int before;

    /** From the hub: Text, Just text, the menu's Enter text, "Hi" typed, the bar's Apply, each touched at its centre. */
    private TextEditorActivity typedTextFromTheHub() throws Exception {
        before = EditorSession.open();
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Activity start = Robolectric.buildActivity(EditorTextStartDialogActivity.class, MainMenuActivityTest.click(hub, R.string.text)).setup().get();
        EditorSession.idle(300);
        EditorSession.tapWhereShown(start.findViewById(R.id.just_text));
        post = Robolectric.buildActivity(PostProcessActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        EditorSession.idle(300);
        editor = shadowOf(post).getNextStartedActivity();
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, editor).setup().get();
        EditorSession.awaitTextMenu(activity);
        EditorSession.tapWhereShown(activity.findViewById(R.id.menu_enter_text));
        EditorSession.find(activity.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hi");
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        return activity;
    }

    /** The text bar's Apply touched until the editor closes; its texts go back to post-process, whose Apply records them: the step's text. */
    private TextCookie appliedText(TextEditorActivity activity) throws InterruptedException {
        for (int i = 0; i < 3 && !activity.isFinishing(); i++) {
            EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
            EditorSession.awaitFinish(activity);
        }
        shadowOf(post).receiveResult(editor, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(post, R.id.bottom_bar_apply_button);
        return ((MultiTextCookie) EditorSession.assertSaved(post, before, 18).cookie()).getTextCookieList().get(0);
    }

    /**
     * Each shown control of the text panel (a clickable view with a size; of a list, those it shows whole) lies inside the window
     * and is the view that takes a touch put down at its centre, found by following the touch targets from the window's root.
     */
    private static void assertControlsTakeTouchesInsideTheWindow(TextEditorActivity activity) throws Exception {
        List<View> controls = new ArrayList<>();
        collectControls(activity.findViewById(R.id.fragment_layout), controls);
        assertTrue(controls.size() > 5);
        View root = activity.getWindow().getDecorView();
        Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        first.setAccessible(true);
        Field child = first.getType().getDeclaredField("child");
        child.setAccessible(true);
        for (View control : controls) {
            int[] at = new int[2];
            control.getLocationInWindow(at);
            String name = control + " at " + at[0] + "," + at[1];
            assertTrue(name, at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= root.getWidth() && at[1] + control.getHeight() <= root.getHeight());
            float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            View taker = root;
            for (Object target; taker instanceof ViewGroup && (target = first.get(taker)) != null; ) {
                taker = (View) child.get(target);
            }
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
            while (taker != null && taker != control) {
                taker = taker.getParent() instanceof View ? (View) taker.getParent() : null;
            }
            assertTrue(name, taker == control);
        }
    }

    private static void collectControls(View view, List<View> controls) {
        boolean whole = !(view.getParent() instanceof RecyclerView) || view.getTop() >= 0 && view.getLeft() >= 0
                && view.getBottom() <= ((View) view.getParent()).getHeight() && view.getRight() <= ((View) view.getParent()).getWidth();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !whole) {
            return;
        }
        if (view.isClickable()) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectControls(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    /** The hub's Text, Just text: the post-process screen opens the text editor on the session photo. */
    private static TextEditorActivity openThroughPostProcess() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(400, 200);
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        EditorSession.idle(1000);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostProcessActivity.class).putExtra("OPERATION_TYPE", 18);
        PostProcessActivity post = Robolectric.buildActivity(PostProcessActivity.class, start).setup().get();
        EditorSession.idle(300);
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        EditorSession.awaitTextMenu(activity);
        return activity;
    }

    /** The text menu's Presets, a green preset with the text picked from the list, then Apply until the editor closes: its text back. */
    private static TextCookie pickPresetAndApply(TextEditorActivity activity, String text) throws InterruptedException {
        EditorSession.tapTextMenu(activity, R.id.menu_text_presets);
        TextCookie preset = new TextCookie();
        preset.setFontColor(0xFF33CC33);
        preset.setText(text);
        // What the presets list gives back for the picked one.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("multi_text_cookies", (Parcelable) new MultiTextCookie(Collections.singletonList(preset), 0)).putExtra("PRESET_NAME", "green"));
        EditorSession.idle(500);
        for (int i = 0; i < 3 && !activity.isFinishing(); i++) {
            EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        }
        return PreviewGsonHolder.getGson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("PS_EXTRA_COOKIE"), TextCookie[].class)[0];
    }

    /** The placed text as the editor draws it over its photo: its rows. */
    private static float[] textRows(TextEditorActivity activity) {
        ViewGroup layers = activity.findViewById(R.id.template_view);
        Bitmap drawn = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
        EditorSession.find(layers, CollageTextEditorView.class).getComponent().drawText(new Canvas(drawn));
        return rows(drawn, true);
    }

    /** The first and last rows (fractions of the height) with text pixels in the left half: seen ones, or ones unlike the photo's corner (a half-opaque figure too). */
    private static float[] rows(Bitmap image, boolean opaque) {
        int top = image.getHeight(), bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth() / 2; x++) {
                int pixel = image.getPixel(x, y);
                if ((opaque ? Color.alpha(pixel) : Math.abs(Color.green(pixel) - Color.green(image.getPixel(0, 0)))) > 32) {
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        return new float[]{top / (float) image.getHeight(), bottom / (float) image.getHeight()};
    }
}
