/*
 * Base type for looking up pack URLs. Its getUrls executes throw null, which raises a
 * NullPointerException, so callers rely on subclasses such as PsUrlProvider.
 */
package com.ixlevia.telmelix.net;

import com.ixlevia.telmelix.data.PackItem;

public class UrlProvider {

    /**
     * Prepares and returns array of string urls
     *
     * @param pack pack associated to package
     * @return array of string urls
     */
    public String[] getUrls(final PackItem<?> pack) {
        // subclasses provide the urls
        throw null;
    }
}
