package com.ixlevia.telmelix.utils.packs;

/**
 * The content of an installed pack, read from the pack.xml in its folder: the ids of its items in
 * order and the file of each. The stores read the ids under the name of their content (textures,
 * filters, effect items, ...).
 */
public class PackageDescriptor extends PackageInfo2 {
    public int[] ids;
    public int[] itemIds;
    public int[] textureIds;
    public int[] filterIds;
    public int[] fileIds;
    public int[] contentIds;
    public String[] fileNames;
    /** The size in bytes of each file, in the order of {@link #fileNames}. */
    public int[] sizes;
    /**
     * 0 for a pack of the native filters; otherwise a pack of layered effects, whose items each
     * describe their layers in {@link #layers}.
     */
    public int effectType;
    public String[] layers;

    /**
     * An installed pack whose pack.xml listed its items.
     */
    public boolean isValid() {
        return ids != null && fileNames != null;
    }
}
