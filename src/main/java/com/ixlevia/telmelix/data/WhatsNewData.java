/*
 * Builds serializable entries for a what's-new list, either a version header that holds only a
 * version string or a pack entry with description and icon resource ids, one preview string, a
 * pack id and a video id. All constructors are private, so entries come only from the static
 * factories. Pack entries chain through the two-argument constructor and then overwrite its type.
 * A missing video id is looked up from the pack manager while the entry is being built.
 */
package com.ixlevia.telmelix.data;

import android.text.TextUtils;

import com.ixlevia.telmelix.core.AppCore;

import java.io.Serializable;

public class WhatsNewData implements Serializable {
    public static final int TYPE_VERSION = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_TEXT_WITH_PACK_PREVIEW = 2;
    public static final int TYPE_TEXT_WITH_TOOL_PREVIEW = 3;

    private int type;
    private String version;

    private int descriptionId;
    private int iconId;
    private int colorFilter;
    private String[] previews;

    private int packId;
    private boolean isNeedToLoadPackBannerFromServer;
    private String videoId;
    private int collectionId;


    /**
     * Version entries keep every other field at its default: ids and colorFilter 0, previews and
     * videoId null, banner flag false.
     */
    public static WhatsNewData forVersion(String version) {
        return new WhatsNewData(version);
    }

    public static WhatsNewData createWithPack(int descriptionId, int iconId, String preview, int packId, String videoId) {
        return new WhatsNewData(descriptionId, iconId, new String[]{preview}, packId, videoId);
    }

    /**
     * Passing null makes the constructor fetch the pack's video id from the pack manager.
     */
    public static WhatsNewData createWithPackDefaultVideo(int descriptionId, int iconId, String preview, int packId) {
        return new WhatsNewData(descriptionId, iconId, new String[]{preview}, packId, null);
    }

    private WhatsNewData(String version) {
        type = TYPE_VERSION;
        this.version = version;
    }

    /**
     * Entries built through here get TYPE_TEXT_WITH_TOOL_PREVIEW; pack entries replace it with TYPE_TEXT_WITH_PACK_PREVIEW.
     */
    private WhatsNewData(int descriptionId, int iconId) {
        type = TYPE_TEXT_WITH_TOOL_PREVIEW;
        this.descriptionId = descriptionId;
        this.iconId = iconId;
        colorFilter = 0;
    }

    /**
     * The chained call runs first, so the type it sets is replaced here, and colorFilter stays 0.
     */
    private WhatsNewData(int descriptionId, int iconId, String[] previews, int packId, String videoId) {
        this(descriptionId, iconId);
        type = TYPE_TEXT_WITH_PACK_PREVIEW;
        this.previews = previews;
        this.packId = packId;
        isNeedToLoadPackBannerFromServer = true;
        // Without an explicit video the pack's own video is used
        this.videoId = TextUtils.isEmpty(videoId) ? AppCore.getPackManager().getPackVideoId(packId) : videoId;
        collectionId = 0;
    }

    public final int getType() {
        return type;
    }

    public final int getDescriptionId() {
        return descriptionId;
    }

    public final int getIconId() {
        return iconId;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this entry; version
     * entries return null.
     */
    public final String[] getPreviews() {
        return previews;
    }

    public final int getPackId() {
        return packId;
    }

    public final String getVersion() {
        return version;
    }

    public final int getColorFilter() {
        return colorFilter;
    }

    public final boolean isNeedToLoadPackBannerFromServer() {
        return isNeedToLoadPackBannerFromServer;
    }

    public final String getVideoId() {
        return videoId;
    }

    public final int getCollectionId() {
        return collectionId;
    }
}
