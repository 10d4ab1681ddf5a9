package com.ixlevia.telmelix.utils.brushes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlevia.telmelix.data.BaseBrush;
import com.ixlevia.telmelix.data.BitmapBrush;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager;
import com.ixlevia.telmelix.visual.scatterbrush.ItemPool;

import java.util.ArrayList;
import java.util.List;

/**
 * A brush pack's description: "brushes" lists the brushes in their sort order, with ids running
 * from the pack's start id. Each brush names its "frames" (files of the pack folder, read from
 * the data dir like the built-in packs' frames) and its "stamps", one BrushBuilder each:
 * "angle" [min, max], "scale" [min, max, y], "alpha" [min, max], "shift" [x, y], "weight",
 * "opacity", "count", "sizeFactor", "inverted", "symmetric". A stamp value that is left out keeps
 * the BrushBuilder default.
 */
public class BitmapPaintBrushesSerializer implements BitmapBrushStore.Serializer<BitmapBrush> {

    @Override
    public List<BitmapBrush> fromJson(JsonObject json, PackItem<?> pack, String folder) {
        List<BitmapBrush> result = new ArrayList<>();
        JsonArray brushes = json.getAsJsonArray("brushes");
        for (int i = 0; i < brushes.size(); i++) {
            JsonObject brush = brushes.get(i).getAsJsonObject();
            List<Object> frames = new ArrayList<>();
            for (JsonElement frame : brush.getAsJsonArray("frames")) {
                frames.add(folder + "/" + frame.getAsString());
            }
            // Built as BitmapBrushManager.createBrush does: the manager is still being constructed
            // when it loads the packs, so its instance can't be asked here.
            int id = pack.getStartId() + i;
            ItemPool pool = new ItemPool(frames);
            ArrayList<BaseBrush> stamps = new ArrayList<>();
            for (JsonElement stamp : brush.getAsJsonArray("stamps")) {
                stamps.add(parseStamp(stamp.getAsJsonObject()).build(id, pool));
            }
            result.add(new BitmapBrush(id, pack.getPackId(), stamps, i));
        }
        return result;
    }

    private BitmapBrushManager.BrushBuilder parseStamp(JsonObject stamp) {
        BitmapBrushManager.BrushBuilder builder = new BitmapBrushManager.BrushBuilder();
        if (stamp.has("angle")) {
            JsonArray a = stamp.getAsJsonArray("angle");
            builder.setAngleRange(a.get(0).getAsFloat(), a.get(1).getAsFloat());
        }
        if (stamp.has("scale")) {
            JsonArray a = stamp.getAsJsonArray("scale");
            builder.setScale(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
        }
        if (stamp.has("alpha")) {
            JsonArray a = stamp.getAsJsonArray("alpha");
            builder.setAlphaRange(a.get(0).getAsInt(), a.get(1).getAsInt());
        }
        if (stamp.has("shift")) {
            JsonArray a = stamp.getAsJsonArray("shift");
            builder.setShift(a.get(0).getAsInt(), a.get(1).getAsInt());
        }
        if (stamp.has("weight")) {
            builder.setWeight(stamp.get("weight").getAsFloat());
        }
        if (stamp.has("opacity")) {
            builder.setOpacity(stamp.get("opacity").getAsFloat());
        }
        if (stamp.has("count")) {
            builder.setCount(stamp.get("count").getAsInt());
        }
        if (stamp.has("sizeFactor")) {
            builder.setSizeFactor(stamp.get("sizeFactor").getAsFloat());
        }
        if (stamp.has("inverted") && stamp.get("inverted").getAsBoolean()) {
            builder.setInverted();
        }
        if (stamp.has("symmetric") && stamp.get("symmetric").getAsBoolean()) {
            builder.setSymmetric();
        }
        return builder;
    }
}
