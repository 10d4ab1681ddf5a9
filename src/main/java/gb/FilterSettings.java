package gb;

/**
 * The settings a filter is applied with.
 */
public interface FilterSettings {
    int getFilterId();
}
