package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.push.PushAction;
import com.ixlevia.telmelix.utils.PackNameFormatter;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** J-pack-info: a pack-info push opens the pack's dialog; its Download button installs the pack from the download server. */
@RunWith(RobolectricTestRunner.class)
public class PackInfoDialogTest {

    private static void idle(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void thePacksDialogDownloadsAndInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PSPackage pack = EditorSession.uninstalledPack();
        assertNotNull(pack);

        HttpServer server = EditorSession.startPackServer();
        try {
            new PushAction.OpenPackageInfo("u1", pack.getPackId()).process(activity);
            idle(1000);
            PSPackContentDialog dialog = (PSPackContentDialog) activity.getSupportFragmentManager().findFragmentByTag("PackContentDialog");
            View view = dialog.requireView();
            assertEquals(PackNameFormatter.format(pack.getName()), ((TextView) view.findViewById(R.id.pack_title)).getText().toString());
            TextView button = view.findViewById(R.id.primary_button);
            assertEquals(app.getString(R.string.download), button.getText().toString());
            button.performClick();
            for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
                idle(100);
            }
        } finally {
            server.stop(0);
        }
        assertTrue(pack.isInstalled());
    }
}
