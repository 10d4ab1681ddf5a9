package gb;

/**
 * The settings a filter starts with: those of its own id.
 */
public class DefaultFilterSettings implements FilterSettings {
    private final int filterId;

    public DefaultFilterSettings(int filterId) {
        this.filterId = filterId;
    }

    @Override
    public int getFilterId() {
        return filterId;
    }
}
