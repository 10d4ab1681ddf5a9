package com.ixlevia.telmelix.utils.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.visual.EditorSession;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.effects.EffectStore;
import app.effects.PackRepository;
import app.effects.PipEffectStore;
import app.effects.SmartEffectStore;

/**
 * J-pack-download: a pack downloaded while its store is already up lists its item in that store (effects, PIP, smart
 * effects, stickers). Each store adds a pack's items on its own only when it first sees the pack installed; the store
 * singletons keep the pack manager of the app that built them, so the pack is handed to that one too.
 */
@RunWith(RobolectricTestRunner.class)
public class PackInstalledLaterTest {

    /** A one-item pack of this type, not installed, handed to the catalog after the store is up, then downloaded from the packs' server. */
    private static PSPackage download(int id, int type, int start, Object store) throws Exception {
        EditorSession.open();
        EditorSession.uninstalledPack();
        PSPackage pack = new PSPackage(id, "", "later" + id, 1);
        pack.setContentType(type);
        pack.setStartId(start);
        pack.setEndId(start);
        AppCore.getPackManager().addPacks(Collections.singletonList((PackItem) pack));
        if (store instanceof PackRepository) {
            BasePackManager<PackItem, ?> own = ReflectionHelpers.getField(store, "packStore");
            if (own != AppCore.getPackManager()) {
                own.addPacks(Collections.singletonList((PackItem) pack));
            }
        }
        Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = EditorSession.startPackServer("pack.xml", ("<pack sku=\"later" + id + "\" size=\"1\">\n<item id=\"" + start
                + "\" file=\"e1.png\" />\n</pack>\n").getBytes(StandardCharsets.UTF_8), "e1.png", png.toByteArray());
        try {
            PacksSystemDownloader.getInstance().download(pack);
            for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
                EditorSession.idle(100);
            }
            EditorSession.idle(1000);
        } finally {
            server.stop(0);
        }
        assertTrue(pack.isInstalled());
        return pack;
    }

    @Test
    public void anEffectPackDownloadedLaterListsItsEffect() throws Exception {
        EffectStore store = EffectStore.getInstance();
        download(9201, 1, 9201000, store);
        assertEquals(1, store.getItemsForPack(9201).size());
    }

    @Test
    public void aPipPackDownloadedLaterListsItsEffect() throws Exception {
        PipEffectStore store = PipEffectStore.getInstance();
        download(9202, 2, 9202000, store);
        assertEquals(1, store.getItemsForPack(9202).size());
    }

    @Test
    public void aSmartEffectPackDownloadedLaterListsItsEffect() throws Exception {
        SmartEffectStore store = SmartEffectStore.getInstance();
        download(9203, 11, 9203000, store);
        assertEquals(1, store.getItemsForPack(9203).size());
    }

    @Test
    public void aStickerPackDownloadedLaterListsItsSticker() throws Exception {
        StickersStore store = StickersStore.getInstance();
        download(9204, 4, 9204000, store);
        assertEquals(1, store.getClipartsForPack(9204).size());
    }
}
