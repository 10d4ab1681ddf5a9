package com.ixlevia.telmelix.visual.components;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J-privacy: the first-run policy blocks the start screen; BACK before agreeing closes the app and the policy stays due. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyFragmentTest {

    @Test
    public void backBeforeAgreeingClosesTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putString("SHOW_PRIVACY_POLICY", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View policy = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrivacyPolicyFragment.class.getSimpleName())).requireView();
        assertTrue(policy.hasFocus());

        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(AppCore.getPreferences().getBoolean("SHOW_PRIVACY_POLICY"));
    }
}
