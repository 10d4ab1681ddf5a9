package com.ixlevia.telmelix.visual.components;

/**
 * Callbacks of the pack access checks: the editors hand one in with a pack and item id, and it is
 * called once the item may be used (the pack is free, bought or unlocked).
 */
public final class ActionCallback {

    private ActionCallback() {
    }

    public interface Listener {
        void onReady();
    }

    /** The same callback, as the frames editor names it. */
    public interface Action extends Listener {
    }

    /** The same callback, as the filters editor names it. */
    public interface Callback extends Listener {
    }

    /** Told when a pack action started from a buy dialog has completed. */
    public interface PackActionListener {
        void onActionCompleted();
    }
}
