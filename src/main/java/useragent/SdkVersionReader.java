/*
 * Returns the text of RuntimeVersion.CURRENT, or null when that class cannot be loaded at run
 * time.
 */
package useragent;

import runtime.RuntimeVersion;

public final class SdkVersionReader {

    public static String getVersionName() {
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
