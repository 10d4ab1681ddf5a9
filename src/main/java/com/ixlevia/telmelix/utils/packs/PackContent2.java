package com.ixlevia.telmelix.utils.packs;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of an installed sticker pack: one entry per sticker, in the order of pack.xml, each
 * with the file or files ("a.svg,b.svg") it is drawn from. stickerIds holds the stickers' own ids
 * and names their file lists; both stay null while the pack.xml listed no items.
 */
public class PackContent2 extends PackageDescriptor {
    public int[] stickerIds;
    public String[] names;
    private final List<ContentEntry> entries = new ArrayList<>();

    public List<ContentEntry> getEntries() {
        return entries;
    }

    public static class ContentEntry {
        private final String[] files;

        public ContentEntry(String[] files) {
            this.files = files;
        }

        public String[] getFiles() {
            return files;
        }
    }
}
