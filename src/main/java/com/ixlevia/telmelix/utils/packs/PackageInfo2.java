package com.ixlevia.telmelix.utils.packs;

/**
 * What a pack item knows of its installed content: its size in bytes, and whether it is installed
 * only in part (pack.xml's simple attribute), listing the items it holds.
 */
public class PackageInfo2 {
    public int size;
    public boolean ready;
}
