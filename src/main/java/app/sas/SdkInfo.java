package app.sas;

/**
 * Holds constant information about the SDK: platform, version and revision.
 */
public class SdkInfo {
    /**
     * Singleton instance
     */
    private static SdkInfo instance;

    /**
     * Constant string to mention the platform for which the SDK runs: SDKAndroid
     */
    public String getPlatform() {
        // Holds no state, so every instance returns the same constants.
        return "SDKAndroid";
    }

    /**
     * Constant string to mention the version of the SDK.
     */
    public String getVersion() {
        return "7.24.0";
    }

    /**
     * Constant string to mention the revision of the SDK.
     */
    public String getRevision() {
        return "ccf9715a";
    }


    /**
     * Test mode, always off (false).
     */
    public boolean isTestMode() {
        return false;
    }

    /**
     * Gets the shared SdkInfo instance
     */
    public static synchronized SdkInfo getInstance() {
        // The method is synchronized, so concurrent first calls share a single instance.
        if (instance == null) {
            instance = new SdkInfo();
        }

        return instance;
    }
}
