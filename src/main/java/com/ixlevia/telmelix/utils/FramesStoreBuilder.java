/*
 * Turns a pack's ordered list of file names into Frame objects. buildFrames groups consecutive
 * names that share their first two characters. At each group boundary, processFrame finds which
 * tags (_H, _V, _S) the group's names carry, strips the chosen tag to form labels, and has
 * setSpecialFrameType set a type and reorder labels for four- and six-part frames. The buffers are
 * cleared only after that. Six-part frames read part image sizes using the pack key that loadKey
 * prepared.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;

import logging.Logger2;

import java.util.ArrayList;

/**
 * Builder for preparing frames data.
 */
class FramesStoreBuilder {

    /**
     * Per-group buffers: buildFrames fills them and each processFrame call empties them at its
     * end, while frames collects the results for the whole pack.
     */
    private final ArrayList<String> partNames = new ArrayList<>();
    private final ArrayList<String> partLabels = new ArrayList<>();
    private final ArrayList<Frame> frames = new ArrayList<>();

    private PackKey key;

    private void processFrame(int packId, int curId, String cut) {
        Logger2.d("::::: process frame : %s (id: %s)", cut, curId);
        Logger2.d("::::: ");

        // flags for
        //   HORIZONTAL (0) | VERTICAL (1) | SQUARE (2) parts
        int[] partTypes = {0, 0, 0};

        // Only the first three names of a group are checked; each one flags the first not-yet-seen
        // tag it contains, so names 01_H and 01_V flag HORIZONTAL and VERTICAL.
        int c = 0;
        for (String typedPartName : partNames) {
            for (PartType t : PartType.values()) {
                // ex: "_v"
                String tPartName = t.name.toLowerCase();
                if (partTypes[t.ordinal()] == 0) {
                    if (typedPartName.toLowerCase().contains(tPartName)) {
                        partTypes[t.ordinal()] = 1;
                        Logger2.d("::::: frame has parts of type : %s", t);
                        break;
                    }
                }
            }
            c++;
            if (c == 3) {
                break;
            }
        }
        // The main tag is the first flagged one in HORIZONTAL, VERTICAL, SQUARE order, with
        // VERTICAL when nothing matched; a group with both _H and _V parts is therefore labelled
        // from its _H names.
        PartType frameType = PartType.VERTICAL;
        for (PartType t : PartType.values()) {
            if (partTypes[t.ordinal()] == 1) {
                frameType = t;
                break;
            }
        }

        Logger2.d("::::: ");
        Logger2.d("::::: names: ");
        Logger2.d("::::: ");
        // ex: "_v"
        String typeName = frameType.name.toLowerCase();
        // Labels come only from names containing the main tag. The tag is found case-insensitively
        // but removed only as exactly _h or _H, so 01_H_top becomes 01_top.
        for (String name : partNames) {
            if (name.toLowerCase().contains(typeName)) {
                partLabels.add(name.replace(typeName, "").replace(typeName.toUpperCase(), ""));
                Logger2.d("::::: %s", partLabels.get(partLabels.size() - 1));
            }
        }
        // toArray copies the labels into a new array, so clearing partLabels later does not empty
        // it. setSpecialFrameType must run before the clear because its six-part case walks
        // partNames again.
        Frame frame = new Frame(curId, packId, "rFrame#" + curId, null, partLabels.toArray(new String[0]), true);
        setSpecialFrameType(packId, frame, frameType);

        frame.setVertical(partTypes[PartType.VERTICAL.ordinal()] == 1);
        frame.setHorizontal(partTypes[PartType.HORIZONTAL.ordinal()] == 1);
        frame.setSquare(partTypes[PartType.SQUARE.ordinal()] == 1);
        frame.setMarked(false);

        Logger2.d("::::: ");
        frames.add(frame);

        // clear buffers
        partNames.clear();
        partLabels.clear();
    }

    /**
     * The group key is the first two characters of a file name, so every name needs at least two
     * characters.
     */
    private String prefixOf(String s) {
        return s.substring(0, 2);
    }

    /**
     * Four labels give type 12. Six labels compare the widths of part 1 against part 2 and part 5
     * against part 4. If both first parts are wider, the type is 2 with labels unchanged. If only
     * the top one is, the type is 20 with labels 4 and 5 swapped. If only the bottom one is, the
     * type is 21 with 1 and 2 swapped. If neither is, the type is 22 with both pairs swapped.
     * Other counts leave the type untouched here.
     */
    private void setSpecialFrameType(int packId, Frame frame, PartType frameType) {
        String[] parts = frame.getLabels();

        // check special frame types
        switch (parts.length) {
            case 4:
                Logger2.d("::::: SPECIAL_CONDIDTION_FRAME_4_PARTS");
                frame.setType(12);
                break;
            case 6:
                Logger2.d("::::: ");

                String packFolder = AppCore.getPackManager().getPackPath(packId);
                String[] fullNames = new String[parts.length];

                int i = 0;
                // fullNames follows the label order because both keep exactly the partNames
                // entries that contain the main tag.
                for (String name : partNames) {
                    // Uses the original file name of each labelled part, keeping its tag case.
                    if (name.toLowerCase().contains(frameType.name.toLowerCase())) {
                        fullNames[i++] = packFolder + name;
                    }
                }

                boolean topLeft;
                boolean bottomLeft;
                // Element 0 of the returned bounds is used as the width, and getKey3 is called for
                // each image so the key is reset before every read.
                int topLeftPartWidth = BitmapLoader.getImageBoundsWithPack(PhotoPath.create(fullNames[1]), 0, getKey3())[0];
                int topRightPartWidth = BitmapLoader.getImageBoundsWithPack(PhotoPath.create(fullNames[2]), 0, getKey3())[0];
                int bottomLeftPartWidth = BitmapLoader.getImageBoundsWithPack(PhotoPath.create(fullNames[5]), 0, getKey3())[0];
                int bottomRightPartWidth = BitmapLoader.getImageBoundsWithPack(PhotoPath.create(fullNames[4]), 0, getKey3())[0];

                Logger2.d("::::: topLeftPartWidth: %s, topRightPartWidth: %s", topLeftPartWidth, topRightPartWidth);
                Logger2.d("::::: bottomLeftPartWidth: %s, bottomRightPartWidth: %s", bottomLeftPartWidth, bottomRightPartWidth);

                topLeft = topLeftPartWidth > topRightPartWidth;
                bottomLeft = bottomLeftPartWidth > bottomRightPartWidth;

                Logger2.d("::::: topLeft: %s", topLeft);
                Logger2.d("::::: bottomLeft: %s", bottomLeft);

                if (topLeft) {
                    if (bottomLeft) {
                        frame.setType(2);
                        Logger2.d("::::: SPECIAL_CONDIDTION_FRAME_6_PARTS");
                    } else {
                        frame.setType(20);

                        String[] newQueque = new String[6];
                        int ii = 0;
                        newQueque[ii++] = parts[0];
                        newQueque[ii++] = parts[1];
                        newQueque[ii++] = parts[2];
                        newQueque[ii++] = parts[3];

                        newQueque[ii++] = parts[5];
                        newQueque[ii] = parts[4];

                        frame.setLabels(newQueque);
                        Logger2.d("::::: SPECIAL_CONDIDTION_FRAME_6_PARTS_2");
                    }
                } else {
                    if (bottomLeft) {
                        frame.setType(21);

                        String[] newQueque = new String[6];
                        int ii = 0;
                        newQueque[ii++] = parts[0];
                        newQueque[ii++] = parts[2];
                        newQueque[ii++] = parts[1];
                        newQueque[ii++] = parts[3];

                        newQueque[ii++] = parts[4];
                        newQueque[ii] = parts[5];

                        frame.setLabels(newQueque);
                        Logger2.d("::::: SPECIAL_CONDIDTION_FRAME_6_PARTS_3");
                    } else {
                        frame.setType(22);

                        String[] newQueque = new String[6];
                        int ii = 0;
                        newQueque[ii++] = parts[0];
                        newQueque[ii++] = parts[2];
                        newQueque[ii++] = parts[1];
                        newQueque[ii++] = parts[3];

                        newQueque[ii++] = parts[5];
                        newQueque[ii] = parts[4];

                        frame.setLabels(newQueque);
                        Logger2.d("::::: SPECIAL_CONDIDTION_FRAME_6_PARTS_4");
                    }
                }
                break;
        }
    }

    /**
     * Clear all frames from memory.
     */
    public void clearFrames() {
        frames.clear();
    }

    /**
     * A key is derived from the pack's SKU through NDKBridge only when FeatureFlags.LITE_VERSION
     * is set and the pack is known; otherwise key keeps its previous value, which may be null.
     */
    void loadKey(int packId) {
        if (FeatureFlags.LITE_VERSION) {
            PackItem item = AppCore.getPackManager().getPack(packId);
            if (item != null) {
                key = new PackKey(new NDKBridge().getKey(item.getSku()).getBytes());
            }
        }
    }

    /**
     * Calls reset on the shared key before each hand-out and returns null when no key was loaded.
     */
    protected PackKey getKey3() {
        if (key != null) {
            key.reset();
        }

        return key;
    }

    /**
     * Free packs number frames from the descriptor's first content id, and others from the item's
     * start id; ids then rise by one per group. An invalid descriptor is logged and the emptied
     * list is returned.
     */
    public ArrayList<Frame> buildFrames(PackItem<?> item) {
        frames.clear();
        int packId = item.getPackId();
        PackageDescriptor descriptor = (PackageDescriptor) item.getItem();
        if (!descriptor.isValid()) {
            Logger2.i(new NullPointerException("Attempt to read from null array"), "packId %s", packId);
            return frames;
        }

        int firstId = item.isFree() ? descriptor.contentIds[0] : item.getStartId();

        loadKey(packId);

        /**
         * Parsing paths to internal model objects.
         */

        Logger2.d("");
        Logger2.d("::::: ::::: ::::: ::::: :::::");
        Logger2.d("::::: FramesStoreBuilder - auto add frames pack: %s", packId);

        // Example: 01_H.png, 01_V.png, 02_V.png form group 01 with firstId and group 02 with
        // firstId + 1.
        String loadedCut = prefixOf(descriptor.fileNames[0]);

        int nameInd = 0;
        for (String curName : descriptor.fileNames) {

            if (!curName.startsWith(loadedCut)) {
                processFrame(packId, firstId, loadedCut);
                loadedCut = prefixOf(curName);
                firstId++;
            }

            partNames.add(curName);

            nameInd++;

            // The last group has no following name to trigger a boundary, so it is flushed once
            // the final name has been added.
            if (nameInd == descriptor.fileNames.length) {
                processFrame(packId, firstId, loadedCut);
                firstId++;
            }
        }

        Logger2.d("::::: ::::: ::::: ::::: :::::");
        Logger2.d("");

        // This is the builder's own list, so a later buildFrames or clearFrames call empties it.
        return frames;
    }

    /**
     * The tags searched for in part names; the declaration order gives the ordinals used as
     * partTypes indexes and the priority when choosing a frame's main tag.
     */
    private enum PartType {
        HORIZONTAL("_H"),
        VERTICAL("_V"),
        SQUARE("_S");

        final String name;

        PartType(String name) {
            this.name = name;
        }
    }
}
