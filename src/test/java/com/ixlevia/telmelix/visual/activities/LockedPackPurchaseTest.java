package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.push.PushAction;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.components.NewBuyPackDialog;
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J-buy: a pack push opens a locked pack's dialog on the start screen; it offers the purchase, not a
 * download; "Buy now" asks the store, which answers unpaid; the start screen shows that answer, and
 * the pack stays locked and is not downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedPackPurchaseTest {

    @Test
    public void aLockedPackGoesToThePurchaseAndTheUnpaidAnswerIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorSession.uninstalledPack();
        PackItem<?> pack = lockedPack();
        HttpServer server = EditorSession.startPackServer();
        try {
            new PushAction.OpenPackageInfo("u1", pack.getPackId()).process(activity);
            EditorSession.idle(1000);
            PSPackContentDialog dialog = (PSPackContentDialog) activity.getSupportFragmentManager().findFragmentByTag("PackContentDialog");
            TextView button = dialog.requireView().findViewById(R.id.primary_button);
            assertEquals(app.getString(R.string.buy_now), button.getText().toString());
            button.performClick();
            EditorSession.idle(500);
            NewBuyPackDialog buy = (NewBuyPackDialog) activity.getSupportFragmentManager().findFragmentByTag("NewBuyPackDialog");
            buy.getDialog().findViewById(R.id.btn_1).performClick();
            EditorSession.idle(1500);
        } finally {
            server.stop(0);
        }
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(pack.isLocked());
        assertFalse(pack.isInstalled());
        assertFalse(EditorSession.packRequests.toString(), EditorSession.packRequests.toString().contains(".zip"));
    }

    private static PackItem<?> lockedPack() {
        for (Object item : AppCore.getPackManager().getAllPacks()) {
            PackItem<?> pack = (PackItem<?>) item;
            if (pack.isLocked() && !pack.isInstalled() && !pack.getSku().isEmpty()) {
                return pack;
            }
        }
        throw new AssertionError("no locked pack");
    }
}
