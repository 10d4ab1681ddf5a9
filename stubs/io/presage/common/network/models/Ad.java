/*
 * Stand-in for the Ogury ad SDK (io.presage), which no registry serves; it loads no ad.
 * The ad an MRAID handler belongs to, known by its id.
 */
package io.presage.common.network.models;

public class Ad {
    private final String id;

    public Ad(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
