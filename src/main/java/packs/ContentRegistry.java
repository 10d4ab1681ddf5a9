package packs;

import com.ixlevia.telmelix.core.AppCore;

/**
 * Checks a pack id against the packs that the pack manager (AppCore.getPackManager()) holds, so
 * callers can ask for a pack by an id that came from outside (a download event) before reading it.
 */
public final class ContentRegistry {

    private ContentRegistry() {
    }

    /**
     * True when the pack manager holds a pack under this id, so getPack returns it.
     */
    public static boolean isPackIdValid(int packId) {
        return AppCore.getPackManager().getPack(packId) != null;
    }
}
