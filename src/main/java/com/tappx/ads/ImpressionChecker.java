/*
 * Checks an impression flag by joining the caller's key to a fixed decoded prefix, reading the
 * "HTML" value of the bundle built for that full key, and accepting only "1" after trimming.
 * keyFor exposes the same prefixed key to callers.
 */
package com.tappx.ads;

/**
 * Reads the "HTML" value stored for a prefixed key and checks whether it is "1".
 */
public class ImpressionChecker {

    private String getPrefix() {
        return StringDecoder.decode("wB98799JR2eOU8JQBj+AirJiMR1odQqWWeVt5DvdwLDbO/6GMnE3dISVriMmbsHg");
    }

    private String textOrDefault(CharSequence text, String defaultValue) {
        return text != null ? text.toString() : defaultValue;
    }

    private String withPrefix(String key) {
        return getPrefix() + key;
    }

    public String keyFor(String key) {
        return withPrefix(key);
    }

    public boolean isImpressionOk(String key) {
        CharSequence impressionInfo = BundleFactory.create(withPrefix(key)).getCharSequence("HTML");
        // A missing value becomes an empty string, so it fails the check.
        String impressionInfoText = textOrDefault(impressionInfo, "");
        if (impressionInfoText.trim().equals("1")) {
            Logger2.log("ti->ok");
            return true;
        }
        else {
            Logger2.log("ti->ko");
            return false;
        }
    }
}
