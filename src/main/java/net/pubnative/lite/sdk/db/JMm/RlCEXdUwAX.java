package net.pubnative.lite.sdk.db.JMm;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name, or a neutral grey where the code reads a colour, or the generic binary media type where
 * it reads one. All fields are public and not final, as in the other holders.
 */
public class RlCEXdUwAX {

    public static String jopeMrkeScEBMlM = "jopeMrkeScEBMlM";
    public static String trI = "trI";
}
