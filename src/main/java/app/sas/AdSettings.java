package app.sas;

/**
 * Simple holder for an enabled flag and a string value.
 */
public class AdSettings {
    /**
     * Setting to be enabled or not
     */
    private boolean enabled = false;
    /**
     * Setting value
     */
    private String value = null;

    /* Getter */
    public String getValue() {
        // Returns null until setValue is called. enabled starts out false.
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /* Setter */
    public void setValue(String value) {
        this.value = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
