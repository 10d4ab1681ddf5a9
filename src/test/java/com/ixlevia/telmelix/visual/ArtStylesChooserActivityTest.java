package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.net.NetworkConnectivityLiveData;
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

/** J-art-text: the art-text styles grid shows the styles the art-text config enabled; an installed style opens the art-text editor. */
@RunWith(RobolectricTestRunner.class)
public class ArtStylesChooserActivityTest {

    @Test
    public void installedStyleOpensTheArtTextEditor() throws Exception {
        int style = 1000042;
        // What the art-text config hands the catalog once applied; the style's pack is installed.
        TelmeLixPackCatalog catalog = (TelmeLixPackCatalog) (Object) AppCore.getPackManager();
        // The packs' table is made on the pack manager's own thread at start.
        for (int i = 0; i < 100 && !catalog.isReady(); i++) {
            EditorSession.idle(100);
        }
        catalog.setFramePackIds(new int[]{style});
        catalog.getPack(style).setInstalled(true);

        Intent start = ArtStylesChooserActivity.createIntent(RuntimeEnvironment.getApplication(), 17);
        ArtStylesChooserActivity activity = Robolectric.buildActivity(ArtStylesChooserActivity.class, start).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && grid.findViewHolderForAdapterPosition(0) == null; i++) {
            EditorSession.idle(50);
        }
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(style).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorArtTextActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(style, editor.getIntExtra("STYLE_ID", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNetworkComingUpWhileTheGridIsOpenKeepsTheScreen() throws Exception {
        TelmeLixPackCatalog catalog = (TelmeLixPackCatalog) (Object) AppCore.getPackManager();
        for (int i = 0; i < 100 && !catalog.isReady(); i++) {
            EditorSession.idle(100);
        }
        // No styles: only the screen's network watch is looked at.
        catalog.setFramePackIds(new int[0]);
        Intent start = ArtStylesChooserActivity.createIntent(RuntimeEnvironment.getApplication(), 17);
        ArtStylesChooserActivity activity = Robolectric.buildActivity(ArtStylesChooserActivity.class, start).setup().get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if (callback.getClass().getEnclosingClass() == NetworkConnectivityLiveData.class) callbacks.add(callback);
        }
        assertFalse(callbacks.isEmpty());

        // The system calls network callbacks on its own connectivity thread.
        Throwable[] failure = {null};
        Thread system = new Thread(() -> callbacks.forEach(callback -> callback.onAvailable(connectivity.getActiveNetwork())));
        system.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        system.start();
        system.join();
        EditorSession.idle(100);
        assertNull(failure[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNetworkLostWhileNothingWatchesIsNotCountedOnceWatchedAgain() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Network wifi = ShadowNetwork.newInstance(100);
        Network mobile = ShadowNetwork.newInstance(101);
        shadowOf(connectivity).setNetworkCapabilities(wifi, online);
        shadowOf(connectivity).setNetworkCapabilities(mobile, online);
        NetworkConnectivityLiveData watch = new NetworkConnectivityLiveData(RuntimeEnvironment.getApplication());
        Observer<Boolean> observer = isOnline -> { };

        watch.observeForever(observer);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }
        // Wi-Fi goes while nothing watches, so no callback hears of it.
        watch.removeObserver(observer);
        watch.observeForever(observer);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(mobile);
            callback.onLost(mobile);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(watch.getValue());
    }
}
