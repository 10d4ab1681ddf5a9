/*
 * Loads the frame list for one pack. loadFrames clears the previous result, loads a per-pack key
 * in lite builds, and then reads the pack's config.json through ResourceUtils using that key. It
 * turns the "frames" array into Frame objects, either one per entry or one parent per pair of
 * entries. If the file is missing or parsing throws, a new FramesStoreBuilder builds the frames
 * instead. Parsed frames collect in the shared frames list, which is returned itself, so the next
 * loadFrames or reset call empties the list a caller already holds.
 */
package com.ixlevia.telmelix.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PackKey;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;

/**
 * Parser for the frames store configuration files.<br>
 * Instances are not thread safe and may be used to load the frames from different
 * packs consequentially.
 *
 */
public class FramesStoreConfigParser {

    /**
     * Ordinals index the config's "fields" array: position 0 is the special condition and
     * positions 1 to 3 are the horizontal, vertical and square flags, so reordering the constants
     * changes which JSON position each one reads.
     */
    private enum FrameFields {
        FIELD_SPECIAL_CONDITION, FIELD_HORIZONTAL, FIELD_VERTICAL, FIELD_SQUARE
    }

	/**
	 * Filled by the parse methods and returned directly by loadFrames, not as a copy.
	 */
	private final ArrayList<Frame> frames = new ArrayList<>();
    /**
     * Assigned only on the fallback path, so reset can clear the frames that builder produced.
     */
    private FramesStoreBuilder builder;

	/**
	 * Set by loadKey only in lite builds when the pack is found, and handed to
	 * ResourceUtils.readJson through getCipher.
	 */
	private PackKey cipher;
	/**
	 * Starts at pack.getStartId() and advances once per top-level frame, so a pack starting at 100
	 * with three simple frames gets ids 100, 101 and 102.
	 */
	private int nextFrameId;
	/**
	 * Taken from the config's "free" integer and reported by getFree; reset sets it back to zero.
	 */
	private int free;

    /**
     * Called only for frames with exactly six labels. Type 20 swaps labels 4 and 5, type 21 swaps
     * labels 1 and 2, and type 22 swaps both pairs, so [a,b,c,d,e,f] becomes [a,c,b,d,f,e]. Any
     * other type keeps its order.
     */
    private void reorderNames(Frame frame) {
        String[] names = frame.getLabels();
        switch (frame.getType()) {
            case 20:
                frame.setLabels(new String[]{names[0], names[1], names[2], names[3], names[5], names[4]});
                break;
            case 21:
                frame.setLabels(new String[]{names[0], names[2], names[1], names[3], names[4], names[5]});
                break;
            case 22:
                frame.setLabels(new String[]{names[0], names[2], names[1], names[3], names[5], names[4]});
            default:
                break;
        }
    }

    /**
     * Asks NDKBridge for a key string for the pack's SKU and wraps its bytes, encoded with the
     * platform default charset, in a PackKey.
     */
    private void loadKey(int packId) {
		if (FeatureFlags.LITE_VERSION) {
			PackItem pack = AppCore.getPackManager().getPack(packId);
			if (pack != null) {
				NDKBridge ndkBridge = new NDKBridge();
				String jString = ndkBridge.getKey(pack.getSku());
				cipher = new PackKey(jString.getBytes());
			}
		}
	}

	/**
	 * Builds a frame with the given id from "names" and "fields". Each flag is true only when its
	 * value is exactly 1, so 0 and 2 both mean false. "fields" needs at least four entries, or get
	 * throws.
	 */
	private Frame parseFrame(JsonObject obj, int startId, int packId) {
		JsonArray jsonNames = obj.getAsJsonArray("names");
        String[] names = new String[jsonNames.size()];
        for (int i = 0; i < jsonNames.size(); i++) {
            names[i] = jsonNames.get(i).getAsString();
        }

        // prefix needs names[0] to be at least two characters long, so a shorter first name throws
        // here.
        Logger2.debug("::::: process frame : %s (id: %s)", prefix(names[0]), startId);
        Logger2.debug("::::: ");

        Frame frame = new Frame(startId, packId, "rFrame#" + startId, null, names, true);

        JsonArray jsonFields = obj.getAsJsonArray("fields");
        for (FrameFields fid : FrameFields.values()) {
            int value = jsonFields.get(fid.ordinal()).getAsInt();
            switch (fid) {
                case FIELD_SPECIAL_CONDITION:
                    frame.setSpecialCondition(value);
                    break;
                case FIELD_HORIZONTAL:
                    frame.setHorizontal(value == 1);
                    break;
                case FIELD_VERTICAL:
                    frame.setVertical(value == 1);
                    break;
                case FIELD_SQUARE:
                    frame.setSquare(value == 1);
                    break;
            }
        }

        // Every frame read from a config starts out unavailable.
        frame.setAvailable(false);
        if (names.length == 6) {
            reorderNames(frame);
        }

        Logger2.debug("::::: ");

		return frame;
    }

	/**
	 * Calls reset() on the key before handing it to the reader; returns null when no key was
	 * loaded.
	 */
	private PackKey getCipher() {
		if (cipher != null) {
			cipher.reset();
		}
		return cipher;
	}

    /**
     * Returns the first two characters and throws StringIndexOutOfBoundsException for shorter
     * strings.
     */
    private String prefix(String str) {
		return str.substring(0, 2);
	}

	private boolean hasConfigFile(PackItem<?> pack) {
    	String dir = AppCore.getPackManager().getPackPath(pack.getPackId());
    	File f = new File(dir, "config.json");
    	return f.exists();
	}

	/**
	 * Exceptions from malformed JSON or a missing "free" or "frames" key propagate to loadFrames,
	 * which then falls back to the builder. When "composite" is absent, the frames are parsed as
	 * simple ones.
	 */
	private void parseConfig(PackItem<?> pack) throws Exception {
		String dir = AppCore.getPackManager().getPackPath(pack.getPackId());
		String file = new File(dir, "config.json").getPath();

		JsonObject json = ResourceUtils.readJson(file, getCipher());

		free = json.get("free").getAsInt();

        Logger2.debug("::::: free: %s", free);
        Logger2.debug("::::: ");

		if (json.has("composite")) {
			boolean composite = json.get("composite").getAsBoolean();
			Logger2.debug("::::: composite: %s", composite);
            Logger2.debug("::::: ");

			if (composite) {
				parseCompositeFrames(pack, json);
			} else {
				parseSimpleFrames(pack, json);
			}
		} else {
			parseSimpleFrames(pack, json);
		}
	}

	private void parseSimpleFrames(PackItem<?> pack, JsonObject json) {
		int packId = pack.getPackId();

		nextFrameId = pack.getStartId();
		JsonArray frameObjs = json.getAsJsonArray("frames");
		for (int i = 0; i < frameObjs.size(); i++) {
			JsonObject jFrame = frameObjs.get(i).getAsJsonObject();
            Frame frame = parseFrame(jFrame, nextFrameId, packId);
            nextFrameId += 1;

            frames.add(frame);
		}
	}

	/**
	 * Consumes entries in pairs. Entry i becomes part 0 and entry i + 1 becomes part 1, flipped,
	 * under a new parent that shares their id. Four entries starting at id 10 give parents 10 and
	 * 11. An odd count makes get(i + 1) throw, which sends loadFrames to the fallback.
	 */
	private void parseCompositeFrames(PackItem<?> pack, JsonObject json) {
		int packId = pack.getPackId();

		nextFrameId = pack.getStartId();
		JsonArray frameObjs = json.getAsJsonArray("frames");
		for (int i = 0; i < frameObjs.size(); i += 2) {
            Logger2.debug("::::: process composite frame (id: %s)", nextFrameId);
            Logger2.debug("::::: ");

			JsonObject jFrame1 = frameObjs.get(i).getAsJsonObject();
			JsonObject jFrame2 = frameObjs.get(i + 1).getAsJsonObject();

			Frame frame1 = parseFrame(jFrame1, nextFrameId, packId);
			Frame.PartInfo partInfo = new Frame.PartInfo();
			partInfo.index = 0;
			frame1.setPartInfo(partInfo);

			Frame frame2 = parseFrame(jFrame2, nextFrameId, packId);
            partInfo = new Frame.PartInfo();
            partInfo.index = 1;
            partInfo.flipped = true;
            frame2.setPartInfo(partInfo);

            // The parent gets null labels and the five-argument constructor; its content comes
            // from the two children.
            Frame frame = new Frame(nextFrameId, packId, "rFrame#" + nextFrameId, null, null);

			frame.addChild(frame1);
			frame.addChild(frame2);

            nextFrameId += 1;

			frames.add(frame);
		}
	}

	/**
	 * Resets the data from previous actions.
	 */
	public void reset() {
        if (builder != null) {
            builder.clearFrames();
        }

		nextFrameId = 0;
		free = 0;
		frames.clear();
	}

    /**
     * Loads the frames from the given pack.<br>
     * Automatically creates the frames that satisfy internal conditions.
     * 
     * @param packId the pack identifier
     * @return the list of loaded frames
     */
	public ArrayList<Frame> loadFrames(int packId) {
		// Cleared first so that the returned list holds only this pack's frames.
		frames.clear();
		loadKey(packId);

        Logger2.debug("");
        Logger2.debug("::::: ::::: ::::: ::::: :::::");
        Logger2.debug("::::: FramesStoreConfigParser - auto add frames pack: %s", packId);
		
		PackItem<?> pack = AppCore.getPackManager().getPack(packId);
		if (hasConfigFile(pack)) {
			try {
				parseConfig(pack);

                Logger2.debug("::::: ::::: ::::: ::::: :::::");
                Logger2.debug("");

                return frames;
			} catch (Exception e) {
                // Any parsing failure returns the builder's frames, and frames parsed before the
                // failure are left unused in the list.
                Logger2.error(e, "::::: ERROR: packId %s", packId);

                builder = new FramesStoreBuilder();
                return builder.buildFrames(pack);
			}
		} else {
            builder = new FramesStoreBuilder();
            return builder.buildFrames(pack);
		}
	}

    /**
     * Returns free frames for the pack.
     *
     * @return the count of free frames
     */
	public int getFree() {
		// Meaningful only after loadFrames has parsed a config; the fallback path leaves the value
		// unchanged.
		return free;
	}
	
}
