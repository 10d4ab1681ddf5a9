package app.resources4;

import com.ixlevia.telmelix.R;

/**
 * View and menu item ids of the text-to-image screens.
 */
public final class ResourceIds {
    public static final int toolbar = R.id.toolbar;
    public static final int closeItem = R.id.close_item;
    public static final int resultActionItem = R.id.result_action_item;
}
