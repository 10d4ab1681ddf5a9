package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ixlevia.telmelix.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A local stand-in for the AI backend at the setting backend_api_url: it answers the login with a
 * token that expires in 2100, and the text-to-image service with one JPEG of the given picture.
 */
final class Txt2ImgBackend implements AutoCloseable {

    private final HttpServer server;
    /** The prompt of the last text-to-image request. */
    volatile String prompt;

    Txt2ImgBackend(Bitmap picture) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.backend_api_url));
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
        String token = encode("{\"alg\":\"none\"}") + "." + encode("{\"exp\":4102444800}") + ".sig";
        server.createContext(url.getPath() + "/auth/jwt/login", exchange ->
                answer(exchange, "{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + token + "\"}"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        String artifact = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        server.createContext(url.getPath() + "/ai/flux/v1/txt2img", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            prompt = body.replaceAll("(?s).*\"prompt\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            answer(exchange, "{\"artifacts\":[{\"mime\":\"image/jpeg\",\"base64\":\"" + artifact + "\"}]}");
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
