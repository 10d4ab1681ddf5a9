package aiservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The program's own AI backend (the setting backend_api_url) answered on this machine: its JWT login
 * and whatever service paths a test adds. Also marks the device online, as the tools check.
 */
public final class LocalBackend implements AutoCloseable {

    final HttpServer server;
    /** The backend's path prefix, e.g. "/backend". */
    final String base;
    /** The prompt of the last text-to-image request (see {@link #txt2img}). */
    public volatile String prompt;

    public LocalBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

        URL url = new URL(app.getString(R.string.backend_api_url));
        base = url.getPath();
        HttpServer bound = null;
        // Other builds on this machine may hold the port for a moment.
        for (int i = 0; bound == null; i++) {
            try {
                bound = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
        server = bound;
        String token = jwt();
        byte[] tokens = ("{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + token + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext(base + "/auth/jwt/", exchange -> reply(exchange, 200, tokens));
        server.start();
    }

    /** Answers the backend path (after backend_api_url) with the handler. */
    void on(String path, HttpHandler handler) {
        server.createContext(base + path, handler);
    }

    /** Answers the backend path with the JSON text. */
    void json(String path, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        on(path, exchange -> {
            exchange.getRequestBody().readAllBytes();
            reply(exchange, 200, body);
        });
    }

    /** Answers the text-to-image service with one JPEG of the picture, keeping the request's prompt. */
    public void txt2img(Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] answer = ("{\"artifacts\":[{\"mime\":\"image/jpeg\",\"base64\":\""
                + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}]}").getBytes(StandardCharsets.UTF_8);
        on("/ai/flux/v1/txt2img", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            prompt = body.replaceAll("(?s).*\"prompt\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            reply(exchange, 200, answer);
        });
    }

    @Override
    public void close() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The PNG of a bitmap, base64-encoded as the backend's binary artifacts carry it. */
    static String base64Png(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** The backend's answer to an image job: the pictures as PNG artifacts. */
    static byte[] pngArtifacts(Bitmap... pictures) {
        StringBuilder json = new StringBuilder("{\"metadata\":{},\"artifacts\":[");
        for (int i = 0; i < pictures.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"mime\":\"image/png\",\"seed\":42,\"base64\":\"").append(base64Png(pictures[i])).append("\"}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * As the remote config's loader applies a config that adds a tool's state (JSON); returns the
     * config before it, for {@link #restoreConfig}.
     */
    static JsonObject grant(String key, String state) {
        JsonObject saved = config().getSource().deepCopy();
        JsonObject granted = saved.deepCopy();
        granted.add(key, JsonParser.parseString(state));
        config().setFrom(granted);
        return saved;
    }

    static void restoreConfig(JsonObject saved) {
        if (saved != null) config().setFrom(saved);
    }

    private static AppRemoteConfig config() {
        return (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
    }

    /** An unsigned JWT that expires in an hour (the client only reads its expiry). */
    private static String jwt() {
        long exp = System.currentTimeMillis() / 1000 + 3600;
        return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode("{\"sub\":\"test\",\"exp\":" + exp + "}") + ".c2ln";
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
