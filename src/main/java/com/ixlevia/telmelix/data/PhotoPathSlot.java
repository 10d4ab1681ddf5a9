/*
 * Pairs an integer slot id with a PhotoPath, and instances are built only through the static
 * create factory. clear sets the id to -1 and drops the path, so getPath returns null afterwards.
 */
package com.ixlevia.telmelix.data;

public class PhotoPathSlot {
    private int id;
    private PhotoPath path;

    private PhotoPathSlot(int slotId, PhotoPath photoPath) {
        this.id = slotId;
        this.path = photoPath;
    }

    public static PhotoPathSlot create(int slotId, PhotoPath path) {
        return new PhotoPathSlot(slotId, path);
    }

    public PhotoPath getPath() {
        return path;
    }

    public void clear() {
        this.id = -1;
        this.path = null;
    }
}
