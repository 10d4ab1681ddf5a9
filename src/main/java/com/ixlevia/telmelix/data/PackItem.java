/*
 * Abstract base for a pack entry whose fields Gson fills from the JSON keys named in
 * @SerializedName. Subclasses supply download, purchase, size, price and type state through the
 * abstract methods. This class keeps the shared descriptive fields and their defaults. differsFrom
 * and copyFrom work as a pair: the first tells whether another item's descriptive fields differ,
 * and the second takes them over.
 */
package com.ixlevia.telmelix.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixlevia.telmelix.core.AppCore;

import java.util.ArrayList;
import java.util.List;

public abstract class PackItem<D> {
    @Expose
    @SerializedName("packId")
    protected int packId;

    @Expose
    @SerializedName("startId")
    protected int startId;

    @Expose
    @SerializedName("endId")
    protected int endId;

    @Expose
    @SerializedName("videoId")
    protected String videoId;

    @Expose
    @SerializedName("isColored")
    protected boolean colored;

    @Expose
    @SerializedName("isReplaceColor")
    protected boolean replaceColor;

    @Expose
    @SerializedName("previewBgColor")
    protected int previewBgColor;

    protected String name;
    protected String description;
    @Expose
    @SerializedName("sku")
    protected String sku;
    @Expose
    @SerializedName("contentType")
    protected int contentType;
    @Expose
    @SerializedName("locked")
    protected boolean locked;
    protected String previewPath;

    @Expose
    @SerializedName("isInstalled")
    protected boolean installed;

    @Expose
    @SerializedName("categoryIdList")
    protected List<Integer> categoryIdList;

    @Expose
    @SerializedName("stickerLocales")
    protected List<String> stickerLocales;

    /**
     * When Gson builds through a no-argument constructor, these defaults remain for any key
     * missing from the JSON. Items start locked, with empty lists and empty strings rather than
     * null.
     */
    public PackItem() {
        contentType = 14;
        locked = true;
        categoryIdList = new ArrayList<>();
        stickerLocales = new ArrayList<>();
        description = "";
        name = "";
        previewPath = "";
    }

    public int getPackId() {
        return packId;
    }

    public abstract void refresh();

    public abstract D getItem();

    public abstract String getUrl();

    public boolean isInstalled() {
        return installed;
    }

    public abstract boolean isPurchased();

    public abstract void setVersion(int version);

    /**
     * setVersion stores what getCount reports (the download progress), so this is the same value.
     */
    public int getVersion() {
        return getCount();
    }

    public abstract int getCount();

    public abstract long getSize();

    public abstract void setSize(long size);

    /**
     * Enabled here means purchased; what setEnabled does is left to subclasses.
     */
    public boolean isEnabled() {
        return isPurchased();
    }

    public abstract boolean isExternal();

    public abstract int getPrice();

    /**
     * The base class keeps no selection (setSelected does nothing), so it reports none.
     */
    public boolean isFree() {
        return false;
    }

    public abstract void setEnabled(boolean enabled);

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public abstract void setDownloaded(boolean downloaded);

    public abstract void setStatus(int status);

    public void setSelected(boolean selected) {}

    public abstract int getType();

    /**
     * True when name, sku, previewPath, videoId, startId, endId, previewBgColor or the category
     * list differ. TextUtils.equals counts two nulls as equal, and the lists are compared element
     * by element in order. description, contentType, locked, installed and the colour and locale
     * fields are not compared. categoryIdList on this item must not be null.
     */
    public boolean differsFrom(PackItem<?> item) {
        return !TextUtils.equals(name, item.name) || !TextUtils.equals(sku, item.sku) || !TextUtils.equals(previewPath, item.previewPath)
                || !TextUtils.equals(videoId, item.videoId) || startId != item.startId || endId != item.endId
                || previewBgColor != item.previewBgColor || !categoryIdList.equals(item.categoryIdList);
    }

    /**
     * Takes over the fields that differsFrom compares, plus contentType. The category list is
     * shared by reference, not copied, so changing it through either item changes both.
     */
    public void copyFrom(PackItem<?> pack) {
        name = pack.name;
        sku = pack.sku;
        previewPath = pack.previewPath;
        startId = pack.startId;
        endId = pack.endId;
        videoId = pack.videoId;
        previewBgColor = pack.previewBgColor;
        contentType = pack.contentType;
        categoryIdList = pack.categoryIdList;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSku() {
        return sku;
    }

    public int getStartId() {
        return startId;
    }

    public int getEndId() {
        return endId;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getPreviewBgColor() {
        return previewBgColor;
    }

    public int getContentType() {
        return contentType;
    }

    public boolean isInstalledExtractionFailed() {
        return false;
    }

    /**
     * Lite builds never report a lock, whatever the stored flag says.
     */
    public boolean isLocked() {
        return AppCore.isLiteBuild() ? false : locked;
    }

    public List<Integer> getCategoryIdList() {
        return categoryIdList;
    }

    public List<String> getStickerLocales() {
        return stickerLocales;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public void setEndId(int endId) {
        this.endId = endId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public void setReplaceColor(boolean replaceColor) {
        this.replaceColor = replaceColor;
    }

    public void setPreviewBgColor(int previewBgColor) {
        this.previewBgColor = previewBgColor;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCategoryIdList(List<Integer> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public void setStickerLocales(List<String> stickerLocales) {
        this.stickerLocales = stickerLocales;
    }

}
