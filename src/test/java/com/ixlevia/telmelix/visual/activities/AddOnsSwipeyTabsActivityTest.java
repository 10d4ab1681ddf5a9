package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.EditorSession;

import com.ixlevia.belnebex.visual.components.AddOnsSwipeyTabsFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J-addons-store: the store opened for a pack type (300: textures) shows that type's tab, its packs
 * laid out under the tab strip; "download all" fetches the page's unlocked packs only, and the page
 * hears from the downloader when one is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AddOnsSwipeyTabsActivityTest {

    @Test
    public void storeOpensOnTheTabOfThePackType() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class).putExtra("packtype", 300);
        AddOnsSwipeyTabsActivity activity = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, intent).setup().get();
        EditorSession.idle(1000);

        RecyclerView page = (RecyclerView) activity.adapter.getFragment(activity.viewPager.getCurrentItem()).getView();
        TextView firstPack = page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pack_name);
        assertEquals(PackagesStore.getPackName(PackagesStore.FREE_TEXTURE_PACKS[0]), firstPack.getText().toString());
    }

    @Test
    public void downloadAllFetchesOnlyTheUnlockedPacksOfThePage() throws Exception {
        // The effects page (pack type 400): one pack still for sale (locked) and one free, both offered
        // by the packs config, which hands them to the catalog.
        PackInfo locked = null, free = null;
        for (int id : PackagesStore.EFFECT_PACKS) {
            PackInfo pack = PackagesStore.getInstance().getPack(id);
            if (pack != null && !pack.isInstalled() && locked == null && pack.isLocked()) locked = pack;
            if (pack != null && !pack.isInstalled() && free == null && !pack.isLocked()) free = pack;
        }
        EditorSession.uninstalledPack();
        List<PackItem> offered = new ArrayList<>();
        for (PackInfo pack : new PackInfo[] {locked, free}) {
            PackItem<?> item = AppCore.getPackManager().createPack(pack.getId(), pack.getSku(), pack.getSku());
            item.setLocked(pack.isLocked());
            offered.add(item);
        }
        AppCore.getPackManager().onPacksLoaded(offered);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class).putExtra("packtype", 400);
        AddOnsSwipeyTabsActivity activity = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, intent).setup().visible().get();
        EditorSession.idle(1000);
        AddOnsSwipeyTabsFragment page = (AddOnsSwipeyTabsFragment) activity.adapter.getFragment(activity.viewPager.getCurrentItem());
        HttpServer server = EditorSession.startPackServer();
        try {
            activity.findViewById(R.id.download_all).performClick();
            for (int i = 0; i < 100 && page.getDownloadingPackId() != free.getId(); i++) {
                EditorSession.idle(100);
            }
        } finally {
            server.stop(0);
        }
        assertEquals(free.getId(), page.getDownloadingPackId());
        String requests = EditorSession.packRequests.toString();
        assertTrue(requests, requests.contains("/" + free.getSku() + ".zip"));
        assertFalse(requests, requests.contains("/" + locked.getSku() + ".zip"));
    }
}
