package com.ixlevia.telmelix.utils;

/**
 * Local broadcast actions about packs: sent through LocalBroadcastManager once a pack download
 * is installed, so open screens reload their pack lists.
 */
public final class BroadcastActions {

    public static final String ACTION_PACKS_UPDATED = "com.ixlevia.telmelix.action.PACKS_UPDATED";

    public static final String ACTION_PACKS_CHANGED = "com.ixlevia.telmelix.action.PACKS_CHANGED";

    public static final String ACTION_PACK_UPDATE = "com.ixlevia.telmelix.action.PACK_UPDATE";

    public static final String EXTRA_PACK_ID = "packId";

    private BroadcastActions() {
    }
}
