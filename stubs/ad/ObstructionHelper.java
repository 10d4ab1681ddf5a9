/*
 * Stand-in for the ad SDK internals (package ad, renamed) that no registry serves:
 * the views that lie over an ad as friendly obstructions of its measurement, each with the close
 * button of its screen. Like the Open Measurement stand-ins it keeps them in memory and measures nothing.
 */
package ad;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public final class ObstructionHelper {
    private static final ObstructionHelper INSTANCE = new ObstructionHelper();

    private final Map<View, View> mObstructions = new WeakHashMap<>();

    public static ObstructionHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void register(View view, View closeButton) {
        mObstructions.put(view, closeButton);
    }

    public synchronized void unregister(View view) {
        mObstructions.remove(view);
    }
}
