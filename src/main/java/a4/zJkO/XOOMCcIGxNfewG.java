package a4.zJkO;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name. All fields are public and not final, as in the other holders.
 */
public class XOOMCcIGxNfewG {

    public static String SnYYGpCCD = "SnYYGpCCD";
}
