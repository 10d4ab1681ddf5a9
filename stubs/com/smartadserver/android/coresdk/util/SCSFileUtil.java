/*
 * Stand-in for a piece of the Smart AdServer display SDK (com.smartadserver.android), which no
 * registry serves; its servers answer nothing here.
 */
package com.smartadserver.android.coresdk.util;

import java.net.URL;

public final class SCSFileUtil {
    private SCSFileUtil() {
    }

    /** The text at an address of the ad server's CDN: the CDN is not reached here, so there is none. */
    public static String b(URL url) {
        return null;
    }
}
