package com.ixlevia.telmelix.data;

/**
 * A pack as the pack store registers it: its id, remote name and sku, its size, and the state kept
 * in the packs database (installed, once installed, locked, download progress). Every pack starts
 * locked; the store decides its lock from the database and the skus still for sale.
 */
public class PackInfo {

    private final int id;
    private final String name;
    private final String sku;
    private final int size;
    private final boolean defaultLocked = true;
    private boolean locked = defaultLocked;
    private boolean installed;
    private boolean wasInstalled;
    private int progress;

    public PackInfo(int id, String name, String sku, int size) {
        this.id = id;
        this.name = name;
        this.sku = sku;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    /** The name the pack's files, banner and previews go by on the server. */
    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public int getSize() {
        return size;
    }

    /** What the database keeps as the pack's address: its remote name. */
    public String getUrl() {
        return name;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDefaultLocked() {
        return defaultLocked;
    }

    /** A pack the user may use without buying it. */
    public boolean isFree() {
        return !locked;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean wasInstalled() {
        return wasInstalled;
    }

    public void setWasInstalled(boolean wasInstalled) {
        this.wasInstalled = wasInstalled;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
