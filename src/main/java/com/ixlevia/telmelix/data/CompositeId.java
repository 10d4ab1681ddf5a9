package com.ixlevia.telmelix.data;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifies one effect placed on the photo: the effect's id, and a number unique within the
 * process, so the same effect placed twice gets two ids.
 */
public class CompositeId implements Serializable {
    private static final AtomicLong nextUniqueId = new AtomicLong(1);

    private final int effectId;
    private final long uniqueId;

    public CompositeId(int effectId) {
        this.effectId = effectId;
        this.uniqueId = nextUniqueId.getAndIncrement();
    }

    public int getEffectId() {
        return effectId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CompositeId that = (CompositeId) o;
        return effectId == that.effectId && uniqueId == that.uniqueId;
    }

    @Override
    public int hashCode() {
        return 31 * effectId + Long.hashCode(uniqueId);
    }
}
