/*
 * Finds the user's country as a lowercase two-letter code, either synchronously from the telephony
 * network or asynchronously from a remote geo lookup. getCountryCode returns null unless telephony
 * is enabled, present and not CDMA, and the network reports exactly two characters. requestCountry
 * starts a new thread that runs a blocking HTTP request, parses the JSON "country" field and hands
 * it to the callback on that thread. If the request or the parsing fails, the country of the app's
 * configured locale is delivered instead.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixlevia.telmelix.core.AppCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class CountryDetector {

    /**
     * Receives the detected country on the background thread started by requestCountry, not on the
     * caller's thread.
     */
    public interface CountryCallback {
        void onCountry(String country);
    }

    public static String getCountryCode(Context ctx) {
        if (!ResourceUtils.isTelephonyDisabled()) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA phones fall through to null without reading the network country.
            if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String country = tm.getNetworkCountryIso();
                // Lowercased with the default locale, unlike the fetch path, which uses
                // Locale.ROOT.
                if (country != null && country.length() == 2) return country.toLowerCase();
            }
        }

        return null;
    }

    public static void requestCountry(final CountryCallback callback) {
        // The lookup blocks on a synchronous call with 30-second timeouts, so it runs on its own
        // thread.
        new Thread(() -> {
            runDetection(callback);
        }).start();
    }

    private static void runDetection(final CountryCallback callback) {
        fetchCountry(callback);
    }

    private static void fetchCountry(final CountryCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        String url = "http://ipinfo.io/geo";

        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Stays empty when the response has no body, so the callback then gets "" rather than
            // the locale fallback.
            String country = "";
            ResponseBody body = null;
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader br = null;
            try {
                StringBuilder builder = new StringBuilder();
                body = response.body();
                if (body != null) {
                    inputStream = body.byteStream();
                    inputStreamReader = new InputStreamReader(inputStream);
                    br = new BufferedReader(inputStreamReader);
                    String s;
                    while ((s = br.readLine()) != null) {
                        builder.append(s);
                    }
                    JSONObject jsonObject = new JSONObject(builder.toString());
                    // optString yields "" when the field is absent, which is passed on unchanged.
                    country = jsonObject.optString("country").toLowerCase(Locale.ROOT);
                }
            } catch (Exception e) {
                // A read or JSON failure falls back to the configured locale's country, which may
                // itself be an empty string.
                country = AppCore.getAppContext()
                        .getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.ROOT);
            } finally {
                // The body and readers are closed whether parsing succeeded or not.
                if (body != null) body.close();
                FileIOTools.close(br);
                FileIOTools.close(inputStreamReader);
                FileIOTools.close(inputStream);
            }
            callback.onCountry(country);
        } catch (IOException e) {
            callback.onCountry(
                    AppCore.getAppContext()
                            .getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.ROOT));

        } finally {
            // The response is closed on every path, including after the callback has run.
            if (response != null) response.close();
        }
    }
}
