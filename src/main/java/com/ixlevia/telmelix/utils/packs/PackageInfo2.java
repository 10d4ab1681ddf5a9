package com.ixlevia.telmelix.utils.packs;

/**
 * What a pack item knows of its installed content: its size in bytes, and whether it is ready to
 * use.
 */
public class PackageInfo2 {
    public int size;
    public boolean ready;
}
