package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-gdpr: on first run (consent unanswered, SHOW_GDPR set) the consent screen asks; accepting stores
 * the consent, and "later" closes the screen for good and returns to the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {

    @Test
    public void acceptedConsentIsStoredAndTheScreenIsNotShownAgain() throws Exception {
        // A fresh install's values (DefaultPreferences); the tests share one application, so set them here.
        AppCore.getPreferences().putString("USERS_GDPR_CONSENT", "-1");
        AppCore.getPreferences().putBoolean("SHOW_GDPR", true);
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        // The advertising-id lookup runs in the background; without Play services it finds none.
        for (int i = 0; i < 100 && activity.findViewById(R.id.gdpr_accept_button) == null; i++) {
            EditorSession.idle(50);
        }

        activity.findViewById(R.id.gdpr_accept_button).performClick();
        assertTrue(AppCore.getPreferences().getBoolean("USERS_GDPR_CONSENT"));
        assertEquals(activity.getString(R.string.gdpr_consent_2), ((TextView) activity.findViewById(R.id.gdpr_message)).getText().toString());

        activity.findViewById(R.id.gdpr_later_button).performClick();
        assertFalse(AppCore.getPreferences().getBoolean("SHOW_GDPR"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
