package listeners;

import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.PackView;

/**
 * The mask panel of an editor: its scroll bars and its pack list. BottomBar hands the bars' own
 * events on, and they arrive here as a drag's start, each move of the thumb, and the value the
 * bar is left at.
 */
public interface MaskPanelListener extends FragmentCallbackC, CustomScrollBarListener {
    void onScrollBarStart(CustomScrollBar scrollBar);

    void onScrollBarChanged(CustomScrollBar scrollBar);

    void onScrollBarMoved(CustomScrollBar scrollBar);

    void onPackViewSelected(PackView pack);

    @Override
    default void onProgressChanged(CustomScrollBar scrollBar) {
        onScrollBarMoved(scrollBar);
    }

    @Override
    default void onStartTracking(CustomScrollBar scrollBar) {
        onScrollBarStart(scrollBar);
    }

    @Override
    default void onStopTracking(CustomScrollBar scrollBar) {
        onScrollBarChanged(scrollBar);
    }
}
