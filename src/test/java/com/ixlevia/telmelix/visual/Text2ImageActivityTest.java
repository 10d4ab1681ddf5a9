package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aiservice.LocalBackend;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.main.InstrumentInfo;
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * J-text2image: opened as a photo source (ARG_MENU_ID 99), the prompt goes to the text-to-image
 * service (answered by a local stand-in), the results screen lists the drawn picture, and its
 * result action returns it as ARG_RESULT_URI. Back from the results returns to the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class Text2ImageActivityTest {

    @Test
    public void promptIsDrawnAndReturnedAsPhoto() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            Text2ImageActivity activity = showResults(backend, new Intent().putExtra("ARG_MENU_ID", 99), null);
            RecyclerView results = activity.findViewById(R.id.recycler_second);
            assertEquals("a green field", backend.prompt);
            assertEquals(1, results.getAdapter().getItemCount());
            assertEquals(0, AppCore.getPreferences().getIntWithDefault("SD_CREDITS", 0));

            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.result_action_item));
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                EditorSession.idle(50);
            }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Uri uri = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("ARG_RESULT_URI"));
            int pixel = BitmapFactory.decodeFile(uri.getPath()).getPixel(4, 4);
            assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
        }
    }

    /**
     * Opened by the editor hub as its tool, the used picture becomes the session's photo as operation 135;
     * cropped then and saved from the hub (the steps replayed on the original), the file is the crop of the picture.
     */
    @Test
    public void pictureUsedFromTheHubIsRecordedAsOperation135AndSaved() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        InstrumentInfo tool = InstrumentInfo.fromName("text_to_image");
        RecyclerView tools = hub.findViewById(R.id.tools_list);
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            EditorSession.idle();
            RecyclerView.ViewHolder row = tools.findViewHolderForAdapterPosition(i);
            if (hub.getString(tool.getStringId()).equals(((TextView) row.itemView).getText().toString())) {
                row.itemView.performClick();
                break;
            }
        }
        Intent opened = shadowOf(hub).getNextStartedActivity();
        try (LocalBackend backend = new LocalBackend()) {
            Text2ImageActivity activity = showResults(backend, opened, hub.getComponentName());
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.result_action_item));
            EditorSession.awaitFinish(activity);
            EditorSession.assertSaved(activity, before, 135);
            Bitmap photo = PSApplication.getEditableImage().getBitmap();
            assertEquals(8, photo.getWidth());
            assertTrue(Color.green(photo.getPixel(4, 4)) > 200);

            // A crop to the picture's right quarter, as the crop tool records and shows it.
            Bitmap cropped = Bitmap.createBitmap(photo, 6, 0, 2, 8);
            AppCore.getOperationsManager().addOperation(new Operation(9, new CropCookies(new PointF(0.75f, 0f), new PointF(1f, 1f), null)), cropped);
            PSApplication.getEditableImage().setBitmap2(cropped, null);
            AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
            Intent next = MainMenuActivityTest.save(hub);
            assertEquals(FinalActionsActivity.class.getName(), next.getComponent().getClassName());
            Bitmap saved = BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath());
            assertEquals(2, saved.getWidth());
            assertTrue(Color.green(saved.getPixel(1, 4)) > 200 && Color.red(saved.getPixel(1, 4)) < 50);
        }
    }

    /** With no credits left, Generate tells so (the no-credits dialog) and the prompt can be used again. */
    @Test
    public void noCreditsLeftIsToldAndGenerateStaysUsable() {
        AppCore.getPreferences().putInt("SD_CREDITS", 0);
        Text2ImageActivity activity = Robolectric.buildActivity(Text2ImageActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.prompt_text)).setText("a green field");
        activity.findViewById(R.id.generate_button).performClick();
        EditorSession.idle();
        assertTrue(activity.findViewById(R.id.generate_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RemoteComputationPremiumFeatureDialog));
    }

    /** Back from the results returns to the prompt (the results are gone); back from the prompt leaves. */
    @Test
    public void backFromTheResultsReturnsToThePrompt() throws Exception {
        try (LocalBackend backend = new LocalBackend()) {
            Text2ImageActivity activity = showResults(backend, new Intent(), null);
            activity.getOnBackPressedDispatcher().onBackPressed();
            EditorSession.idle();
            assertNull(activity.findViewById(R.id.recycler_second));
            assertFalse(activity.isFinishing());
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    /** The screen opened with the intent (for the caller's result, if one is given), a prompt typed and drawn: its results listed. */
    private static Text2ImageActivity showResults(LocalBackend backend, Intent intent, ComponentName caller) throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        backend.txt2img(picture);
        // Where packs are free, a picture costs one of the user's credits.
        AppCore.getPreferences().putInt("SD_CREDITS", 1);
        Text2ImageActivity activity = Robolectric.buildActivity(Text2ImageActivity.class, intent).setup().get();
        if (caller != null) {
            shadowOf(activity).setCallingActivity(caller);
        }
        ((EditText) activity.findViewById(R.id.prompt_text)).setText("a green field");
        activity.findViewById(R.id.generate_button).performClick();
        RecyclerView results = null;
        for (int i = 0; i < 100 && (results == null || results.getAdapter() == null || results.getAdapter().getItemCount() == 0); i++) {
            EditorSession.idle(50);
            results = activity.findViewById(R.id.recycler_second);
        }
        return activity;
    }
}
