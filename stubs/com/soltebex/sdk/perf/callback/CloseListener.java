/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: called when an ad asks to be closed.
 */
package com.soltebex.sdk.perf.callback;

public interface CloseListener {
    void onClose();
}
