package com.ixlevia.telmelix.visual.photo_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.pixabay.PixabayGalleryFragment;
import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J-pixabay: a tag of the library searches the Pixabay API (the setting pixabay_api_url, answered
 * here by a local stand-in); the hit tapped twice is downloaded, saved and handed back as ARG_RESULT_URI.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLibraryActivityTest {

    private HttpServer server;
    private String query;

    @After
    public void stopService() {
        if (server != null) server.stop(0);
    }

    @Test
    public void tappedHitIsDownloadedAndReturned() throws Exception {
        URL api = new URL(RuntimeEnvironment.getApplication().getString(R.string.pixabay_api_url));
        String image = "http://" + api.getHost() + ":" + api.getPort() + "/pixabay/hit.png";
        serve(api, "{\"totalHits\":1,\"hits\":[{\"id\":7,\"previewURL\":\"" + image + "\",\"largeImageURL\":\"" + image + "\"}]}");
        List<Tag> before = ContentRepository.getInstance().getPacks();
        ContentRepository.getInstance().setPacks(Arrays.asList(new Tag("flowers", "Flowers", Arrays.asList(1), null)));
        try {
            // As on a device, the saved tags and recent images are read after the screen shows (the tags show then).
            List<Runnable> reads = new ArrayList<>();
            ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
                @Override public void executeOnDiskIO(Runnable read) { reads.add(read); }
                @Override public void postToMainThread(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }
                @Override public boolean isMainThread() { return Looper.getMainLooper().isCurrentThread(); }
            });
            PhotoLibraryActivity activity = Robolectric.buildActivity(PhotoLibraryActivity.class).setup().get();
            ArchTaskExecutor.getInstance().setDelegate(null);
            reads.forEach(ArchTaskExecutor.getIOThreadExecutor()::execute);
            ArrayList<View> chips = new ArrayList<>();
            for (int i = 0; i < 100 && chips.isEmpty(); i++) {
                idle();
                activity.getWindow().getDecorView().findViewsWithText(chips, "Flowers", View.FIND_VIEWS_WITH_TEXT);
            }
            chips.get(0).performClick();

            RecyclerView grid = null;
            for (int i = 0; i < 100 && (grid == null || grid.getAdapter().getItemCount() < 2); i++) {
                idle();
                grid = activity.findViewById(R.id.recycler_view);
            }
            assertTrue(query.contains("q=flowers"));
            // The first cell is the back item; the hit follows. The first tap selects, the second downloads.
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                idle();
            }

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The download is saved as a new photo (Robolectric has no MediaStore to give it a uri).
            File[] saved = new File(FileIOTools.getDefaultSavePath()).listFiles((dir, name) -> name.endsWith(".jpeg"));
            assertEquals(1, saved.length);
            Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
            assertEquals(30, bitmap.getWidth());
            assertEquals(20, bitmap.getHeight());
        } finally {
            ContentRepository.getInstance().setPacks(before);
        }
    }

    /** The library's tags show when the saved tags and recent images were read before the screen showed. */
    @Test
    public void tagsReadBeforeTheScreenShowsAreShown() throws Exception {
        List<Tag> before = ContentRepository.getInstance().getPacks();
        ContentRepository.getInstance().setPacks(Arrays.asList(new Tag("flowers", "Flowers", Arrays.asList(1), null)));
        try {
            // Each read finishes off the main thread before the screen goes on.
            ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
                @Override public void executeOnDiskIO(Runnable read) {
                    Thread thread = new Thread(read);
                    thread.start();
                    try { thread.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
                }
                @Override public void postToMainThread(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }
                @Override public boolean isMainThread() { return Looper.getMainLooper().isCurrentThread(); }
            });
            PhotoLibraryActivity activity = Robolectric.buildActivity(PhotoLibraryActivity.class).setup().get();
            for (int i = 0; i < 20; i++) {
                idle();
            }
            ArrayList<View> chips = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(chips, "Flowers", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, chips.size());
        } finally {
            ArchTaskExecutor.getInstance().setDelegate(null);
            ContentRepository.getInstance().setPacks(before);
        }
    }

    /** A screen recreated (the device turned) keeps the one gallery it restores. */
    @Test
    public void recreatedScreenKeepsOneGallery() throws Exception {
        PhotoLibraryActivity activity = Robolectric.buildActivity(PhotoLibraryActivity.class).setup().recreate().get();
        idle();
        int galleries = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PixabayGalleryFragment) galleries++;
        }
        assertEquals(1, galleries);
    }

    private void serve(URL api, String json) throws Exception {
        Bitmap hit = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        hit.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        hit.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Other builds on this machine may hold the port for a moment.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
        server.createContext(api.getPath(), exchange -> {
            query = exchange.getRequestURI().getQuery();
            answer(exchange, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/pixabay/hit.png", exchange -> answer(exchange, png.toByteArray()));
        server.start();
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
