/*
 * Models a downloadable music track as a pack item, keeping download progress in its own fields
 * and exchanging it with other components through Parcel and Gson JSON. Several inherited pack
 * accessors map onto these fields: setVersion and getCount share progress, setStatus and getPrice
 * share max, setEnabled and isPurchased share ready, and getType turns progress and max into a
 * percentage. Only packId, installed, description, name, previewPath and sku pass through the
 * Parcel, so progress, max, timestamp and the flags start over on the receiving side. The nested
 * DeSerializer rebuilds path and sku from id and name, so JSON carries only those and the
 * installed flag.
 */
package com.ixlevia.telmelix.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.utils.packs.PackageInfo2;

import java.lang.reflect.Type;

public class MusicPackage extends PackItem<PackageInfo2> implements Parcelable {
    /**
     * Creator необходим для передачи объекта в Parcel
     */
    public static final Creator<MusicPackage> CREATOR = new Creator<MusicPackage>() {
        public MusicPackage createFromParcel(Parcel source) {
            return new MusicPackage(source);
        }

        public MusicPackage[] newArray(int size) {
            return new MusicPackage[size];
        }
    };
    private long timestamp;
    private boolean downloading;
    private int progress;
    private int max;
    private boolean ready;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misreads every later field. contentType is not parceled, so it is set to 20 here as in
     * the other constructor.
     */
    public MusicPackage(Parcel in) {
        packId = in.readInt();
        installed = in.readByte() == 1;
        description = in.readString();
        name = in.readString();
        previewPath = in.readString();
        sku = in.readString();
        contentType = 20;
    }

    /**
     * price seeds max, the denominator getType divides by; timestamp holds the creation time until
     * setSize overwrites it.
     */
    public MusicPackage(int packId, int price) {
        this.packId = packId;
        this.max = price;
        timestamp = System.currentTimeMillis();
        contentType = 20;
    }

    @Override
    public boolean isPurchased() {
        return ready;
    }

    @Override
    public void setSize(long size) {
        timestamp = size;
    }

    @Override
    public void setVersion(int version) {
        progress = version;
    }

    @Override
    public void setStatus(int status) {
        max = status;
    }

    @Override
    public void setEnabled(boolean enabled) {
        ready = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return процент загрузки пакета
     */
    @Override
    public int getType() {
        // Integer percentage of progress over max, guarded against division by zero: progress 45
        // with max 90 gives 4500 / 90 = 50, and max 0 gives 0.
        return getPrice() == 0 ? 0 : getCount() * 100 / getPrice();
    }

    @Override
    public void setDownloaded(boolean isDownloaded) {
        this.downloading = isDownloaded;
    }

    @Override
    public void refresh() { }

    /**
     * @return true - если файл скачан / false если иначе
     */
    @Override
    public boolean isExternal() {
        return downloading;
    }

    @Override
    public long getSize() {
        return timestamp;
    }

    @Override
    public PackageInfo2 getItem() {
        return null;
    }

    public void setPath(String url) {
        previewPath = url;
    }

    @Override
    public int getCount() {
        return progress;
    }

    @Override
    public int getPrice() {
        return max;
    }

    @Override
    public String getUrl() {
        return previewPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(packId);
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(previewPath);
        dest.writeString(sku);
    }

    public static class DeSerializer implements JsonSerializer<MusicPackage>, JsonDeserializer<MusicPackage> {

        private static final String CATEGORY_TEMPLATE_URL = "biz/tracks/";
        private static final String TAG_INSTALLED = "installed";

        @Override
        public MusicPackage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jObj = json.getAsJsonObject();

            // id is required: Gson's get returns null for an absent key, so getAsInt would then
            // throw.
            int id = jObj.get("id").getAsInt();

            MusicPackage item = new MusicPackage(id, 0);
            
            if (jObj.has("name")) {
                final String name = jObj.get("name").getAsString();
                item.setName(name);
            }

            // Runs after the optional name is applied, so id 7 with name "rain" gives path
            // biz/tracks/rain.mp3 and sku track7.
            item.setPath(CATEGORY_TEMPLATE_URL + item.name + ".mp3");
            item.sku = "track" + id;
            // A missing installed key reads as false.
            item.setInstalled(jObj.has(TAG_INSTALLED) && jObj.get(TAG_INSTALLED).getAsBoolean());
            return item;
        }

        @Override
        public JsonElement serialize(MusicPackage src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("id", src.packId);
            jObj.addProperty("name", src.getName());

            // installed is written only when true, which deserialize reads back as false when
            // absent; path and sku are not written because deserialize regenerates them from id
            // and name.
            if (src.isInstalled()) {
                jObj.addProperty(TAG_INSTALLED, true);
            }

            return jObj;
        }
    }
}
