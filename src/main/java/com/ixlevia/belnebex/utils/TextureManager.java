package com.ixlevia.belnebex.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixlevia.belnebex.data.Texture;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.utils.TextureRepository;

import java.util.Vector;

/**
 * The frame collage's and text editor's view of the texture registry. TextureRepository holds the
 * textures (built-in, pack, user and downloaded ids); this hands them out as the belnebex Texture
 * items that their pickers list.
 */
public final class TextureManager {

    private static final TextureManager instance = new TextureManager();

    private TextureManager() {
    }

    public static TextureManager getInstance() {
        return instance;
    }

    private static TextureRepository repository() {
        return TextureRepository.getInstance();
    }

    /** Textures the user picked from the device. */
    public static boolean isUserTexture(int id) {
        return TextureRepository.isUserRange(id);
    }

    /** The single-slot user backgrounds and the downloaded ones: custom ids outside the user range. */
    public static boolean isUserBackground(int id) {
        return TextureRepository.isCustomId(id) && !TextureRepository.isUserRange(id);
    }

    public static boolean isCustomTexture(int id) {
        return TextureRepository.isCustomId(id);
    }

    public static boolean isBuiltInTexture(int id) {
        return TextureRepository.isBuiltIn(id);
    }

    /** Textures of the app's own texture source, read through an android.resource URI. */
    public static boolean isContentTexture(int id) {
        return TextureRepository.isSourceId(id);
    }

    public static boolean isPackTexture(int id) {
        return TextureRepository.isInPackRange(id) || TextureRepository.isInPack5Range(id);
    }

    public static boolean isDownloadedTexture(int id) {
        return TextureRepository.isRemoteId(id);
    }

    public static boolean isTextureAvailable(int id) {
        return TextureRepository.isAvailable(id);
    }

    /** Records the texture as just used, so the browse list shows it first. */
    public static void saveUserTexture(int id) {
        TextureRepository.touchLastUsed(id);
    }

    /** Null when the id is not loaded. */
    public Texture getTexture(int id) {
        com.ixlevia.telmelix.data.Texture texture = repository().getTexture(id);
        return texture == null ? null : new Texture(texture.getId(), texture.getPath(), texture.getPackId());
    }

    public boolean isFileTexture(int id) {
        com.ixlevia.telmelix.data.Texture texture = repository().getTexture(id);
        return texture != null && texture.isFromFile();
    }

    public String getTexturePath(int id) {
        return repository().getTexturePath(id);
    }

    public String getTextureUriString(int id) {
        return repository().getResourceUri(id);
    }

    public int getPackId(int id) {
        return repository().getPackIdOf(id);
    }

    public Point getTextureSize(int id) {
        return repository().getSize(id);
    }

    public Bitmap getTextureBitmap(int id) {
        return repository().getBitmap(id);
    }

    /** Registers a picked file as a user texture, or finds the one it already is; gives its id. */
    public int addTexture(String path) {
        return repository().findOrAdd(path);
    }

    /**
     * With excludeFlagged the built-in textures, otherwise the user and pack ones; sortedByLastUsed
     * puts the most recently used first.
     */
    public Vector<MiniatureItem> getMiniatures(boolean excludeFlagged, boolean sortedByLastUsed) {
        return toItems(repository().getSortedTextures(excludeFlagged, sortedByLastUsed));
    }

    public Vector<MiniatureItem> getPackMiniatures(int packId) {
        return toItems(repository().getItemsOfPack(packId));
    }

    private Vector<MiniatureItem> toItems(Vector<Miniature> miniatures) {
        Vector<MiniatureItem> items = new Vector<>(miniatures.size());
        for (Miniature miniature : miniatures) {
            Texture texture = getTexture(miniature.getId());
            if (texture != null) {
                items.add(texture);
            }
        }
        return items;
    }
}
