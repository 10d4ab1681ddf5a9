package ui;

/**
 * Ids of the filter categories that the filter list builds itself rather than from packs.
 */
public final class CategoryIds {
    /**
     * The favourite filters. 20 is the one id between the pack categories (0 to 19) and the all
     * category (21) that no other category takes.
     */
    public static final int FILTER_CID_FAVORITE = 20;
}
