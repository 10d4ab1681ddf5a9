package a4.zJkO;

/**
 * Holder of strings that the code keeps out of sight. This holder is absent from the first commit
 * and its values are not in the tree; they are not recovered here. Each field holds a placeholder
 * in its stead: its own name. All fields are public and not final, as in the other holders.
 */
public class XOOMCcIGxNfewG {

    public static String SnYYGpCCD = "SnYYGpCCD";
}
