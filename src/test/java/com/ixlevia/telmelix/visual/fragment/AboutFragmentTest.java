package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J-about: About in the start screen's side menu shows the version, and the site link opens the browser on the site. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutShowsTheVersionAndTheSiteLinkOpensTheSite() {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorSession.idle();
        EditorSession.tapSideMenu(start, R.string.about);

        AboutFragment about = (AboutFragment) start.getSupportFragmentManager().findFragmentByTag("AboutFragment");
        TextView version = about.requireView().findViewById(R.id.version_text);
        assertTrue(version.getText().toString(), version.getText().toString().startsWith("Version 2.7.13.3733"));

        about.requireView().findViewById(R.id.website_text).performClick();
        Intent site = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.pixelworks.example"), site.getData());
    }
}
