/*
 * Each `create` call builds a new `SegmenterLoader` from the `i_2` instance taken from the
 * container.
 */
package app.segmentation;

import com.google.mlkit.common.sdkinternal.i_2;
import components.ComponentContainer;
import components.ComponentFactory;

public final class SegmenterFactory implements ComponentFactory {
    @Override
    public final Object create(ComponentContainer container) {
        return new SegmenterLoader(container.get(i_2.class));
    }
}
