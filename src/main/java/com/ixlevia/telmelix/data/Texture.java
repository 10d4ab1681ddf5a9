package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.TextureRepository;

import app.model.MiniatureModel;
import app.model.MiniatureModelUpsilon;

/**
 * One texture: a built-in one drawn from resources (flagged when the texture source lists it),
 * a file of an installed pack, or the user's own photo given by path or content uri. The
 * favorite flag lives in app preferences under "FAVORITE:texture:" plus the id.
 */
public class Texture implements Miniature {
    private final int id;
    private final int packId;
    private final boolean flagged;
    private final MiniatureModel model;
    private String path;
    private String uri;
    private long lastUsed;

    public Texture(int id, int packId) {
        this(id, packId, false);
    }

    public Texture(int id, int packId, boolean flagged) {
        this.id = id;
        this.packId = packId;
        this.flagged = flagged;
        this.model = new MiniatureModelUpsilon(id);
    }

    public Texture(int id, String path) {
        this(id, 0, false);
        this.path = path;
    }

    public Texture(int id, String path, int packId) {
        this(id, packId, false);
        this.path = path;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPackId() {
        return packId;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public PhotoPath getPhotoPath() {
        return PhotoPath.create(path, uri);
    }

    public boolean isFromFile() {
        return path != null && !path.isEmpty() || uri != null && !uri.isEmpty();
    }

    public boolean isPhotoTexture() {
        return isFromFile();
    }

    public boolean isCustom() {
        return TextureRepository.isCustomId(id);
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void updateLastUsed() {
        lastUsed = System.currentTimeMillis();
    }

    public void markUsed() {
        TextureRepository.touchLastUsed(id);
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:texture:" + id, "0");
    }

    public void addToFavorite() {
        AppCore.getPreferences().putString("FAVORITE:texture:" + id, "1");
    }

    @Override
    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:texture:" + id, "0");
    }
}
