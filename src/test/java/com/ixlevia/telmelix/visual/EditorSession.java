package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.io.FileNotFoundException;
import org.robolectric.Robolectric;
import android.provider.MediaStore;
import android.os.ParcelFileDescriptor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the editor tool tests share: the session photo that the gallery leaves, touches, and the wait for a tool's result. */
public final class EditorSession {

    private EditorSession() {
    }

    /** A 40x20 photo (red left half, white right half) becomes the session photo; gives the history size before the tool. */
    public static int open() throws Exception {
        // As the editor hub does: the session left by an earlier test is dropped, then loaded from the selection.
        PhotoHolderManager.getInstance().clear();
        loadPhoto(40, 20);
        return AppCore.getOperationsManager().getOperations().size();
    }

    /** A photo whose left half is red and right half white becomes the session's editable image. */
    public static void loadPhoto(int width, int height) throws IOException {
        loadPhoto(width, height, Color.RED);
    }

    /** A photo whose left half has the colour and right half is white becomes the session's editable image. */
    public static void loadPhoto(int width, int height, int color) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                photo.setPixel(x, y, color);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().load(false);
    }

    /** A 60x40 photo, a red square (x 22-37, y 12-27) on a grey background, becomes the session photo; gives the history size before the tool. */
    public static int openSubject() throws IOException {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        for (int x = 22; x < 38; x++) {
            for (int y = 12; y < 28; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "subject.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoHolderManager.getInstance().clear();
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().load(false);
        return AppCore.getOperationsManager().getOperations().size();
    }

    /** The media store: saved photos with ids 1 to rows (a higher id is newer), each the same file. */
    public static class MediaPhotos extends ContentProvider {
        static File photo;
        static int rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (long id = 1; id <= rows; id++) {
                cursor.addRow(new Object[] {id, 100L * id, 0, photo.length(), "image/png", photo.getAbsolutePath(), "files"});
            }
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** MediaPhotos becomes the media store, holding rows photos of the given bytes (a file of that name); gives the file. */
    public static File mediaPhotos(String name, int rows, byte[] bytes) throws IOException {
        MediaPhotos.photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        MediaPhotos.rows = rows;
        try (FileOutputStream out = new FileOutputStream(MediaPhotos.photo)) {
            out.write(bytes);
        }
        Robolectric.setupContentProvider(MediaPhotos.class, "media");
        return MediaPhotos.photo;
    }

    /** A 20x10 PNG's bytes. */
    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the main looper's work for a second of its clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the screen's posted work and its background threads run for about the given time. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A store pack (one with a sku) not installed yet, once the pack manager is ready. */
    public static PSPackage uninstalledPack() throws InterruptedException {
        for (int i = 0; i < 100 && !AppCore.getPackManager().isReady(); i++) {
            idle(100);
        }
        for (Object item : AppCore.getPackManager().getAllPacks()) {
            if (item instanceof PSPackage && !((PackItem<?>) item).isInstalled() && !((PackItem<?>) item).getSku().isEmpty()) {
                return (PSPackage) item;
            }
        }
        return null;
    }

    /** The paths the packs' download server was asked for since it started. */
    public static final List<String> packRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The device online and the packs' download server (pack_cdn_url) answering each .zip with a one-item pack. */
    public static HttpServer startPackServer() throws IOException {
        return startPackServer("item_1.txt", new byte[] {1});
    }

    /** The same, each .zip answered with these entries (name, bytes, name, bytes, ...). */
    public static HttpServer startPackServer(Object... entries) throws IOException {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
        byte[] body = zip.toByteArray();
        URL base = new URL(RuntimeEnvironment.getApplication().getString(R.string.pack_cdn_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        packRequests.clear();
        server.createContext(base.getPath(), exchange -> {
            packRequests.add(exchange.getRequestURI().getPath());
            boolean isPack = exchange.getRequestURI().getPath().endsWith(".zip");
            exchange.sendResponseHeaders(isPack ? 200 : 404, isPack ? body.length : -1);
            if (isPack) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The paths the config server was asked for since it started. */
    public static final List<String> configRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The config server (the setting remote_config_url, http://localhost:8080/config/; it may answer before the
     * program starts) answering a path with the body after the first ending it has (ending, body, ending, body,
     * ...; "" ends every path), any other path with 404.
     */
    public static HttpServer startConfigServer(String... endingsAndBodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        configRequests.clear();
        server.createContext("/config/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            configRequests.add(path);
            int i = 0;
            while (i < endingsAndBodies.length && !path.endsWith(endingsAndBodies[i])) {
                i += 2;
            }
            byte[] body = i < endingsAndBodies.length ? endingsAndBodies[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * The config worker run as at the program's start against the config server, which names a new packs config
     * version and answers this packs config, until the catalog holds the pack.
     */
    public static void servePacks(String packsConfig, int packId) throws Exception {
        if (!androidx.work.WorkManager.isInitialized()) {
            androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        }
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", 0L);
        HttpServer server = startConfigServer("packs.php", packsConfig, "", "{\"packs_config_version\": 99}");
        try {
            com.ixlevia.telmelix.utils.config.worker.ConfigWorkerLauncher.start(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 100 && AppCore.getPackManager().getPack(packId) == null; i++) {
                idle(100);
            }
        } finally {
            server.stop(0);
        }
    }

    /** Drags the slider's thumb by touch (as a user does) to the given fraction of its track. */
    public static void slide(EnhancedSlider slider, float fraction) {
        float x = slider.getTrackSidePadding() + fraction * slider.getTrackLength();
        drag(slider, x, x);
    }

    /** A finger put down where the window shows the slider's centre, moved along its track to the fraction and lifted. */
    public static void slideWhereShown(EnhancedSlider slider, float fraction) throws InterruptedException {
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        float y = at[1] + slider.getHeight() / 2f;
        drag(slider.getRootView(), at[0] + slider.getWidth() / 2f, y, at[0] + slider.getTrackSidePadding() + fraction * slider.getTrackLength(), y);
    }

    /** The hint a screen shows at its first opening or first change, if there, goes at a first touch. */
    public static void dismissHint(Activity activity) throws InterruptedException {
        View hint = find(activity.getWindow().getDecorView(), co.mobiwise.materialintro.view.MaterialIntroView.class);
        if (hint != null) {
            drag(hint, 5, 5, 5, 5);
        }
    }

    /** A touch on the view at x = from, moved to x = to and lifted there, halfway down the view. */
    public static void drag(View view, float from, float to) {
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], i == 0 ? from : to, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Drags a finger across the view from (x1, y1) to (x2, y2), in the view's pixels. */
    public static void drag(View view, float x1, float y1, float x2, float y2) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(500);
    }

    /** A tap where the window shows the view's middle. */
    public static void tapWhereShown(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        drag(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** The view lies inside its window, and a finger put down at its middle through the window presses it (the finger then lifts off as a cancel). */
    public static void assertTakesTouchAtItsCentre(View view) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + " lies outside the window " + window.getWidth() + "x" + window.getHeight(),
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                        && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getTapTimeout() + 50));
        boolean pressed = view.isPressed();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertTrue(name + " does not take the touch at its centre", pressed);
    }

    /** The colour the window shows at (x, y) of the view, in the view's pixels. */
    public static int shownAt(View view, int x, int y) {
        View window = view.getRootView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shown));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return shown.getPixel(at[0] + x, at[1] + y);
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text editor's main menu, which shows once the editor has read its photo off the main thread: waited for, at most 60 s. */
    public static void awaitTextMenu(Activity text) throws InterruptedException {
        idle(500);
        for (int i = 0; i < 600 && text.findViewById(R.id.menu_enter_text) == null; i++) {
            idle(100);
        }
    }

    /** The text editor's menu entry, scrolled into view, is tapped. */
    public static void tapTextMenu(Activity text, int id) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView menu = ((View) text.findViewById(R.id.recycler_view_container)).findViewById(R.id.recycler_view);
        for (int i = 0; i < menu.getAdapter().getItemCount() && menu.findViewById(id) == null; i++) {
            menu.scrollToPosition(i);
            idle(50);
        }
        menu.findViewById(id).performClick();
        idle(500);
    }

    /** The pixels of the image that show about the colour (each channel within 24). */
    public static int pixelsNear(Bitmap image, int colour) {
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int pixel = image.getPixel(x, y);
                count += Color.alpha(pixel) > 16 && Math.abs(Color.red(pixel) - Color.red(colour)) < 24
                        && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24 ? 1 : 0;
            }
        }
        return count;
    }

    /** On the start screen: the toolbar's drawer button opens the side menu, then the entry titled labelRes is tapped. */
    public static void tapSideMenu(Activity start, int labelRes) {
        openSideMenu(start);
        assertTrue(((DrawerLayout) start.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        ArrayList<View> found = new ArrayList<>();
        ViewGroup menu = start.findViewById(R.id.navigation_view);
        // The entry shows as the menu's list is scrolled from its top, as a user would.
        for (int i = 0; i < 20 && found.isEmpty(); i++) {
            for (int child = 0; child < menu.getChildCount(); child++) menu.getChildAt(child).scrollBy(0, i == 0 ? -100000 : 200);
            menu.findViewsWithText(found, start.getString(labelRes), View.FIND_VIEWS_WITH_TEXT);
        }
        View row = found.get(0);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    /** On the start screen: taps the toolbar's drawer button and lets the drawer slide. */
    public static void openSideMenu(Activity start) {
        ArrayList<View> found = new ArrayList<>();
        start.getWindow().getDecorView().findViewsWithText(found, start.getString(R.string.open_side_menu), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        drawFrames(start);
    }

    /** A drawer slides as frames are drawn: a second of them. */
    public static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            decor.draw(new android.graphics.Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Taps the view with the id and waits (at most 5 s) until the screen finishes. */
    public static void tapUntilFinished(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        awaitFinish(activity);
    }

    /** Lets the tool's background save run until the screen finishes (at most 5 s). */
    public static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            idle(50);
        }
    }

    /** The session photo's pixel at (fx, fy) (fractions of its width and height) is the colour, each channel within 2. */
    public static void assertPixel(float fx, float fy, int color) {
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        int pixel = photo.getPixel((int) (fx * photo.getWidth()), (int) (fy * photo.getHeight()));
        assertTrue(String.format("pixel at %.3f,%.3f is %08x, not %08x", fx, fy, pixel, color),
                Math.abs(Color.red(pixel) - Color.red(color)) <= 2 && Math.abs(Color.green(pixel) - Color.green(color)) <= 2
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 2);
    }

    /** The screen finished with RESULT_OK and the history gained one operation of the type; gives that operation. */
    public static Operation assertSaved(Activity activity, int before, int type) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        Operation last = operations.get(operations.size() - 1);
        assertEquals(type, last.type());
        return last;
    }

    /** The before/after view spans the screen's width and most of its height, the bottom bar below it. */
    public static void assertResultShownAboveBar(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        View result = activity.findViewById(R.id.before_after_layout);
        View bar = activity.findViewById(R.id.bottom_bar);
        assertEquals(content.getWidth(), result.getWidth());
        assertTrue(result.getHeight() > content.getHeight() / 2);
        int[] resultAt = new int[2];
        int[] barAt = new int[2];
        result.getLocationInWindow(resultAt);
        bar.getLocationInWindow(barAt);
        assertTrue(barAt[1] >= resultAt[1] + result.getHeight());
        assertEquals(content.getWidth(), bar.getWidth());
    }
}
