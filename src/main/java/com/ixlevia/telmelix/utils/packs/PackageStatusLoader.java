package com.ixlevia.telmelix.utils.packs;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger2;

/**
 * Reads an installed pack's pack.xml: a header line {@code <pack sku=".." simple=".." size=".." id="..">}
 * and one line per item with its {@code id}, {@code file} and {@code size} attributes. A pack of
 * layered effects also gives its {@code type} on the header line and each item's {@code layers}.
 * The header's {@code simple} (as ZipPackParser writes it, "false" when missing) tells a pack
 * installed only in part, which lists the items it holds, from a whole one.
 */
public class PackageStatusLoader {
    private static final Pattern ID = Pattern.compile("\\bid=\"(-?\\d+)\"");
    private static final Pattern FILE = Pattern.compile("\\bfile=\"([^\"]+)\"");
    private static final Pattern SIZE = Pattern.compile("\\bsize=\"(\\d+)\"");
    private static final Pattern LAYOUT = Pattern.compile("\\blayout=\"(\\d+)\"");
    private static final Pattern MOVE_FRONT = Pattern.compile("\\bmoveFront=\"(\\d+)\"");
    private static final Pattern ONLY_SQUARE = Pattern.compile("\\bonlySquare=\"(\\d+)\"");
    private static final Pattern TYPE = Pattern.compile("\\btype=\"(\\d+)\"");
    private static final Pattern SIMPLE = Pattern.compile("\\bsimple=\"(\\S+)\"");
    private static final Pattern LAYERS = Pattern.compile("\\blayers=\"([^\"]*)\"");

    /**
     * A pack that isn't installed, or whose pack.xml can't be read, gives a descriptor that is
     * not valid and not ready. A PIP effect pack (content type 2) also reads its layout, and its
     * moveFront and onlySquare flags (1 for yes), from the header line; a sticker pack (content
     * type 4) and a big decor pack (content type 9) make one entry of each item, whose file
     * attribute lists its files split by commas.
     */
    public PackageDescriptor load(PackItem<?> pack) {
        PackageDescriptor descriptor = pack.getContentType() == 2 ? new PackContent()
                : pack.getContentType() == 4 || pack.getContentType() == 9 ? new PackContent2() : new PackageDescriptor();
        if (!pack.isInstalled()) {
            return descriptor;
        }
        File packXml = new File(AppCore.getPackManager().getPackPath(pack.getPackId()), "pack.xml");
        List<Integer> ids = new ArrayList<>();
        List<String> files = new ArrayList<>();
        List<String> layers = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(packXml))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("<pack")) {
                    descriptor.size = find(SIZE, line, 0);
                    descriptor.effectType = find(TYPE, line, 0);
                    Matcher simple = SIMPLE.matcher(line);
                    descriptor.ready = simple.find() && Boolean.parseBoolean(simple.group(1));
                    if (descriptor instanceof PackContent) {
                        PackContent content = (PackContent) descriptor;
                        content.layoutType = find(LAYOUT, line, 0);
                        content.isFrontImageMoveAllowed = find(MOVE_FRONT, line, 0) == 1;
                        content.onlySquareFormat = find(ONLY_SQUARE, line, 0) == 1;
                    }
                } else if (!line.isEmpty() && !line.startsWith("</pack")) {
                    Matcher file = FILE.matcher(line);
                    if (file.find()) {
                        ids.add(find(ID, line, ids.size()));
                        files.add(file.group(1));
                        sizes.add(find(SIZE, line, 0));
                        Matcher itemLayers = LAYERS.matcher(line);
                        layers.add(itemLayers.find() ? itemLayers.group(1) : "");
                    }
                }
            }
        } catch (IOException e) {
            Logger2.logException(e);
            return descriptor;
        }
        int[] itemIds = new int[ids.size()];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = ids.get(i);
        }
        descriptor.ids = itemIds;
        descriptor.itemIds = itemIds;
        descriptor.textureIds = itemIds;
        descriptor.filterIds = itemIds;
        descriptor.fileIds = itemIds;
        descriptor.contentIds = itemIds;
        descriptor.fileNames = files.toArray(new String[0]);
        descriptor.layers = layers.toArray(new String[0]);
        descriptor.sizes = new int[sizes.size()];
        for (int i = 0; i < itemIds.length; i++) {
            descriptor.sizes[i] = sizes.get(i);
        }
        if (descriptor instanceof PackContent) {
            ((PackContent) descriptor).files = descriptor.fileNames;
        } else if (descriptor instanceof PackContent2) {
            PackContent2 content = (PackContent2) descriptor;
            content.stickerIds = itemIds;
            content.names = descriptor.fileNames;
            for (String name : descriptor.fileNames) {
                content.getEntries().add(new PackContent2.ContentEntry(name.split(",")));
            }
        }
        return descriptor;
    }

    private static int find(Pattern pattern, String line, int otherwise) {
        Matcher matcher = pattern.matcher(line);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : otherwise;
    }
}
