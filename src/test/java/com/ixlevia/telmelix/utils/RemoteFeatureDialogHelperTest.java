package com.ixlevia.telmelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.push.PushAction;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.main.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-ai-credits: a user without full access who opens a remote tool (colorize) sees its help and
 * credits dialog first; going on opens the tool's photo choice, and the dialog is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFeatureDialogHelperTest {

    @Test
    public void helpShowsOnceBeforeTheRemoteToolOpens() {
        // A first use: nothing is stored under the help key yet.
        AppCore.getPreferences().remove("SHOW_COLORIZE_HELP");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new PushAction.OpenInstrument("push-1", "colorize").process(activity);
        EditorSession.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RemoteOperationHelpDialog");
        help.requireView().findViewById(R.id.apply).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertFalse(AppCore.getPreferences().getBoolean("SHOW_COLORIZE_HELP"));

        AppCompatActivity again = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new PushAction.OpenInstrument("push-2", "colorize").process(again);
        assertEquals(GalleryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
