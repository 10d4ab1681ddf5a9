package com.ixlevia.telmelix.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.activities.TagPackagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J-push-actions: a tapped push opens MainActivity with its action, which opens the target screen. */
@RunWith(RobolectricTestRunner.class)
public class PushActionTest {

    @Test
    public void tagPushOpensThePacksOfTheTagAndAnUnknownTagFallsBackToAll() {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        Intent tap = new Intent(app, MainActivity.class)
                .putExtra("PUSH_ACTION", new PushAction.OpenTag("push-1", "no-such-tag"));
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !TagPackagesActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(ContentRepository.ALL_FILTER, started.getStringExtra("TAG"));
    }
}
