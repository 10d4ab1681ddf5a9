/*
 * Raw-typed stream mapping that takes the pack out of a pack entry; ItemListAdapter.getPacks runs
 * it after PackItemPredicate, so every element is a ListItem.PackItem.
 */
package app.pager;

import com.ixlevia.telmelix.data.ListItem;

import java.util.function.Function;

public final class PackItemUnwrapper implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((ListItem.PackItem) obj).getPack();
    }
}
