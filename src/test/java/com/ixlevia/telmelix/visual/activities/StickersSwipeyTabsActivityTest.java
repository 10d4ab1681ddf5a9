package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.crypto.StringCipher;
import app.pager.ItemListAdapter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.fragments.StickersFragment;
import com.sun.net.httpserver.HttpServer;

import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.visual.EditorDecorDesignActivity;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** J-sticker-browser: a custom sticker picked from the system: the picker opens, the picked image becomes a sticker and the sticker editor opens on its id. */
@RunWith(RobolectricTestRunner.class)
public class StickersSwipeyTabsActivityTest {

    @Test
    public void pickedImageOpensTheStickerEditorOnTheNewSticker() throws Exception {
        EditorSession.open();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickersSwipeyTabsActivity.class)
                .putExtra("CHOOSE_CUSTOM_STICKER_FROM_SYSTEM", true);
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, start).setup().get();
        EditorSession.idle();
        EditorSession.idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            EditorSession.idle(50);
        }

        assertTrue(activity.isFinishing());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorStickersActivity.class.getName(), editor.getComponent().getClassName());
        int id = editor.getIntExtra("id", -1);
        assertTrue(StickersStore.getInstance().getClipart(id) != null);
    }

    /**
     * J-sticker-browser: the packs config from the local server names sticker packs in two categories: each category is a tab, and its page lists
     * its own pack only, its row reading the pack's name; the tab titles and the row's name show as light text on a dark ground.
     */
    @Test
    public void theServedStickerPackIsListedUnderItsCategoryTab() throws Exception {
        EditorSession.servePacks("{\"categories\": [{\"id\": 77, \"title\": \"Animals\"}, {\"id\": 78, \"title\": \"Food\"}], \"packs\": [{\"id\": 9300, "
                + "\"sku\": \"animals\", \"name\": \"Zoo\", \"contentType\": 4, \"startId\": 93001, \"endId\": 93004, \"categoryIdList\": [77]}, {\"id\": 9310, "
                + "\"sku\": \"food\", \"contentType\": 4, \"startId\": 93101, \"endId\": 93104, \"categoryIdList\": [78]}]}", 9300);

        EditorSession.open();
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView page = categoryPage(activity, "Animals");
        assertEquals(0, ((ItemListAdapter) page.getAdapter()).indexOfId(9300));
        assertEquals(-1, ((ItemListAdapter) page.getAdapter()).indexOfId(9310));
        TextView name = row(page, 9300).findViewById(R.id.pack_name);
        assertEquals("Zoo", name.getText().toString());
        assertLightOnDark(name);
        assertLightOnDark(activity.findViewById(R.id.swipeytabs));
    }

    /** J-sticker-browser: the action bar's Add from gallery opens the picker (a file that is no image: the "not supported" message); its Create sticker opens the sticker constructor. */
    @Test
    public void theActionBarAddsFromTheGalleryAndCreatesASticker() throws Exception {
        EditorSession.open();
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
        java.nio.file.Files.write(text.toPath(), "no image".getBytes(StandardCharsets.UTF_8));
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class).setup().get();
        EditorSession.idle(500);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_add_from_gallery).isVisible() && menu.findItem(R.id.menu_create_sticker).isVisible());

        menu.performIdentifierAction(R.id.menu_add_from_gallery, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        for (int i = 0; i < 40 && ShadowToast.getLatestToast() == null; i++) {
            EditorSession.idle(50);
        }
        assertEquals(activity.getString(R.string.unsupported_sticker), ShadowToast.getTextOfLatestToast());

        menu.performIdentifierAction(R.id.menu_create_sticker, 0);
        assertEquals(EditorDecorDesignActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The view, as the window draws it (its lower quarter aside), shows light pixels beside dark ones. */
    private static void assertLightOnDark(View view) {
        View window = view.getRootView();
        Bitmap all = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(all));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        boolean light = false, dark = false;
        for (int y = at[1]; y < at[1] + view.getHeight() * 3 / 4; y++) {
            for (int x = Math.max(at[0], 0); x < Math.min(at[0] + view.getWidth(), all.getWidth()); x++) {
                int p = all.getPixel(x, y), sum = Color.red(p) + Color.green(p) + Color.blue(p);
                light |= sum > 600;
                dark |= sum < 400;
            }
        }
        assertTrue(light && dark);
    }

    /**
     * J-stickers from the hub: the hub's Stickers lists a free pack of the packs config (its locked field reads
     * "unlocked"); its row's button downloads it, a tap on its row then shows its stickers, and the sticker tapped
     * opens the sticker editor on it.
     */
    @Test
    public void aFreePacksRowOpensItsStickersFromTheHub() throws Exception {
        EditorSession.open();
        EditorSession.servePacks("{\"categories\": [{\"id\": 79, \"title\": \"Birds\"}], \"packs\": [{\"id\": 9320, \"sku\": \"birds\", "
                + "\"contentType\": 4, \"startId\": 93201, \"endId\": 93201, \"categoryIdList\": [79], \"locked\": \""
                + StringCipher.INSTANCE.encrypt("9320_birds_locked", "unlocked") + "\"}]}", 9320);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent browse = MainMenuActivityTest.click(hub, R.string.stickers);
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, browse).setup().get();
        EditorSession.idle(500);
        RecyclerView page = categoryPage(activity, "Birds");

        HttpServer server = EditorSession.startPackServer("pack.xml",
                "<pack sku=\"birds\" size=\"1\">\n<item id=\"93201\" file=\"s1.png\" />\n</pack>\n".getBytes(StandardCharsets.UTF_8), "s1.png", EditorSession.png());
        try {
            row(page, 9320).findViewById(R.id.action_button).performClick();
            for (int i = 0; i < 100 && !AppCore.getPackManager().getPack(9320).isInstalled(); i++) {
                EditorSession.idle(100);
            }
            EditorSession.idle(500);
        } finally {
            server.stop(0);
        }
        row(page, 9320).performClick();
        EditorSession.idle(500);
        StickersFragment stickers = (StickersFragment) activity.getSupportFragmentManager().findFragmentByTag("StickersFragment");
        RecyclerView grid = stickers.requireView().findViewById(R.id.stickers_recycler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorStickersActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(93201, editor.getIntExtra("id", -1));
        assertEquals(9320, editor.getIntExtra("packId", -1));
    }

    /** J-stickers from the hub: a tap on a free pack's row that is not installed opens its dialog; its Download installs it, closes the dialog and shows its stickers. */
    @Test
    public void aPacksDialogClosesOnItsDownloadAndShowsItsStickers() throws Exception {
        EditorSession.open();
        EditorSession.servePacks("{\"categories\": [{\"id\": 81, \"title\": \"Fish\"}], \"packs\": [{\"id\": 9340, \"sku\": \"fish\", "
                + "\"contentType\": 4, \"startId\": 93401, \"endId\": 93401, \"categoryIdList\": [81], \"locked\": \""
                + StringCipher.INSTANCE.encrypt("9340_fish_locked", "unlocked") + "\"}]}", 9340);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, MainMenuActivityTest.click(hub, R.string.stickers)).setup().get();
        EditorSession.idle(500);
        row(categoryPage(activity, "Fish"), 9340).performClick();
        EditorSession.idle(500);
        androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("PackContentDialog");

        HttpServer server = EditorSession.startPackServer("pack.xml",
                "<pack sku=\"fish\" size=\"1\">\n<item id=\"93401\" file=\"s1.png\" />\n</pack>\n".getBytes(StandardCharsets.UTF_8), "s1.png", EditorSession.png());
        try {
            dialog.requireView().findViewById(R.id.primary_button).performClick();
            for (int i = 0; i < 100 && !AppCore.getPackManager().getPack(9340).isInstalled(); i++) {
                EditorSession.idle(100);
            }
            EditorSession.idle(500);
        } finally {
            server.stop(0);
        }
        assertTrue(!dialog.isAdded());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("StickersFragment"));
    }

    /**
     * J-sticker-browser: a sticker the user added through Add from gallery is listed under the New tab as the user's own
     * stickers; that row opens them (its Create sticker opens the constructor), and the sticker tapped goes through the
     * sticker editor's Apply to op 25 on the photo.
     */
    @Test
    public void theUsersOwnStickersOpenFromTheNewTab() throws Exception {
        EditorSession.servePacks("{\"categories\": [{\"id\": 80, \"title\": \"Cats\"}], \"packs\": [{\"id\": 9330, \"sku\": \"cats\", "
                + "\"contentType\": 4, \"startId\": 93301, \"endId\": 93301, \"categoryIdList\": [80]}]}", 9330);
        int before = EditorSession.open();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own.png");
        java.nio.file.Files.write(file.toPath(), EditorSession.png());
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, MainMenuActivityTest.click(hub, R.string.stickers)).setup().get();
        EditorSession.idle(500);
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_from_gallery, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        EditorSession.awaitFinish(activity);

        activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, MainMenuActivityTest.click(hub, R.string.stickers)).setup().get();
        EditorSession.idle(500);
        row(categoryPage(activity, "\u2605 " + activity.getString(R.string.items_new) + " \u2605"), -101).performClick();
        EditorSession.idle(500);
        StickersFragment stickers = (StickersFragment) activity.getSupportFragmentManager().findFragmentByTag("StickersFragment");
        RecyclerView grid = stickers.requireView().findViewById(R.id.stickers_recycler_view);
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.create_sticker, 0);
        assertEquals(EditorDecorDesignActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorStickersActivity editor = Robolectric.buildActivity(EditorStickersActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(editor, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(editor, before, 25);
    }

    /** The page of the category tab with this title, its tab tapped. */
    private static RecyclerView categoryPage(StickersSwipeyTabsActivity activity, String title) throws InterruptedException {
        TextView tab = null;
        ViewGroup tabs = activity.findViewById(R.id.swipeytabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tab = (TextView) tabs.getChildAt(i);
            }
        }
        tab.performClick();
        EditorSession.idle(500);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(tabs.indexOfChild(tab), pager.getCurrentItem());
        return EditorSession.find(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).requireView(), RecyclerView.class);
    }

    /** The row of the pack on the page. */
    private static View row(RecyclerView page, int packId) {
        return page.findViewHolderForAdapterPosition(((ItemListAdapter) page.getAdapter()).indexOfId(packId)).itemView;
    }
}
