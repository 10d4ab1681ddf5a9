/*
 * Holds one promotional banner entry from the remote config: pack and collection ids, corner
 * label, title sources, image url, tool link and title background color. Most fields are final and
 * are set only by the copy constructor or by deserialization through the key aliases; packId is
 * the one field a setter can change. Two getters resolve lazily and cache their result. getTitle
 * turns titleIdName into a string resource id once, then falls back to the literal title and then
 * to the pack manager's title. getTitleBackgroundColor parses the color text once.
 */
package com.ixlevia.telmelix.utils.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ColorUtils;

import java.util.Objects;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Banner implements Serializable {

    /**
     * The alias key differs from the field name here: this field is tied to "collection", and
     * GallaTec hides it with its own field under "collectionId".
     */
    @SerializedName("collection")
    private final int collectionId;

    @SerializedName("pack")
    private int packId;

    @SerializedName("cornerTextId")
    private final String cornerTextId;

    @SerializedName("cornerText")
    private final String cornerText;

    @SerializedName("title")
    private final String title;

    /**
     * Cached string resource id for titleIdName. -1 means not looked up yet; 0 or below after a
     * lookup means there is no resource, so getTitle uses the literal title.
     */
    public int titleResId = -1;

    /**
     * Set once titleIdName has been looked up, since a deserialized banner starts with titleResId 0.
     */
    private transient boolean isTitleResIdLookedUp;

    @SerializedName("titleIdName")
    private final String titleIdName;

    /**
     * Tied to the "bannerUrl" key rather than a key matching the field name.
     */
    @SerializedName("bannerUrl")
    private final String imageUrl;

    @SerializedName("id")
    private final String id;

    @SerializedName("instrument")
    private final String instrument;

    @SerializedName("instrumentCategoryId")
    private final Integer instrumentCategoryId;

    @SerializedName("instrumentCategorySku")
    private final String instrumentCategorySku;

    @SerializedName("titleBackgroundColor")
    private final String titleBgColor;

    @SerializedName("appPackageName")
    private final String packageName;

    /**
     * Parsed form of titleBgColor, filled once by getTitleBackgroundColor; stays 0 when the text
     * is null or cannot be parsed.
     */
    private int convertedTitleBgColor;

    /**
     * Set before parsing starts, so a failed parse is cached and not retried on later calls.
     */
    private boolean isTitleBgColorConverted;

    /**
     * Read as a flag: only the value 1 makes usePackTitle() return true.
     */
    @SerializedName("usePackTitle")
    private final int usePackTitle;

    /** The long banner's text under the title, and the address a tap on it opens. */
    @SerializedName("description")
    private String description;

    @SerializedName("actionUrl")
    private String actionUrl;

    /**
     * Copies every field, including the parsed color cache, so a copy of an already-parsed banner
     * does not parse again.
     */
    public Banner(final Banner other) {
        packageName = other.packageName;

        collectionId = other.collectionId;
        packId = other.packId;

        cornerTextId = other.cornerTextId;
        cornerText = other.cornerText;

        title = other.title;
        titleIdName = other.titleIdName;
        // A resolved id is copied only when positive. Otherwise the copy keeps -1 and looks up
        // titleIdName itself on its first getTitle call.
        if (other.titleResId > 0) {
            titleResId = other.titleResId;
        }

        imageUrl = other.imageUrl;

        id = other.id;
        instrument = other.instrument;
        instrumentCategorySku = other.instrumentCategorySku;
        instrumentCategoryId = other.instrumentCategoryId;

        titleBgColor = other.titleBgColor;
        convertedTitleBgColor = other.convertedTitleBgColor;
        isTitleBgColorConverted = other.isTitleBgColorConverted;

        usePackTitle = other.usePackTitle;
        description = other.description;
        actionUrl = other.actionUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Banner banner = (Banner) o;

        // Uses the getter, so for a GallaTec the subclass's own collection id is the one
        // compared.
        if (getCollectionId() != banner.getCollectionId()) return false;
        if (getPackId() != banner.getPackId()) return false;
        if (getPackageName() != null ? !getPackageName().equals(banner.getPackageName()) : banner.getPackageName() != null)
            return false;
        if (getCornerTextId() != null ? !getCornerTextId().equals(banner.getCornerTextId()) : banner.getCornerTextId() != null)
            return false;
        if (getCornerText() != null ? !getCornerText().equals(banner.getCornerText()) : banner.getCornerText() != null)
            return false;
        if (!Objects.equals(title, banner.title)) return false;
        if (titleIdName != null ? !titleIdName.equals(banner.titleIdName) : banner.titleIdName != null) return false;
        if (getImageUrl() != null ? !getImageUrl().equals(banner.getImageUrl()) : banner.getImageUrl() != null)
            return false;
        if (getId() != null ? !getId().equals(banner.getId()) : banner.getId() != null)
            return false;
        if (getInstrument() != null ? !getInstrument().equals(banner.getInstrument()) : banner.getInstrument() != null)
            return false;
        if (!Objects.equals(instrumentCategorySku, banner.instrumentCategorySku)) return false;
        if (!Objects.equals(instrumentCategoryId, banner.instrumentCategoryId)) return false;
        // titleResId, the cached color and usePackTitle are left out, so two banners that differ
        // only in those are equal; hashCode covers the same field set.
        return Objects.equals(titleBgColor, banner.titleBgColor);
    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier chain over the fields equals compares, with 0 for each null; int
        // overflow simply wraps, which is harmless for a hash.
        int result = getPackageName() != null ? getPackageName().hashCode() : 0;
        result = 31 * result + getCollectionId();
        result = 31 * result + getPackId();
        result = 31 * result + (getCornerTextId() != null ? getCornerTextId().hashCode() : 0);
        result = 31 * result + (getCornerText() != null ? getCornerText().hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (titleIdName != null ? titleIdName.hashCode() : 0);
        result = 31 * result + (getImageUrl() != null ? getImageUrl().hashCode() : 0);
        result = 31 * result + (getId() != null ? getId().hashCode() : 0);
        result = 31 * result + (getInstrument() != null ? getInstrument().hashCode() : 0);
        result = 31 * result + (instrumentCategoryId != null ? instrumentCategoryId.hashCode() : 0);
        result = 31 * result + (instrumentCategorySku != null ? instrumentCategorySku.hashCode() : 0);
        result = 31 * result + (titleBgColor != null ? titleBgColor.hashCode() : 0);
        return result;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public int getPackId() {
        return packId;
    }

    public String getCornerTextId() {
        return cornerTextId;
    }

    public String getCornerText() {
        return cornerText;
    }

    public String getTitle(Context context) {
        // Title id is provided
        if (!TextUtils.isEmpty(titleIdName) && !isTitleResIdLookedUp) {
            // The lookup runs only once per banner. A result of 0 is stored as well, so a
            // missing resource is not searched for again.
            isTitleResIdLookedUp = true;
            titleResId = ColorUtils.getResourceId(titleIdName, "string");
        }
        // Only a positive id counts as a real resource; e.g. titleResId 0 with title "Sale"
        // returns "Sale".
        String result = titleResId > 0 ? context.getString(titleResId) : title;
        // If no title id and no title specified use pack title
        if (TextUtils.isEmpty(result)) {
            result = AppCore.getPackManager().getPackTitle(packId);
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInstrument() {
        return instrument;
    }

    public Integer getInstrumentCategoryId() {
        return instrumentCategoryId;
    }

    public String getInstrumentCategorySku() {
        return instrumentCategorySku;
    }

    /**
     * Accepts either a color string that Color.parseColor understands or a decimal int. Example:
     * "#FF0000" parses directly. For "16711680", parseColor throws; parseInt then gives
     * 0x00FF0000, whose alpha is 0, so 0xFF000000 is OR-ed in and the result is opaque 0xFFFF0000.
     */
    public int getTitleBackgroundColor() {
        if (!isTitleBgColorConverted) {
            isTitleBgColorConverted = true;
            try {
                if (titleBgColor != null) {
                    convertedTitleBgColor = Color.parseColor(titleBgColor);
                }
            } catch (IllegalArgumentException ignored) {
                // not a color string, try it as a packed int color
                try {
                    int colorInt = Integer.parseInt(titleBgColor);
                    // A decimal value without an alpha byte would be fully transparent, so it is
                    // forced opaque. Values that already carry alpha, such as negative ints, keep
                    // it.
                    if (Color.alpha(colorInt) == 0) {
                        colorInt |= 0xFF000000;
                    }
                    convertedTitleBgColor = colorInt;
                } catch (NumberFormatException ignored2) {
                    // Neither format matched, so the cached color is 0 (transparent), and the flag
                    // keeps it from being parsed again.
                    convertedTitleBgColor = 0;
                }
            }
        }
        return convertedTitleBgColor;
    }

    /**
     * The only mutable configured field. Changing it also changes the pack title getTitle falls
     * back to and the equals/hashCode result.
     */
    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean usePackTitle() {
        return usePackTitle == 1;
    }

    /** The literal title, without the titleIdName and pack title fallbacks of getTitle. */
    public String getText() {
        return title;
    }

    public String getTextResName() {
        return titleIdName;
    }

    public String getDescription() {
        return description;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
