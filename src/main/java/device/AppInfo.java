/*
 * Exposes two public mutable static strings through getters; both are null until something assigns
 * them.
 */
package device;

public abstract class AppInfo {
    public static String primary;
    public static String secondary;

    public static String getPrimary() {
        return primary;
    }

    public static String getSecondary() {
        return secondary;
    }
}
