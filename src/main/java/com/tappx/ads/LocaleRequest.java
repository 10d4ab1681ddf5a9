/*
 * GET request to the locale URL from AppConstants, built through Factory, which supplies the
 * shared parser. getUrl adds the device language as a query parameter under a decoded key name.
 * The response is passed to the parser's native parsing, and a ParseException becomes a
 * PARSE_ERROR result instead of being thrown. Responses may be cached.
 */
package com.tappx.ads;

import android.net.Uri;

import java.util.Locale;
import java.util.Map;

/**
 * GET request that adds the device language to a fixed URL and parses the response.
 */
public class LocaleRequest extends BaseRequest {

    private static final String languageKey = StringDecoder.decode("Atea2vjkWMaKJqXPDr3CPg");

    private final AdResponseParser parser;
    private final String url;

    LocaleRequest(AdResponseParser parser, Result2.SuccessCallback rs, Result2.ErrorCallback rf) {
        super(rs, rf);
        this.parser = parser;
        this.url = AppConstants.getLocaleUrl();

        setShouldCache(true);
        setRetryPolicy(new RetryPolicy(10000, 1, 1.0F));
    }

    @Override
    protected Result2 parseNetworkResponse(NetworkResponse response) {
        try {
            return Result2.ofValue(parser.parseNative(response));
        } catch (ParseException e) {
            return Result2.ofError(new RequestError(RequestError.ErrorType.PARSE_ERROR));
        }
    }

    @Override
    public byte[] getBody() { return null; }

    @Override
    public Map getHeaders() {
        return getDefaultHeaders();
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getUrl() {
        Uri.Builder b = Uri.parse(url).buildUpon();
        b.appendQueryParameter(languageKey, getLanguageCode());
        return b.build().toString();
    }

    private String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // The language is uppercased with the US locale so device casing rules cannot change it,
        // so an English default locale gives "EN". A null locale falls back to "ES".
        return locale == null ? "ES" : locale.getLanguage().toUpperCase(Locale.US);
    }

    public static class Factory {
        private final AdResponseParser parser;

        public Factory(AdResponseParser parser) {
            this.parser = parser;
        }

        LocaleRequest create(Result2.SuccessCallback resultSuccess, Result2.ErrorCallback resultFail) {
            return new LocaleRequest(parser, resultSuccess, resultFail);
        }
    }
}
