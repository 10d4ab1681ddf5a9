/*
 * Represents a downloadable content pack identified by pack id and SKU. It moves between Android
 * components as a Parcelable and is stored as JSON through the nested DeSerializer. Several
 * inherited accessors are backed by fields with different names: getPrice reads size, getSize
 * reads timestamp, and isFree reads ready. Read the code by the field each accessor touches, not
 * by the accessor's name. Status from PackageStatusLoader is loaded lazily by getItem or again by
 * refresh, and both copy its size and ready values into those fields.
 */
package com.ixlevia.telmelix.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.exceptions.PackageLockedStateInvalidException;
import com.ixlevia.telmelix.utils.exceptions.PackageLockedStateNotFoundException;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;
import com.ixlevia.telmelix.utils.packs.PackageInfo2;
import com.ixlevia.telmelix.utils.packs.PackageStatusLoader;

import app.crypto.StringCipher;

import logging.Logger2;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PSPackage extends PackItem<PackageInfo2> implements Parcelable {
    /**
     * Format for the cipher key; for example, pack 12 with SKU "abc" gives "12_abc_locked".
     * serialize and deserialize therefore build the same key for the same id and SKU.
     */
    private static final String LOCKED_KEY = "%s_%s_locked"; //PackId_Sku_locked
    /**
     * Plain values passed through the cipher. deserialize treats any non-empty decrypted value
     * other than UNLOCKED as locked.
     */
    private static final String UNLOCKED = "unlocked";
    private static final String LOCKED = "locked";

    /**
     * Backing field for isFree and setSelected; refresh and getItem copy the loader's ready flag
     * into it.
     */
    private boolean ready;
    /**
     * Read by isPurchased and written by setEnabled.
     */
    private boolean premium;
    /**
     * Set to the creation time by the four-argument constructor; setSize overwrites it and getSize
     * returns it.
     */
    private long timestamp;
    /**
     * Written by setVersion and read by getCount; it is the numerator in getType.
     */
    private int progress;
    /**
     * Written by setDownloaded and read by isExternal.
     */
    private boolean expanded;
    /**
     * Cached loader result; it stays null until getItem or refresh runs.
     */
    private PackageDescriptor packageStatus;
    /**
     * Takes the constructor's size argument and is written by setStatus. getPrice returns it,
     * which makes it the divisor in getType.
     */
    private int size;
    /**
     * Set from the JSON date key; serialize does not write it back.
     */
    private String date;

    /**
     * Starts previewPath and sku as empty strings, so equals and hashCode can call getSku() on an
     * instance built this way.
     */
    PSPackage() {
        previewPath = "";
        sku = "";
    }

    public PSPackage(int packId, String previewPath, String sku, int size) {
        this.packId = packId;
        this.previewPath = previewPath;
        this.sku = sku;
        this.size = size;
        // Records the creation time in timestamp, which getSize reports.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change on one side must
     * be mirrored on the other. Own fields outside this list (premium, timestamp, size, progress,
     * expanded, date and the loader cache) keep their defaults in the new instance.
     */
    public PSPackage(Parcel in) {
        packId = in.readInt();
        sku = in.readString();
        previewPath = in.readString();
        startId = in.readInt();
        endId = in.readInt();
        contentType = in.readInt();
        installed = in.readByte() == 1;
        ready = in.readByte() == 1;
        locked = in.readByte() == 1;
        videoId = in.readString();
        colored = in.readByte() == 1;
        replaceColor = in.readByte() == 1;
        // readStringList fills an existing list, so a fresh one is created first.
        stickerLocales = new ArrayList<>();
        in.readStringList(stickerLocales);
        previewBgColor = in.readInt();
        description = in.readString();
        name = in.readString();
    }

    @Override
    public int getType() {
        // A zero price would divide by zero, so 0 is returned first.
        if (getPrice() == 0) {
            return 0;
        }

        // Integer percentage of progress over size: progress 30 with size 120 gives 3000 / 120 =
        // 25, and any fraction is truncated.
        return 100 * getCount() / getPrice();
    }
    
    @Override
    public boolean isFree() {
        return ready;
    }

    @Override
    public boolean isPurchased() {
        return premium;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void setSize(long size) {
        this.timestamp = size;
    }

    @Override
    public void setSelected(boolean b) {
        ready = b;
    }

    @Override
    public void setStatus(int status) {
        this.size = status;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.premium = enabled;
    }

    @Override
    public void setVersion(int value) {
        this.progress = value;
    }

    @Override
    public void refresh() {
        // Always reloads, unlike getItem, then pushes the loaded size into size and the ready flag
        // into ready through setStatus and setSelected.
        packageStatus = new PackageStatusLoader().load(this);
        setStatus(packageStatus.size);
        setSelected(packageStatus.ready);
    }

    @Override
    public PackageInfo2 getItem() {
        // Loads only on the first call; later calls return the cached object until refresh
        // replaces it.
        if (packageStatus == null) {
            packageStatus = new PackageStatusLoader().load(this);
            setStatus(packageStatus.size);
            setSelected(packageStatus.ready);
        }

        return packageStatus;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getCount() {
        return progress;
    }

    @Override
    public int getPrice() {
        return size;
    }

    @Override
    public long getSize() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PSPackage) {
            PSPackage i = (PSPackage) o;
            // Identity is pack id plus SKU, and hashCode combines the same two values. Neither may
            // change while the object sits in a hash-based collection.
            return (getPackId() == i.getPackId() && getSku().equals(i.getSku()));
        }
        return false;
    }

    @Override
    public void setDownloaded(boolean b) {
        expanded = b;
    }

    @Override
    public boolean isExternal() {
        return expanded;
    }

    @Override
    public String getUrl() {
        return previewPath;
    }

    @Override
    public int hashCode() {
        int result = getPackId();
        result = 31 * result + getSku().hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor. Booleans travel as single
        // bytes, with 1 meaning true.
        dest.writeInt(packId);
        dest.writeString(sku);
        dest.writeString(previewPath);
        dest.writeInt(startId);
        dest.writeInt(endId);
        dest.writeInt(contentType);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(videoId);
        dest.writeByte((byte) (colored ? 1 : 0));
        dest.writeByte((byte) (replaceColor ? 1 : 0));
        dest.writeStringList(stickerLocales);
        dest.writeInt(previewBgColor);
        dest.writeString(description);
        dest.writeString(name);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PSPackage> CREATOR = new Parcelable.Creator<PSPackage>() {
        @Override
        public PSPackage createFromParcel(Parcel in) {
            return new PSPackage(in);
        }

        @Override
        public PSPackage[] newArray(int size) {
            return new PSPackage[size];
        }
    };

    @SuppressWarnings("unused")
    public static class DeSerializer implements JsonSerializer<PSPackage>, JsonDeserializer<PSPackage> {

        @Override
        public PSPackage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            var jsonObject = json.getAsJsonObject();
            // id and sku are required, because both are read without has() checks.
            var id = jsonObject.get("id").getAsInt();
            var sku = jsonObject.get("sku").getAsString();
            // The preview path defaults to the SKU and is replaced only by a non-empty url,
            // matching serialize, which omits empty paths. For example, sku "abc" with url ""
            // keeps "abc".
            var previewPath = sku;

            if (jsonObject.has("url")) {
               var url = jsonObject.get("url").getAsString();
               if (!url.isEmpty())
                 previewPath = url;
            }

            // Size starts at 0, so getPrice is 0 and getType returns 0 until setStatus runs.
            var pack = new PSPackage(id, previewPath, sku, 0);
            if (jsonObject.has("date"))
                pack.setDate(jsonObject.get("date").getAsString());
            if (jsonObject.has("name")) {
                pack.setName(jsonObject.get("name").getAsString());
            }

            if (jsonObject.has("locked")) {
                var s = jsonObject.get("locked").getAsString();

                // An empty or missing locked value is logged, and the pack's lock flag keeps
                // whatever value it already holds.
                if (s.isEmpty()) {
                    Logger2.i(new PackageLockedStateInvalidException("empty field"), "empty(%s %s)", id, sku);
                    AppCore.logEventPairs("LockedIssues_V2", new String[]{"state", "failed", "reason", "field empty"});
                } else {
                    // Locale.US keeps the id's digits in ASCII whatever the device locale is, so
                    // this key matches the one serialize built.
                    var action = String.format(Locale.US, LOCKED_KEY, id, sku);
                    var locked = StringCipher.INSTANCE.decrypt(action, s);
                    // An empty decryption result leaves the flag untouched; any other result locks
                    // the pack unless it equals UNLOCKED.
                    if (!locked.isEmpty())
                      pack.setLocked(!locked.equals(UNLOCKED));
                }
            } else {
                AppCore.logEventPairs("LockedIssues_V2", new String[]{"state", "failed", "reason", "field not set"});
                Logger2.i(new PackageLockedStateNotFoundException(""), "id %s, sku %s", id, sku);
            }

            // installed becomes true only when the key exists and holds true.
            pack.setInstalled(jsonObject.has("installed") && jsonObject.get("installed").getAsBoolean());

            if (jsonObject.has("startId")) {
                pack.setStartId(jsonObject.get("startId").getAsInt());
            }

            if (jsonObject.has("endId")) {
                pack.setEndId(jsonObject.get("endId").getAsInt());
            }
            
            if (jsonObject.has("contentType")) {
                pack.setContentType(jsonObject.get("contentType").getAsInt());
            }
            
            if (jsonObject.has("categoryIdList")) {
                // The TypeToken keeps the generic element type, so the list is read as Integers.
                pack.setCategoryIdList(context.deserialize(jsonObject.get("categoryIdList"), new TypeToken<List<Integer>>() {}.getType()));
            }
            
            // The presence of the key alone sets these flags, whatever its value. serialize writes
            // these keys only when the flags are true, so a round trip agrees.
            if (jsonObject.has("isColored")) {
                pack.setColored(true);
            }

            if (jsonObject.has("isReplaceColor")) {
                pack.setReplaceColor(true);
            }
            
            if (jsonObject.has("stickerLocales")) {
                pack.setStickerLocales(context.deserialize(jsonObject.get("stickerLocales"), new TypeToken<List<String>>() {}.getType()));
            }

            if (jsonObject.has("videoId")) {
                pack.setVideoId(jsonObject.get("videoId").getAsString());
            }

            if (jsonObject.has("previewBgColor")) {
                pack.setPreviewBgColor(jsonObject.get("previewBgColor").getAsInt());
            }

            return pack;
        }

        @Override
        public JsonElement serialize(PSPackage src, Type typeOfSrc, JsonSerializationContext context) {
            // Description and date are not written; name is always written.
            JsonObject json = new JsonObject();
            json.addProperty("id", src.packId);

            // A null or empty path is left out, and deserialize then falls back to the SKU.
            if (src.previewPath != null && !src.previewPath.isEmpty())
                json.addProperty("url", src.previewPath);

            json.addProperty("sku", src.sku);
            json.addProperty("name", src.getName());

            var action = String.format(Locale.US, LOCKED_KEY, src.packId, src.sku);
            var key = src.locked ? LOCKED : UNLOCKED;
            // The lock state is always written, as the cipher of LOCKED or UNLOCKED under the key
            // built from id and SKU.
            json.addProperty("locked", StringCipher.INSTANCE.encrypt(action, key));

            if (src.isInstalled()) {
                json.addProperty("installed", true);
            }
            
            // Non-positive start and end ids, like the other default-looking values below, are
            // omitted. On read, a missing key leaves the field at its starting value.
            if (src.startId > 0) {
                json.addProperty("startId", src.startId);
            }

            if (src.endId > 0) {
                json.addProperty("endId", src.endId);
            }

            // 14 is the one content type not written, so a pack stored with it is read back
            // without calling setContentType.
            if (src.contentType != 14) {
                json.addProperty("contentType", src.contentType);
            }
            
            if (!src.categoryIdList.isEmpty()) {
                json.add("categoryIdList", context.serialize(src.categoryIdList));
            }

            if (src.colored) {
                json.addProperty("isColored", true);
            }

            if (src.replaceColor) {
                json.addProperty("isReplaceColor", true);
            }

            if (!src.stickerLocales.isEmpty()) {
                json.add("stickerLocales", context.serialize(src.stickerLocales));
            }

            if (src.videoId != null && !src.videoId.isEmpty()) {
                json.addProperty("videoId", src.videoId);
            }

            // Color.TRANSPARENT is 0, so a background color of 0 is not stored.
            if (src.previewBgColor != Color.TRANSPARENT) {
                json.addProperty("previewBgColor", src.previewBgColor);
            }

            return json;
        }
    }
}
