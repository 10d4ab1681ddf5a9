package com.ixlevia.telmelix.data;

/**
 * One big decor of the big decor tool: the clipart (by id) that the tool places over the photo,
 * from the pack that holds it.
 */
public class BigDecor {
    private final int id;
    private final int packId;

    public BigDecor(int id, int packId) {
        this.id = id;
        this.packId = packId;
    }

    public int getId() {
        return id;
    }

    public int getPackId() {
        return packId;
    }
}
