package app.effects2.text;

/**
 * Holder of strings that the code keeps out of sight. Each field holds a placeholder: its own
 * name. All fields are public and not final, as in the other holders.
 */
public class PresetLabels {

    public static String PRESET_SEPARATOR = "PRESET_SEPARATOR";
}
