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
import com.ixlevia.telmelix.visual.components.AddOnsListElement;
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog;

import app.crypto.StringCipher;

import com.ixlevia.belnebex.visual.components.AddOnsSwipeyTabsFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        // The textures tab's first pack, offered by the packs config, which hands it to the catalog.
        String sku = PackagesStore.getInstance().getPack(PackagesStore.FREE_TEXTURE_PACKS[0]).getSku();
        EditorSession.uninstalledPack();
        AppCore.getPackManager().onPacksLoaded(java.util.Collections.singletonList(
                AppCore.getPackManager().createPack(PackagesStore.FREE_TEXTURE_PACKS[0], sku, sku)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class).putExtra("packtype", 300);
        AddOnsSwipeyTabsActivity activity = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, intent).setup().get();
        EditorSession.idle(1000);

        RecyclerView page = (RecyclerView) activity.adapter.getFragment(activity.viewPager.getCurrentItem()).getView();
        TextView firstPack = page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pack_name);
        assertEquals(PackagesStore.getPackName(PackagesStore.FREE_TEXTURE_PACKS[0]), firstPack.getText().toString());
    }

    @Test
    public void downloadAllFetchesOnlyTheUnlockedPacksOfThePage() throws Exception {
        PackInfo[] packs = offerLockedAndFree();
        PackInfo locked = packs[0], free = packs[1];
        AddOnsSwipeyTabsActivity activity = openEffectsPage();
        AddOnsSwipeyTabsFragment page = (AddOnsSwipeyTabsFragment) activity.adapter.getFragment(activity.viewPager.getCurrentItem());
        fetch(page, free, activity.findViewById(R.id.download_all));
        String requests = EditorSession.packRequests.toString();
        assertTrue(requests, requests.contains("/" + free.getSku() + ".zip"));
        assertFalse(requests, requests.contains("/" + locked.getSku() + ".zip"));
    }

    @Test
    public void aRowsDownloadButtonFetchesAFreePackAndOffersALockedOneForSale() throws Exception {
        PackInfo[] packs = offerLockedAndFree();
        AddOnsSwipeyTabsActivity activity = openEffectsPage();
        AddOnsSwipeyTabsFragment page = (AddOnsSwipeyTabsFragment) activity.adapter.getFragment(activity.viewPager.getCurrentItem());
        AddOnsListElement[] rows = new AddOnsListElement[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = new AddOnsListElement(activity);
            rows[i].setDirectAction(activity);
            rows[i].bind(AppCore.getPackManager().getPack(packs[i].getId()));
            rows[i].refreshState();
        }
        rows[0].findViewById(R.id.action_button).performClick();
        EditorSession.idle(500);
        // The stand-in store answers unpaid: the user is told, and the locked pack is not fetched.
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        fetch(page, packs[1], rows[1].findViewById(R.id.action_button));
        String requests = EditorSession.packRequests.toString();
        assertTrue(requests, requests.contains("/" + packs[1].getSku() + ".zip"));
        assertFalse(requests, requests.contains("/" + packs[0].getSku() + ".zip"));
    }

    /**
     * A free pack of the packs config (its locked field reads "unlocked") downloads from its row on the effects
     * page; installed, a tap on its row shows its pack dialog, which offers Continue.
     */
    @Test
    public void aFreePacksRowDownloadsItThenOffersItsContent() throws Exception {
        PackInfo free = PackagesStore.getInstance().getPack(7);
        String unlocked = StringCipher.INSTANCE.encrypt("7_" + free.getSku() + "_locked", "unlocked");
        EditorSession.servePacks("{\"packs\": [{\"id\": 7, \"sku\": \"" + free.getSku() + "\", \"contentType\": 1, \"locked\": \""
                + unlocked + "\"}]}", 7);
        AddOnsSwipeyTabsActivity activity = openEffectsPage();
        AddOnsSwipeyTabsFragment page = (AddOnsSwipeyTabsFragment) activity.adapter.getFragment(activity.viewPager.getCurrentItem());
        int row = page.getPackages().indexOf(free);
        fetch(page, free, page.getRecyclerView().findViewHolderForAdapterPosition(row).itemView);
        assertTrue(EditorSession.packRequests.toString().contains("/" + free.getSku() + ".zip"));

        page.getRecyclerView().findViewHolderForAdapterPosition(row).itemView.performClick();
        EditorSession.idle(500);
        PSPackContentDialog dialog = (PSPackContentDialog) activity.getSupportFragmentManager().findFragmentByTag("PackContentDialog");
        TextView button = dialog.requireView().findViewById(R.id.primary_button);
        assertEquals(activity.getString(R.string.premium_continue), button.getText().toString());
    }

    /** Clicks the view with the packs' server up, until the page hears that the pack is installed. */
    private static void fetch(AddOnsSwipeyTabsFragment page, PackInfo pack, android.view.View view) throws Exception {
        HttpServer server = EditorSession.startPackServer();
        try {
            view.performClick();
            for (int i = 0; i < 100 && page.getDownloadingPackId() != pack.getId(); i++) {
                EditorSession.idle(100);
            }
        } finally {
            server.stop(0);
        }
        assertEquals(pack.getId(), page.getDownloadingPackId());
    }

    private static AddOnsSwipeyTabsActivity openEffectsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class).putExtra("packtype", 400);
        AddOnsSwipeyTabsActivity activity = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, intent).setup().visible().get();
        EditorSession.idle(1000);
        return activity;
    }

    /** The effects page's (pack type 400) locked and free packs, neither installed. */
    private static PackInfo[] offerLockedAndFree() throws Exception {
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
        return new PackInfo[] {locked, free};
    }
}
