package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J-settings: a theme picked in the settings (Dark, over Light) is stored, the screen tells its caller
 * the theme changed, and the next screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void pickingAThemeStoresItReportsTheChangeAndTheNextScreenShowsIt() {
        AppCore.getPreferences().putInt("CURRENT_THEME_INDEX", 0);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsFragment fragment = (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        ListPreference themes = fragment.findPreference("themes");
        themes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AppCore.getPreferences().getInt("CURRENT_THEME_INDEX"));
        Activity screen = controller.get();
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("IS_THEME_CHANGED", false));

        AllTagsActivity next = Robolectric.buildActivity(AllTagsActivity.class).setup().get();
        TypedValue light = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    /** The main menu order saved in one visit and a later visit cancelled: the screen still tells its caller of the change. */
    @Test
    public void savedMenuOrderIsReportedAfterALaterCancelledVisit() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            fragment.findPreference("main_menu_order").performClick();
            Intent order = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            shadowOf(controller.get()).receiveResult(order, result, null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity screen = controller.get();
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A save folder picked in the settings is stored and shown as its device path; the settings reopen showing it. */
    @Test
    public void pickedSaveFolderIsStoredAndSettingsReopen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        fragment.findPreference("save_photo_path").performClick();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures%2FEdits");
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(folder));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(folder.toString(), AppCore.getPreferences().getString("SAVE_FILE_PATH"));
        String shown = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Edits";
        assertEquals(shown, fragment.findPreference("save_photo_path").getSummary().toString());

        controller.pause().stop().destroy();
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment again = (SettingsFragment) reopened.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        assertEquals(shown, again.findPreference("save_photo_path").getSummary().toString());
    }
}
