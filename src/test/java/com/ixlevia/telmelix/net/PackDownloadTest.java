package com.ixlevia.telmelix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.EditorSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J-pack-download: a pack is fetched from the download server (setting pack_cdn_url), unpacked into its folder and marked installed. */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadTest {

    private static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void aPackIsDownloadedUnpackedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        for (int i = 0; i < 100 && !AppCore.getPackManager().isReady(); i++) {
            Thread.sleep(100);
        }
        PSPackage pack = null;
        for (Object item : AppCore.getPackManager().getAllPacks()) {
            if (item instanceof PSPackage && !((PackItem<?>) item).isInstalled()) {
                pack = (PSPackage) item;
                break;
            }
        }
        assertNotNull(pack);
        byte[] body = zip("pack.xml", "<pack sku=\"" + pack.getSku() + "\" size=\"1\">\r\n</pack>", "item_1.txt", "frame");

        URL base = new URL(app.getString(R.string.pack_cdn_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        List<String> asked = new ArrayList<>();
        server.createContext(base.getPath(), exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            PacksSystemDownloader.getInstance().download(pack);
            for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
                Thread.sleep(100);
            }
        } finally {
            server.stop(0);
        }

        // A pack with no url of its own (a built-in one) is fetched by its sku.
        assertEquals(List.of(base.getPath() + "ps/" + (pack.getUrl().isEmpty() ? pack.getSku() : pack.getUrl()) + ".zip"), asked);
        assertTrue(pack.isInstalled());
        assertTrue(new File(pack.getDescription(), "item_1.txt").isFile());
    }

    /** A download asked for after the pack's download was cancelled (none running then) installs it. */
    @Test
    public void aPackCancelledBeforeIsDownloadedWhenAskedAgain() throws Exception {
        PSPackage pack = EditorSession.uninstalledPack();
        PacksSystemDownloader.getInstance().cancel(pack);
        HttpServer server = EditorSession.startPackServer();
        try {
            PacksSystemDownloader.getInstance().download(pack);
            for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
                EditorSession.idle(100);
            }
        } finally {
            server.stop(0);
        }
        assertTrue(pack.isInstalled());
    }

    /** A preset asked for while its pack downloads is installed, though the pack's download ends first. */
    @Test
    public void aPresetFetchedWithItsPackIsInstalledAfterThePackEnds() throws Exception {
        PSPackage pack = EditorSession.uninstalledPack();
        byte[] packZip = zip("pack.xml", "<pack sku=\"" + pack.getSku() + "\" size=\"1\">\r\n</pack>", "item_1.txt", "frame");
        byte[] presetZip = zip("pack.xml", "<pack sku=\"" + pack.getSku() + "\" size=\"1\">\r\n</pack>", "look_1.txt", "look");
        URL base = new URL(RuntimeEnvironment.getApplication().getString(R.string.pack_cdn_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(base.getPath(), exchange -> {
            boolean preset = exchange.getRequestURI().getPath().endsWith("_look_v2.zip");
            try {
                // The preset's answer comes once the pack's download has ended.
                for (int i = 0; preset && i < 100 && !pack.isInstalled(); i++) {
                    Thread.sleep(100);
                }
                Thread.sleep(preset ? 1000 : 0);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = preset ? presetZip : packZip;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            PacksSystemDownloader.getInstance().download(pack);
            PacksSystemDownloader.getInstance().download(pack, "look");
            for (int i = 0; i < 100 && !new File(String.valueOf(pack.getDescription()), "look_1.txt").isFile(); i++) {
                EditorSession.idle(100);
            }
        } finally {
            server.stop(0);
        }
        assertTrue(pack.isInstalled());
        assertTrue(new File(pack.getDescription(), "look_1.txt").isFile());
    }
}
