/*
 * Stand-in for the Ogury ad SDK (io.presage), which no registry serves; it loads no ad.
 * Told when an ad's page asks to be unloaded.
 */
package io.presage.mraid.cache;

import android.view.View;

public interface UnloadHandler {
    void onUnload(View view);
}
