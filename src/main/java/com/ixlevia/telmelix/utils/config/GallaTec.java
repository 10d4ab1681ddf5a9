/*
 * Extends a banner with a collection: a list of pack ids, a collection name, a sku and an id. Its
 * own collectionId field, under the "collectionId" alias, hides the base field, and the overridden
 * getter returns it, so the base equals and hashCode see this value too. equals runs the base
 * comparison first and then compares the extra fields.
 */
package com.ixlevia.telmelix.utils.config;

import java.util.Objects;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GallaTec extends Banner {

    @SerializedName("packs")
    private final List<Integer> packs;

    @SerializedName("collectionName")
    private final String collectionName;

    @SerializedName("collectionSku")
    private final String collectionSku;

    @SerializedName("collectionId")
    private final int collectionId;

    public GallaTec(final GallaTec other) {
        super(other);

        // The copy keeps a reference to the same list instance as other rather than building a new
        // list.
        packs = other.packs;

        collectionName = other.collectionName;
        collectionSku = other.collectionSku;
        collectionId = other.collectionId;
    }

    /**
     * True only when there is at least one pack and a non-empty name; e.g. packs [12, 13] with an
     * empty name returns false.
     */
    public boolean containsCollectionPacks() {
        return packs != null && !packs.isEmpty() && collectionName != null && !collectionName.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        GallaTec that = (GallaTec) o;

        if (!Objects.equals(packs, that.packs)) return false;
        if (!Objects.equals(collectionName, that.collectionName)) return false;
        if (!Objects.equals(collectionSku, that.collectionSku)) return false;
        return collectionId == that.collectionId;
    }

    @Override
    public int hashCode() {
        // Extends the base hash with the extra fields, in the same order equals checks them.
        int result = super.hashCode();
        result = 31 * result + (packs != null ? packs.hashCode() : 0);
        result = 31 * result + (collectionName != null ? collectionName.hashCode() : 0);
        result = 31 * result + (collectionSku != null ? collectionSku.hashCode() : 0);
        result = 31 * result + collectionId;
        return result;
    }

    public List<Integer> getPacks() {
        return packs;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getCollectionSku() {
        return collectionSku;
    }

    /**
     * Callers and the base equals/hashCode get the value from the "collectionId" key, not the base
     * "collection" key.
     */
    @Override
    public int getCollectionId() {
        return collectionId;
    }
}
