package com.ixlevia.telmelix.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pager.ItemListAdapter;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.SmartEffectsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.belnebex.visual.components.AddOnsSwipeyTabsFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store list: at the program's start the config worker downloads the remote config (setting
 * remote_config_url), which names a new packs config version; the packs config is downloaded from the
 * same server, and the catalog offers its packs (here a smart-effects pack, content type 11) without
 * any being installed; the smart effects' pack picker lists it, and the store's tabs list the configured
 * packs of their groups (the effects pack, and the popular skus served) and no other.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {
    /** The setting remote_config_url (checked below); the server answers before the program starts. */
    private static final String CONFIG_URL = "http://localhost:8080/config/";
    private static HttpServer server;

    @BeforeClass
    public static void serveTheConfig() throws Exception {
        server = EditorSession.startConfigServer("packs.php",
                "{\"packs\": [{\"id\": 9200, \"sku\": \"smartstore\", \"contentType\": 11, \"startId\": 92001, \"endId\": 92004},"
                        + " {\"id\": 95, \"sku\": \"seffects21\", \"contentType\": 1}], \"popular_skus\": [\"seffects22\", \"seffects21\"]}",
                "", "{\"packs_config_version\": 99}");
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop(0);
    }

    @Test
    public void theCatalogOffersTheConfiguredPacks() throws Exception {
        assertEquals(CONFIG_URL, RuntimeEnvironment.getApplication().getString(R.string.remote_config_url));
        for (int i = 0; i < 100 && AppCore.getPackManager().getPack(9200) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        PackItem<?> pack = AppCore.getPackManager().getPack(9200);
        assertNotNull(pack);
        assertFalse(pack.isInstalled());
        assertTrue(AppCore.getPackManager().getPacksOfType(11).contains(pack));

        // As the smart effects editor opens its picker.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SmartEffectsSwipeyTabsActivity.class)
                .putExtra("ARG_PACK_ID", -1).putExtra("tab_alternative", 700);
        SmartEffectsSwipeyTabsActivity picker = Robolectric.buildActivity(SmartEffectsSwipeyTabsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = ReflectionHelpers.getField(picker, "viewPager");
        Object tabs = ReflectionHelpers.getField(picker, "adapter");
        Fragment page = ReflectionHelpers.callInstanceMethod(tabs, "getFragment",
                ReflectionHelpers.ClassParameter.from(int.class, pager.getCurrentItem()));
        ItemListAdapter listed = ReflectionHelpers.getField(page, "addOnsAdapter");
        for (int i = 0; i < 20 && listed.indexOfId(9200) < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(listed.indexOfId(9200) >= 0);

        // The store's most popular tab lists the PRO offer and the config's popular packs that it serves (not
        // seffects22); its effects tab lists, of its packs, the one the config serves, and a tap on it (bought) downloads it.
        assertEquals(2, storePage(700).getPackages().size());
        AddOnsSwipeyTabsFragment effects = storePage(400);
        assertEquals(1, effects.getPackages().size());
        AppCore.getPackManager().getPack(95).setLocked(false); // bought
        server.stop(0);
        server = EditorSession.startPackServer();
        effects.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int i = 0; i < 100 && !EditorSession.packRequests.toString().contains("/seffects21.zip"); i++) {
            EditorSession.idle(100);
        }
        assertTrue(EditorSession.packRequests.toString(), EditorSession.packRequests.toString().contains("/seffects21.zip"));
    }

    /** The store opened on the tab of this pack type, as the editors open it. */
    private static AddOnsSwipeyTabsFragment storePage(int packtype) throws Exception {
        Intent store = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class).putExtra("packtype", packtype);
        AddOnsSwipeyTabsActivity addOns = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, store).setup().get();
        EditorSession.idle(500);
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(addOns, "adapter"), "getFragment",
                ReflectionHelpers.ClassParameter.from(int.class, ((ViewPager) ReflectionHelpers.getField(addOns, "viewPager")).getCurrentItem()));
    }
}
