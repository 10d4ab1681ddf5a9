package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelPi;
import com.ixlevia.telmelix.core.AppCore;

/**
 * One sticker: drawn from a resource (resId), from a file of its pack (path), or, for the user's
 * own stickers, from a file or content uri with a display name and the time it was added. A file
 * whose name says png or jpg is an image; everything else is drawn as SVG. The favorite flag
 * lives in app preferences under "FAVORITE:" plus the id, as for fonts and effects.
 */
public class Clipart implements Miniature {
    private final int id;
    private int packId;
    private int resId;
    protected String path;
    private String uri;
    private String displayName;
    private long creationTime;
    protected boolean isImage;

    public Clipart(int id, int resId) {
        this.id = id;
        this.resId = resId;
    }

    public Clipart(int id, String path, int packId) {
        this.id = id;
        this.path = path;
        this.packId = packId;
        isImage = isImageName(path);
    }

    public Clipart(int id, int packId, String path, String uri, String displayName, long creationTime) {
        this(id, path, packId);
        this.uri = uri;
        this.displayName = displayName;
        this.creationTime = creationTime;
        isImage = isImageName(path) || isImageName(uri);
    }

    private static boolean isImageName(String name) {
        return name != null && (name.contains("png") || name.contains("jpg") || name.contains("jpeg"));
    }

    public int getId() {
        return id;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    @Override
    public MiniatureModel getModel() {
        return new MiniatureModelPi(id);
    }

    public int getResId() {
        return resId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        isImage = isImageName(path);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + id, "");
    }

    public void addToFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "1");
    }

    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "0");
    }
}
