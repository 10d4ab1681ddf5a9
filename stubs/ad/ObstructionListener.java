/*
 * Stand-in for the ad SDK internals (package ad, renamed) that no registry serves:
 * told of each view added to or removed from an ad view.
 */
package ad;

import android.view.View;

public interface ObstructionListener {
    void onViewAdded(View view);

    void onViewRemoved(View view);
}
