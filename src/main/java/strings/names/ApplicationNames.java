package strings.names;

/**
 * Holder of strings that the code keeps out of sight. This holder is absent from the first commit
 * and its values are not in the tree; they are not recovered here. Each field holds a placeholder
 * in its stead: its own name, or a neutral grey where the code reads a colour, or the generic
 * binary media type where it reads one. All fields are public and not final, as in the other holders.
 */
public class ApplicationNames {

    public static String FILTER_6_NAME = "FILTER_6_NAME";
}
