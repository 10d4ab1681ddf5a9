package com.ixlevia.telmelix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J-push-click-legacy: a tapped push opens its URL, or the start screen when it names none. */
@RunWith(RobolectricTestRunner.class)
public class PushActionBroadcastReceiverTest {

    private static Intent click(RemoteMessage message) {
        return new Intent("PUSH_ACTION_CLICK").putExtra("REMOTE_MSG", message);
    }

    @Test
    public void aClickOpensThePushUrlElseTheStartScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PushActionBroadcastReceiver receiver = new PushActionBroadcastReceiver();

        receiver.onReceive(app, click(new RemoteMessage.Builder("push")
                .addData("openUrl", "https://example.org/offer").addData("preset_name", "p1").build()));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(view);
        assertEquals("https://example.org/offer", view.getDataString());

        receiver.onReceive(app, click(new RemoteMessage.Builder("push").addData("title", "t").build()));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("ACTION_CLICK_ON_PUSH", start.getAction());
    }
}
