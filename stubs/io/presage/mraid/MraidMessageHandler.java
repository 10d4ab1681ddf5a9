/*
 * Stand-in for the Ogury ad SDK (io.presage), which no registry serves; it loads no ad.
 * Handles the messages that one ad's MRAID page posts.
 */
package io.presage.mraid;

import io.presage.common.network.models.Ad;

public abstract class MraidMessageHandler {
    protected final Ad ad;

    public MraidMessageHandler(Ad ad) {
        this.ad = ad;
    }

    public abstract void onMessage(String message);
}
