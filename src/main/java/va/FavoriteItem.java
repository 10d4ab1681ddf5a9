package va;

import gb.FilterSettings;

/**
 * An item of the filter lists that the user can mark as a favourite, shown in its order with the
 * settings it is applied with.
 */
public interface FavoriteItem {
    int getId();

    int getOrder();

    FilterSettings getSettings();

    boolean isFavorite();

    void markFavorite();

    void unmarkFavorite();
}
