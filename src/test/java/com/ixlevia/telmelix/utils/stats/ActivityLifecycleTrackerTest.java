package com.ixlevia.telmelix.utils.stats;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.ixlevia.cliparts.visual.ClipartSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * J-analytics: the usage log that the application registers records each screen's and each of its
 * fragments' creation and destruction by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Timber.Tree recorder = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.INFO) lines.add(message);
        }
    };

    @After
    public void uproot() {
        Timber.uproot(recorder);
    }

    @Test
    public void screensAndTheirFragmentsAreLogged() throws Exception {
        Timber.plant(recorder);
        ActivityController<ClipartSwipeyTabsActivity> screen = Robolectric.buildActivity(ClipartSwipeyTabsActivity.class).setup();
        EditorSession.idle(200);
        screen.pause().stop().destroy();

        assertTrue(lines.toString(), lines.contains("screen_created ClipartSwipeyTabsActivity"));
        assertTrue(lines.toString(), lines.contains("screen_resumed ClipartSwipeyTabsActivity"));
        assertTrue(lines.toString(), lines.contains("fragment_created ClipartSwipeyTabsFragment"));
        assertTrue(lines.toString(), lines.contains("fragment_destroyed ClipartSwipeyTabsFragment"));
        assertTrue(lines.toString(), lines.contains("screen_destroyed ClipartSwipeyTabsActivity"));
    }
}
