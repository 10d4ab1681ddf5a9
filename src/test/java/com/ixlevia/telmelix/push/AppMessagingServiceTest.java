package com.ixlevia.telmelix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.stats.AnalyticsTracker;
import com.ixlevia.telmelix.utils.stats.FlurryTracker;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J-push-receive, J-push-dismiss: a push becomes a notification whose tap opens the start screen with its action; swiping it off logs its uid. */
@RunWith(RobolectricTestRunner.class)
public class AppMessagingServiceTest {

    /** Receives a push with the given uid while pushes are enabled; gives the notification it leaves. */
    private static Notification receive(String uid) {
        AppCore.getPreferences().putBoolean("IS_PUSH_ENABLED", true);
        AppMessagingService service = Robolectric.setupService(AppMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("push").addData("uid", uid).addData("instrument", "crop")
                .addData("title", "New packs").addData("message", "Ten new frames").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheStartScreen() {
        Notification notification = receive("u1");
        assertEquals("New packs", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("ACTION_CLICK_ON_PUSH", tap.getAction());
        assertEquals("u1", ((PushAction.OpenInstrument) tap.getParcelableExtra("PUSH_ACTION")).getUid());
    }

    @Test
    public void aDismissedPushLogsItsUid() {
        Notification notification = receive("u2");
        // The app start's background work logs too (e.g. a config download error), on its own threads.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AppCore.setStatsTracker(new Recorder(events));
        try {
            Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
            Application app = RuntimeEnvironment.getApplication();
            new CancelPushBroadcastReceiver().onReceive(app, dismiss);
        } finally {
            AppCore.setStatsTracker(new FlurryTracker());
        }
        assertTrue(events.toString(), events.contains("new_push_notification_cancelled {uid=u2}"));
    }

    /** Keeps the events it is given. */
    private static final class Recorder implements AnalyticsTracker {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override public void logEventDelayed(String props) { events.add(props); }
        @Override public void logNestedEvent(String props, String nest, Map<String, String> nested, boolean immediate) { events.add(props + " " + nested); }
        @Override public void logEventWithParams(String props, Map<String, String> params, boolean immediate) { events.add(props + " " + params); }
        @Override public void init() { }
        @Override public void logSimpleEvent(String props, boolean immediate) { events.add(props); }
        @Override public void logNestedEventDelayed(String props, String nest, Map<String, String> nested) { events.add(props + " " + nested); }
        @Override public void logEventWithParamsDelayed(String props, Map<String, String> params) { events.add(props + " " + params); }
    }
}
