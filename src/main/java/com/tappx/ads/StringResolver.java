package com.tappx.ads;

/**
 * Resolves texts by key, using a fallback text when the store has no entry for the key.
 */
public class StringResolver {
    private final Store store;

    public StringResolver(Store store) {
        this.store = store;
    }
    private String getFallback() {
        return AppConstants.getFallbackPrefix();
    }

    /**
     * Gets the text for the given key, or the fallback text if the store has no entry for it
     *
     * @param actionName identifier of the ressource
     *
     * @return the text for the key, or the fallback text
     */
    public String resolve(String actionName) {
        // The store only decides whether a key is known. The text itself comes from AppConstants,
        // and unknown keys get the fallback prefix plus suffix.
        if (store.get(actionName) == null) {
            return getFallback() + AppConstants.getFallbackSuffix();
        }
        return AppConstants.getText(actionName);
    }
}
