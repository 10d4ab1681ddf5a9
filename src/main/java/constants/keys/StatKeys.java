package constants.keys;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name. All fields are public and not final, as in the other holders.
 */
public class StatKeys {

    public static String SDK_VERSION_KEY = "SDK_VERSION_KEY";
}
