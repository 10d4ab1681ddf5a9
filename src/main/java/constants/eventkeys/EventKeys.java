package constants.eventkeys;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name. All fields are public and not final, as in the other holders.
 */
public class EventKeys {

    public static String EMPTY_RESULT_KEY = "EMPTY_RESULT_KEY";
}
