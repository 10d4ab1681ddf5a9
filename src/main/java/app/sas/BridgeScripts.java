package app.sas;

import com.smartadserver.android.library.coresdkdisplay.util.j_2;

/**
 * List of "special" scripts needed by the SDK in order to provide certain features. e.g. MRAID
 * and VPAID
 */
public class BridgeScripts {

    /**
     * VPAID script
     */
    public static final j_2 vpaidWrapper
            = new j_2("https://apps.sascdn.com/sdk/vpaid/vpaid-wrapper.1.5.html",
            "https://apps-dev.sascdn.com/sdk/vpaid/vpaid-wrapper.1.5.html", false);

    /**
     * MRAID bridge script
     */
    public static final j_2 mraidBridge
            = new j_2("https://apps.sascdn.com/sdk/mraid/android-sdk-mraid-bridge-2.4.min.js",
            "https://apps-dev.sascdn.com/sdk/mraid/android-sdk-mraid-bridge-2.4.min.js", false);

    /**
     * MRAID parallax bridge script
     */
    public static final j_2 mraidParallaxBridge
            = new j_2("https://apps.sascdn.com/sdk/mraid/mraid-parallax-bridge-1.0.min.js",
            "https://apps-dev.sascdn.com/sdk/mraid/mraid-parallax-bridge-1.0.min.js", false);
}
