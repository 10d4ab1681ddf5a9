package com.ixlevia.cliparts.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ixlevia.telmelix.R;

import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.utils.FavoriteStickers;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** J-clipart-decor-tabs: under the sticker command (42) a tap on a sticker in the
 * favourites tab returns its id. */
@RunWith(RobolectricTestRunner.class)
public class ClipartSwipeyTabsActivityTest {

    @Test
    public void tappedStickerIdIsReturned() throws Exception {
        // A favourite bundled sticker, as FavoriteStickers keeps it: its id and its picture's resource.
        Clipart sticker = new Clipart(7, R.raw.shape_01);
        FavoriteStickers.getInstance().addFavorite(sticker);

        Intent intent = new Intent().putExtra("command", 42);
        ClipartSwipeyTabsActivity activity = Robolectric.buildActivity(ClipartSwipeyTabsActivity.class, intent).setup().get();
        EditorSession.idle(500);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = EditorSession.find(pager.getChildAt(i), GridView.class);
            if (g.getChildCount() > 0) grid = g;
        }
        grid.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(sticker.getId(), shadowOf(activity).getResultIntent().getIntExtra("id", 0));
    }

    /** A decor pack whose download finishes rebuilds the decor tabs, which keep the installed (free) packs. */
    @Test
    public void decorTabsKeepInstalledPacksAfterADownload() throws Exception {
        PackagesStore.getInstance().getPack(78).setInstalled(true);
        PackagesStore.getInstance().getPack(79).setInstalled(true);
        try {
            DecorSwipeyTabsActivity activity = Robolectric.buildActivity(DecorSwipeyTabsActivity.class).setup().get();
            EditorSession.idle(500);
            ViewPager pager = activity.findViewById(R.id.viewpager);
            int tabs = pager.getAdapter().getCount();
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                    new Intent("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE")
                            .putExtra("INTERNAL_CODE_KEY", 3).putExtra("INTERNAL_CODE_PACK_ID", 79));
            EditorSession.idle(500);

            assertFalse(activity.isFinishing());
            assertEquals(tabs, pager.getAdapter().getCount());
        } finally {
            PackagesStore.getInstance().getPack(78).setInstalled(false);
            PackagesStore.getInstance().getPack(79).setInstalled(false);
        }
    }
}
