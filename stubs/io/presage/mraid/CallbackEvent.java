/*
 * Stand-in for the Ogury ad SDK (io.presage), which no registry serves; it loads no ad.
 * An event from an ad's MRAID page, addressed to the callback registered under its id.
 */
package io.presage.mraid;

public class CallbackEvent {
    private final String callbackId;

    public CallbackEvent(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return callbackId;
    }
}
