/*
 * Raw-typed stream filter that keeps only pack entries by delegating to
 * ItemListAdapter.isPackItem.
 */
package app.pager;

import com.ixlevia.telmelix.data.ListItem;

import java.util.function.Predicate;

public final class PackItemPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        // Every element must be a ListItem, or the cast throws.
        return ItemListAdapter.isPackItem((ListItem) obj);
    }
}
