/*
 * Keeps an in-memory registry of textures keyed by integer id, filled from a configurable
 * TextureSource, from packs reported by the pack manager, and from user-picked images stored in a
 * private SharedPreferences file. Ids fall into numeric bands: source ids from 0 to the source's
 * max id, per-pack ranges recorded in packRanges, a 100-id user band, two fixed slots and a remote
 * band, and the static predicates classify an id by band. reload() must run first: it fills the
 * cache from the source, records pack ranges and loads installed packs, restores custom textures,
 * then subscribes to pack updates. Lookups such as getBitmap, getTexturePath and getSize try the
 * pack file name first, then fall back to decoding the Texture's own file or drawable resource.
 */
package com.ixlevia.telmelix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.ixlevia.telmelix.R;

import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.utils.packs.PackageDescriptor;
import com.ixlevia.telmelix.visual.components.AppToast;

import app.model.MiniatureModelUpsilon;
import app.model.MiniatureModel;
import app.prefs2.PreferenceStore;
import app.cache.ActionTracker2;
import logging.Logger2;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * Storage for textures and their related data.
 * Works with pack ids and texture ids. Textures come from built-in resources,
 * installed packs and custom files.
 */
public class TextureRepository {

    /**
     * The user band spans 100001000 to 100001099 inclusive, giving 100 ids for images the user
     * adds by path; isUserRange and the delete and search methods test exactly this band.
     */
    private static final int TEXTURE_USER_MIN_ID = 100001000;
    private static final int TEXTURE_USER_MAX_ID = 100001099;
    /**
     * A single fixed id used by addCustom. isCustomId counts it as custom, but it lies outside the
     * user band, so deleteCustomTexture and findIdByPath ignore it.
     */
    private static final int TEXTURE_DEFAULT_SLOT_ID = 100001999;
    /**
     * A single fixed id that addNewTexture overwrites on every call.
     */
    private static final int TEXTURE_NEW_ID = 100002000;
    /**
     * The remote band; toRemoteId shifts local ids into it and clamps at the maximum.
     */
    private static final int TEXTURE_REMOTE_MIN_ID = 200000000;
    private static final int TEXTURE_REMOTE_MAX_ID = 299999999;

    private static final TextureRepository instance = new TextureRepository();
    /**
     * The next user-band id to hand out. loadCustomTextures raises it above every restored id, and
     * findOrAddTexture wraps it back to the band start once it passes the band end.
     */
    private int nextCustomId = TEXTURE_USER_MIN_ID;
    /**
     * Every loaded texture by id: source, pack, custom and slot textures. getTexture reads only
     * this map.
     */
    private final Hashtable<Integer, Texture> textures;
    /**
     * Holds only the source entries from reloadAll and the user textures restored from preferences
     * or added by findOrAddTexture. Pack and slot textures are never put here, so the path and uri
     * searches see only these. Being a ConcurrentHashMap, it can be iterated while it is being
     * modified without throwing.
     */
    private final Map<Integer, Texture> allTextures;
    /**
     * Created lazily as DefaultAppConfig by ensureSource unless setTextureSource installed one
     * first. findFreeId and getSourceIds read it without that check, so they need reload or
     * setTextureSource to have run.
     */
    private TextureSource textureSource;
    /**
     * Pack id to an inclusive (start, end) id range copied from the PackItem. Filled by
     * putPackRange during reload, on pack updates, and lazily by getPackRange; removePack leaves
     * the entry in place.
     */
    private final Hashtable<Integer, Pair<Integer, Integer>> packRanges = new Hashtable<>();

    protected TextureRepository() {
        textures = new Hashtable<Integer, Texture>();
        allTextures = new ConcurrentHashMap<Integer, Texture>();
    }

    /**
     * Only ids that isCustomId accepts can yield a path; pack and source ids return null even when
     * a texture for them is loaded.
     */
    public static PhotoPath getPhotoPath(int textureId) {
        PhotoPath photoPath = null;
        if (TextureRepository.isCustomId(textureId)) {
            Texture texture = TextureRepository.getInstance().getTexture(textureId);
            photoPath = texture != null ? texture.getPhotoPath() : null;
        }
        return photoPath;
    }

    /**
     * Orders miniatures by ascending id.
     */
    private static final Comparator<Miniature> idComparator = (o1, o2) -> o1.getId() - o2.getId();

    /**
     * Newest first by the "LAST_USED:" timestamp kept in app preferences. For example, id 5 used
     * at 200 and id 7 used at 100 gives 100.compareTo(200) < 0, so 5 comes first. When neither has
     * a timestamp (both 0), the higher id comes first; a texture with no timestamp sorts after any
     * used one.
     */
    private static final Comparator<Miniature> lastUsedComparator = (o1, o2) -> {
        Long o1LastUsed = AppCore.getPreferences().getLong("LAST_USED:" + o1.getId());
        Long o2LastUsed = AppCore.getPreferences().getLong("LAST_USED:" + o2.getId());
        if (o1LastUsed == 0 && o2LastUsed == 0) {
            return o2.getId() - o1.getId();
        }
        return o2LastUsed.compareTo(o1LastUsed);
    };

    public static TextureRepository getInstance() {
        return instance;
    }

    private void ensureSource() {
        if (textureSource == null) {
            textureSource = new DefaultAppConfig();
        }
    }

    /**
     * Only packs of type 7 whose range is already recorded are matched; ids of type-5 packs are
     * tested by isInPack5Range instead.
     */
    public static boolean isInPackRange(int textureId) {
        for (int packId : AppCore.getPackManager().getPackIds(7)) {
            Pair<Integer, Integer> range = instance.packRanges.get(packId);
            if (range != null && textureId >= range.first && textureId <= range.second) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInPack5Range(int textureId) {
        for (int packId : AppCore.getPackManager().getPackIds(5)) {
            Pair<Integer, Integer> range = instance.packRanges.get(packId);
            if (range != null && textureId >= range.first && textureId <= range.second) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defers to the source's own membership test, creating the default source first if none is
     * set.
     */
    public static boolean isSourceId(int textureId) {
        getInstance().ensureSource();
        return getInstance().textureSource.contains(textureId);
    }

    public static boolean isBuiltIn(int id) {
        TextureRepository repo = instance;
        repo.ensureSource();
        return repo.textureSource.isBuiltIn(id);
    }

    /**
     * True for the user band, either fixed slot, or the remote band. For example, 100001999 is
     * true and 100001100 is false.
     */
    public static boolean isCustomId(int id) {
        return (id >= TEXTURE_USER_MIN_ID && id <= TEXTURE_USER_MAX_ID)
                || id == TEXTURE_DEFAULT_SLOT_ID
                || id == TEXTURE_NEW_ID
                || isRemoteId(id);
    }

    public static boolean isUserRange(int id) {
        return id >= TEXTURE_USER_MIN_ID && id <= TEXTURE_USER_MAX_ID;
    }

    public static boolean isRemoteId(int id) {
        return id >= TEXTURE_REMOTE_MIN_ID && id <= TEXTURE_REMOTE_MAX_ID;
    }

    /**
     * For example, local id 42 becomes 200000042; any local id of 100000000 or more clamps to
     * 299999999, which toLocalId can't map back to the original.
     */
    public static int toRemoteId(int localId) {
        return Math.min(TEXTURE_REMOTE_MIN_ID + localId, TEXTURE_REMOTE_MAX_ID);
    }

    public static int toLocalId(int remoteId) {
        return remoteId - TEXTURE_REMOTE_MIN_ID;
    }

    /**
     * The cheap range test runs first; the source and pack lookups run only when it fails.
     */
    public static boolean isKnownId(int id) {
        return isCustomId(id) || isSourceId(id) || isInPackRange(id);
    }

    public static boolean isBelowUserRange(int id) {
        return id < TEXTURE_USER_MIN_ID;
    }

    /**
     * For free packs, the descriptor lists explicit texture ids that pair by index with fileNames.
     * For other packs, ids are assigned consecutively from the range start in file-name order.
     * Without a recorded range nothing is loaded.
     */
    private void loadPackTextures(int packId) {
        Pair<Integer, Integer> range = getPackRange(packId);
        if (range == null) {
            return;
        }
        PackItem pack = AppCore.getPackManager().getPack(packId);
        // The sku is wrapped in separators so a file name can be appended; the result is a
        // pack-relative path stored on the Texture.
        String sku = "/" + pack.getSku() + "/";
        String[] fileNames = ((PackageDescriptor) pack.getItem()).fileNames;
        // Missing file names are logged with the pack's install state and whether its directory
        // exists, and no textures are added.
        if (fileNames == null) {
            Logger2.logError(
                    new Exception("Package names are null"),
                    "sku %s, installed %s, files %s",
                    pack.getSku(),
                    pack.isInstalled(),
                    new File(AppCore.getPackManager().resolvePackPath(pack)).exists()
            );
            return;
        }
        if (pack.isFree()) {
            int[] ids = ((PackageDescriptor) pack.getItem()).textureIds;
            // A free pack without an id list is asked to refresh, and nothing is loaded on this
            // call.
            if (ids == null) {
                pack.refresh();
            } else {
                int i = 0;
                // fileNames is indexed in step with ids, so it must be at least as long as the id
                // list.
                for (int textureId : ids) {
                    putTexture(new Texture(textureId, sku + fileNames[i++], packId));
                }
            }
        } else {
            // For example, a range starting at 5000 with files a, b and c gives ids 5000, 5001 and
            // 5002; the count of files, not range.second, decides where numbering stops.
            int id = range.first;
            for (String fileName : fileNames) {
                putTexture(new Texture(id++, sku + fileName, packId));
            }
        }
    }

    /**
     * Builds one Texture for every id from 0 to the source's max id, passing whether the source
     * contains it, then copies them into textures. Entries there with the same ids are
     * overwritten; pack and custom entries are left as they are.
     */
    private void reloadAll() {
        allTextures.clear();
        for (int i = 0; i <= textureSource.getMaxId(); i++) {
            putCache(new Texture(i, 0, textureSource.contains(i)));
        }
        textures.putAll(allTextures);
    }

    private void removeFromCache(int textureId) {
        allTextures.remove(textureId);
    }

    private void putCache(Texture texture) {
        allTextures.put(texture.getId(), texture);
    }

    /**
     * A free pack searches its descriptor's id list for the matching index. Other packs use the
     * offset from the range start into the preview names; for example, range (5000, 5099) and id
     * 5003 give names[3]. Returns null for an unknown texture, an unknown pack, or an offset out
     * of bounds.
     */
    private String getPackFileName(int textureId) {
        Texture texture = getTexture(textureId);
        if (texture == null) {
            return null;
        }
        int packId = texture.getPackId();
        PackItem pack = AppCore.getPackManager().getPack(packId);
        if (pack == null) {
            return null;
        }
        String fileName = null;
        if (pack.isFree()) {
            PackageDescriptor descriptor = (PackageDescriptor) pack.getItem();
            int[] ids = descriptor.textureIds;
            for (int i = 0; i < ids.length; i++) {
                int id = ids[i];
                if (id == textureId) {
                    fileName = descriptor.fileNames[i];
                    break;
                }
            }
        } else {
            Pair<Integer, Integer> range = packRanges.get(pack.getPackId());
            if (range != null) {
                String[] names = AppCore.getPackManager().getPackPreviewNames(pack.getPackId());
                if (names != null) {
                    int name_index = (textureId - range.first);
                    if (name_index >= 0 && name_index < names.length) {
                        fileName = names[name_index];
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Records the range on first request when the pack manager knows the pack; otherwise returns
     * null.
     */
    private Pair<Integer, Integer> getPackRange(int packId) {
        Pair<Integer, Integer> range = packRanges.get(packId);
        if (range == null) {
            PackItem pack = AppCore.getPackManager().getPack(packId);
            if (pack != null) {
                putPackRange(pack);
                range = packRanges.get(packId);
            }
        }
        return range;
    }

    /**
     * One observer serves pack types 5 and 7. Each emission refreshes the pack's range, but
     * textures load only the first time a pack id is seen and only if that pack is installed, so
     * packs already ranged by reload are not loaded twice.
     */
    private void subscribePacks() {
        PackObserver<PackItem> obs = new PackObserver<PackItem>() {
            @Override
            public void onNext(PackItem t) {
                boolean has = packRanges.containsKey(t.getPackId());
                putPackRange(t);
                if (!has) {
                    if (t.isInstalled()) {
                        loadPackById(t.getPackId());
                    }
                }
            }
        };
        AppCore.getPackManager().subscribeToType(5, obs);
        AppCore.getPackManager().subscribeToType(7, obs);
    }

    private void putPackRange(PackItem packItem) {
        packRanges.put(packItem.getPackId(), Pair.create(packItem.getStartId(), packItem.getEndId()));
    }

    /**
     * Formats the source's name pattern with the texture id into a resource name and resolves it
     * with getIdentifier, which yields 0 when there is no such resource. BitmapLoader then gives
     * the fit bounds.
     */
    private Point getResourceSize(Texture texture, int minSize, int maxSize) {
        Context context = AppCore.getAppContext();
        String pattern = textureSource.getResourcePattern(context);
        String drawableName = String.format(Locale.ENGLISH, pattern, texture.getId());
        int resId = context.getResources().getIdentifier(drawableName, null, null);
        // The smaller bound is used; for example, (256, 1024) gives 256, and the default (0, 0)
        // gives 0.
        int[] imageSize = BitmapLoader.getFitBoundsWithPack(null, null, resId, Math.min(minSize, maxSize));
        return new Point(imageSize[0], imageSize[1]);
    }

    /**
     * The first argument is forwarded to getPackKey, which reads it as a texture id; getSize
     * passes the texture id here. Any exception yields Point(0, 0).
     */
    private Point getPackSize(int packId, String packSku, String textureFileName, int minSize, int maxSize) {
        try {
            PackItem pack = AppCore.getPackManager().getPackByName(packSku);
            String texturePath = AppCore.getPackManager().resolvePackPath(pack) + File.separator + textureFileName;
            int[] imageSize = BitmapLoader.getFitBoundsWithPack(PhotoPath.create(texturePath), getPackKey(packId), 0, Math.min(minSize, maxSize));
            return new Point(imageSize[0], imageSize[1]);
        } catch (Exception e) {
        }
        return new Point();
    }

    /**
     * File and uri textures are measured from their crop bounds rather than by decoding the full
     * bitmap.
     */
    private Point decodeTextureSize(Texture texture, int minSize, int maxSize) {
        PhotoPath image = texture.getPhotoPath();
        int[] imageSize = BitmapLoader.getCropBounds(image, 0, minSize, maxSize, false);
        return new Point(imageSize[0], imageSize[1]);
    }

    /**
     * Like loadPackTextures but without file names. Free packs use the descriptor's explicit ids,
     * and others fill every id from startId to endId. Any exception, including from a missing
     * pack, is swallowed and keeps whatever was added before it.
     */
    private void addTexturesFromRange(int startId, int endId, int packId) {
        try {
            boolean isSource = textureSource.contains(packId);
            PackItem pack = AppCore.getPackManager().getPack(packId);
            if (pack.isFree()) {
                int[] ids = ((PackageDescriptor) pack.getItem()).textureIds;
                if (ids == null) {
                    pack.refresh();
                } else {
                    for (int id : ids) {
                        putTexture(new Texture(id, packId, isSource));
                    }
                }
            } else {
                for (int i = startId; i <= endId; i++) {
                    putTexture(new Texture(i, packId, isSource));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Built-in and gradient ids count as available. A custom id is available only if its image
     * still opens; if it does not, the texture is deleted as a side effect. Other loaded textures
     * depend on their pack being available in the store, and unloaded ids are unavailable.
     */
    public static boolean isAvailable(int textureId) {
        boolean availed = true;
        boolean builtin = isBuiltIn(textureId);
        if (!builtin && !GradientManager.isGradientId(textureId)) {
            Texture texture = getInstance().getTexture(textureId);
            if (texture != null) {
                if (isCustomId(textureId)) {
                    PhotoPath photoPath = texture.getPhotoPath();
                    availed = EditableImage.canOpen(photoPath, AppCore.getAppContext().getContentResolver());
                    if (!availed) {
                        getInstance().deleteCustomTexture(textureId);
                    }
                } else {
                    int packId = texture.getPackId();
                    availed = AppCore.getPackManager().isPackAvailableInStore(packId);
                }
            } else {
                availed = false;
            }
        }
        // This runs after the checks above and overrides them, so a custom gradient id without a
        // gradient texture is always unavailable.
        if (GradientManager.isCustomGradientId(textureId) && GradientManager.getInstance().getGradientTexture(textureId) == null) {
            return false;
        }
        return availed;
    }

    /**
     * Stops at the first unavailable id, so later ids are not checked and their custom textures
     * are not deleted. An empty list returns true.
     */
    public static boolean areAllAvailable(List<Integer> textureIds) {
        boolean all = true;
        for (int id : textureIds) {
            if (!isAvailable(id)) {
                all = false;
                break;
            }
        }
        return all;
    }

    /**
     * Uses the same pattern-and-getIdentifier lookup as getResourceSize, with decode options sized
     * from the resource and the bounds.
     */
    private Bitmap decodeResourceBitmap(Texture texture, int minSize, int maxSize) {
        Context context = AppCore.getAppContext();
        String pattern = textureSource.getResourcePattern(context);
        String drawableName = String.format(Locale.ENGLISH, pattern, texture.getId());
        int resId = context.getResources().getIdentifier(drawableName, null, null);
        return BitmapFactory.decodeResource(context.getResources(), resId, BitmapUtils.createResourceOptions(resId, minSize, maxSize));
    }

    /**
     * The pack directory and file name are joined without a separator. The pack key from
     * getPackKey is passed to the loader; any failure is logged as a warning and returns null.
     */
    private Bitmap decodePackBitmap(int textureId, PackItem<?> pack, String textureFileName, int minSize, int maxSize) {
        Bitmap bmp = null;
        try {
            String texturePath = AppCore.getPackManager().resolvePackPath(pack) + textureFileName;
            bmp = EditableImage.loadBitmapWithListener(texturePath, null, BitmapUtils.createFileOptions(texturePath, minSize, maxSize), getPackKey(textureId));
        } catch (Exception e) {
            Logger2.logWarning(e);
        }
        return bmp;
    }

    private Bitmap decodeStreamBitmap(Texture texture, int minSize, int maxSize) {
        String path = texture.getPath();
        String uri = texture.getUri();

        // remotely downloaded textures are read by path only
        if (!TextUtils.isEmpty(path) && path.contains("users_remote_textures")) {
            uri = null;
        }

        // When no stream opens, a blank 100 by 100 ARGB bitmap is returned instead of null. The
        // stream is closed in finally even if decoding throws.
        InputStream is = FileIOTools.openStream(AppCore.getAppContext(), path, uri);
        Bitmap bmp;
        if (is != null) {
            try {
                BitmapFactory.Options opt = BitmapUtils.createUriOptions(path, uri, minSize, maxSize);
                bmp = BitmapFactory.decodeStream(is, null, opt);
            } finally {
                FileIOTools.close(is);
            }
        } else {
            bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }
        return bmp;
    }

    /**
     * A key is built only when the id is not -1, the constant flag is set, and the texture belongs
     * to a pack with a non-empty sku. The string from the native bridge is turned into bytes with
     * the platform default charset. In every other case the result is null.
     */
    public PackKey getPackKey(int textureId){
        PackKey packKey = null;

        if (textureId != -1 && AppConstants.LITE_VERSION) {
            String sku = getPackSku(textureId);
            if (sku != null && !sku.equals("")) {
                String key = new NDKBridge().getKey(sku);
                packKey = new PackKey(key.getBytes());
            }
        }

        return packKey;
    }

    /**
     * Each preference key is a texture id written as a decimal string. Its value is either a
     * string set holding a path and a uri, or a single path string.
     */
    private void loadCustomTextures() {
        try {
            Context context = AppCore.getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(TEXTURES_PREF, Context.MODE_PRIVATE);
            Map<String, ?> prefs = preferences.getAll();
            for (Map.Entry entry : prefs.entrySet()) {
                int id = Integer.parseInt((String) entry.getKey());

                Texture texture = new Texture(id, 0);
                Object value = prefs.get(String.valueOf(id));
                // A stored string set is not guaranteed to keep insertion order, so the two
                // elements are sorted by content. Whichever parses as an absolute URI (it has a
                // scheme) becomes the uri; otherwise a non-empty first element is taken as the
                // path.
                if (value instanceof Set<?>) {
                    Set<String> stringSet = (Set<String>) value;
                    Iterator<String> iterator = stringSet.iterator();
                    String path = iterator.next();
                    String uri = iterator.next();
                    if (path != null && Uri.parse(path).isAbsolute()) {
                        texture.setUri(path);
                        texture.setPath(uri);
                    } else if (uri != null && Uri.parse(uri).isAbsolute()) {
                        texture.setPath(path);
                        texture.setUri(uri);
                    } else if (!TextUtils.isEmpty(path)) {
                        texture.setPath(path);
                    } else {
                        texture.setPath(uri);
                    }

                } else {
                    String path = (String) value;
                    texture.setPath(path);
                }

                // For files in the remote-texture folder, only the file path is tested for
                // opening, and the uri is ignored.
                PhotoPath photoPath = texture.getPhotoPath();
                String oldPath = photoPath.getPath();
                if (oldPath != null && oldPath.contains("users_remote_textures")) {
                    photoPath = PhotoPath.create(oldPath);
                }
                if (EditableImage.canOpen(photoPath, context.getContentResolver())) {
                    putCache(texture);
                    putTexture(texture);
                    // Always ends above every restored id, but the final value depends on map
                    // order. For example, ids 100001004 then 100001000 end at 100001006, while the
                    // reverse order ends at 100001005.
                    if (id > nextCustomId) {
                        nextCustomId = id;
                    }
                    nextCustomId++;
                } else {
                    // An entry that can no longer be opened has its thumbnail evicted. It is then
                    // deleted, which removes its preference entry and lowers the custom texture
                    // counter.
                    saveModelFor(texture);
                    deleteCustomTexture(id);
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Creates the default source first if needed, so this is usable before reload.
     */
    public String getResourcePattern(Context context) {
        ensureSource();
        return textureSource.getResourcePattern(context);
    }

    /**
     * Returns the first id from 0 to the max id that the source does not contain, or -1 when every
     * slot is taken.
     */
    public static int findFreeId() {
        for (int i = 0; i <= instance.textureSource.getMaxId(); i++) {
            if (!instance.textureSource.contains(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Available ids are returned unchanged. An unavailable custom, source or type-7 pack id maps
     * to the first default source id, an unavailable type-5 pack id maps to the first free source
     * slot, and anything else maps to -1.
     */
    public static int resolveId(int id) {
        int newId = id;
        if (!TextureRepository.isAvailable(id)) {
            if (TextureRepository.isCustomId(id) || TextureRepository.isSourceId(id) || TextureRepository.isInPackRange(id)) {
                newId = TextureRepository.getSourceIds()[0];
            } else if (TextureRepository.isInPack5Range(id)) {
                newId = TextureRepository.findFreeId();
            } else {
                newId = -1;
            }
        }
        return newId;
    }


    /**
     * When the uri gives no file path, an existing user texture with the same uri is reused.
     * Otherwise the content is copied into the user textures folder, and the copy's path is paired
     * with the original uri.
     */
    public static PhotoPath resolvePath(Context context, Uri uri) {
        PhotoPath texturePhotoPath = FileUtils.createPhotoPath(context, uri);
        if (texturePhotoPath.getPath() == null || texturePhotoPath.getPath().isEmpty()) {
            int textureId = TextureRepository.getInstance().findIdByUri(uri);
            if (textureId == -1) {
                String savedPath = FileUtils.copyToUserTextures(context, uri);
                texturePhotoPath = PhotoPath.create(savedPath, uri.toString());
            } else {
                texturePhotoPath = TextureRepository.getInstance().getPhotoPathOf(textureId);
            }
        }
        return texturePhotoPath;
    }

    /**
     * Checks type-7 pack ranges, then source ids, then custom ids. A built-in source texture gets
     * only a resource uri; pack and other source textures get a full path; unknown ids give null.
     */
    public PhotoPath getPhotoPathOf(int textureId) {
        PhotoPath result = null;
        if (isInPackRange(textureId)) {
            String textureFullPath = getTexturePath(textureId);
            result = textureFullPath != null ? PhotoPath.create(textureFullPath) : null;
        } else if (isSourceId(textureId)) {
            if (isBuiltIn(textureId)) {
                String uri = getResourceUri(textureId);
                result = PhotoPath.create(null, uri);
            } else {
                String textureFullPath = getTexturePath(textureId);
                result = textureFullPath != null ? PhotoPath.create(textureFullPath) : null;
            }
        } else if (isCustomId(textureId)) {
            Texture texture = getTexture(textureId);
            result = texture != null ? texture.getPhotoPath() : null;
        }
        return result;
    }

    /**
     * Reads textures, not allTextures. Because && binds tighter than ||, flagged entries are
     * skipped only when excludeFlagged is set, while ids at or above the user band and type-7 pack
     * ids are always skipped. The result is sorted by ascending id.
     */
    public Vector<Miniature> getTextureList(boolean excludeFlagged) {
        Vector<Miniature> modelsVect = new Vector<Miniature>();
        final Collection<Texture> textureList = textures.values();
        for (Texture texture : textureList) {
            int texture_id = texture.getId();
            if (excludeFlagged && texture.isFlagged() || texture_id >= TEXTURE_USER_MIN_ID || isInPackRange(texture_id)) {
                continue;
            }
            modelsVect.addElement(texture);
        }
        Collections.sort(modelsVect, idComparator);
        return modelsVect;
    }

    /**
     * True only when both the pack sku and the pack file name can be found.
     */
    public boolean isResolvable(int textureId) {
        return getPackSku(textureId) != null && getPackFileName(textureId) != null;
    }

    public void setTextureSource(TextureSource textureSource) {
        this.textureSource = textureSource;
    }

    public static int[] getSourceIds() {
        return instance.textureSource.getDefaultIds();
    }

    /**
     * Custom ids never map to a pack, and a pack id of 0 or below means the texture is not from a
     * pack.
     */
    public PackItem getPackOf(int textureId) {
        PackItem pack = null;
        if (!isCustomId(textureId)) {
            Texture texture = getTexture(textureId);
            if (texture != null && texture.getPackId() > 0) {
                pack = AppCore.getPackManager().getPack(texture.getPackId());
            }
        }
        return pack;
    }

    /**
     * Returns the id of the pack whose id range holds the texture, 0 for a known
     * texture outside any pack range and -1 for an unknown one.
     */
    public int getPackIdOf(int textureId) {
        int packId = 0;
        // Hashtable key order is unspecified, so if ranges overlap, which pack wins is not fixed.
        // A pack id of 0 or below counts as no match.
        for (Integer key : packRanges.keySet()) {
            Pair<Integer, Integer> range = packRanges.get(key);
            if (range != null && textureId >= range.first && textureId <= range.second) {
                packId = key;
                break;
            }
        }
        if (packId > 0) {
            return packId;
        }
        return getTexture(textureId) == null ? -1 : 0;
    }

    /**
     * Custom ids and textures whose pack id is unknown to the pack manager give null.
     */
    public String getPackSku(int textureId) {
        String result = null;
        if (!isCustomId(textureId)) {
            Texture texture = getTexture(textureId);
            if (texture != null) {
                PackItem pack = AppCore.getPackManager().getPack(texture.getPackId());
                if (pack != null) {
                    result = pack.getSku();
                }

            }
        }
        return result;
    }

    public String getResourceUri(int textureId) {
        int resId = textureSource.getResourceId(textureId);
        Context context = AppCore.getAppContext();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/drawable/" + resId;
    }

    /**
     * The order matters. The source must exist before reloadAll reads it. Ranges are recorded
     * before loadPackById so getPackRange finds them. The observer subscribes last, so emissions
     * for packs already ranged here do not load them again.
     */
    public void reload() {
        ensureSource();
        reloadAll();
        List<PackItem> packs = AppCore.getPackManager().getPacksOfType(5);
        packs.addAll(AppCore.getPackManager().getPacksOfType(7));
        for (PackItem p : packs) {
            putPackRange(p);
            if (p.isInstalled()) {
                loadPackById(p.getPackId());
            }
        }
        loadCustomTextures();
        subscribePacks();
    }

    /**
     * When the pack manager reports the pack as type 7, the textures are loaded with file names;
     * otherwise only id entries from the range are added. With no range, reportMissingPack throws
     * an AssertionError in debug mode and only logs otherwise.
     */
    public void loadPackById(int packId) {
        if (AppCore.getPackManager().updatePackType(packId, 7)) {
            loadPackTextures(packId);
        } else {
            Pair<Integer, Integer> range = getPackRange(packId);
            if (range != null) {
                addTexturesFromRange(range.first, range.second, packId);
            } else {
                reportMissingPack(packId, AppCore.isDebugEnabled());
            }
        }
    }

    /**
     * Cached text cookies in the range are dropped, and every id in the range is removed from
     * textures. allTextures is untouched because pack textures are never put there.
     */
    public void removePack(int packId) {
        Pair<Integer, Integer> range = packRanges.get(packId);
        if (range != null) {
            int startId = range.first;
            int endId = range.second;

            TextCookieCache textCookieCache = TextCookieCache.getInstance();
            textCookieCache.removeByTextureIdRange(startId, endId);

            for (int i = startId; i <= endId; i++) {
                removeTexture(i);
            }
        } else {
            reportMissingPack(packId, AppCore.isDebugEnabled());
        }
    }

    /**
     * In debug mode the error is thrown; otherwise it is logged with the number of recorded
     * ranges.
     */
    private void reportMissingPack(int packId, boolean rethrow) {
        AssertionError error = new AssertionError("Please add texture parameters for pack: " + packId);
        if (rethrow) {
            throw error;
        }
        Logger2.logError(error, "map size %s", packRanges.size());
    }

    /**
     * The texture must be loaded, or getTexture returns null and this throws. The time is stored
     * as a string under the same key the last-used comparator reads.
     */
    public static void touchLastUsed(int textureId) {
        Texture texture = getInstance().getTexture(textureId);
        texture.updateLastUsed();
        long time = texture.getLastUsed();
        AppCore.getPreferences().putString("LAST_USED:" + textureId, String.valueOf(time));
    }

    /**
     * Removes the texture and evicts its thumbnail model; an id with no texture is only removed,
     * since saveModelFor ignores null.
     */
    public void removeTextureModel(int textureId) {
        saveModelFor(removeTexture(textureId));
    }

    public void removeNewTexture() {
        saveModelFor(removeTexture(TEXTURE_NEW_ID));
    }

    public int findOrAddPath(PhotoPath texturePhotoPath) {
        String path = texturePhotoPath.getPath();
        String uri = texturePhotoPath.getUri();
        return findOrAddTexture(path, uri);
    }

    /**
     * Passes "" as the uri, and the uri comparison skips empty uris, so an existing texture is
     * found here by path only.
     */
    public int findOrAdd(String path) {
        return findOrAddTexture(path, "");
    }

    /**
     * A Pixabay image chosen as a texture: saved in the app's files as "pixabay_" plus its id and
     * registered like a user's own texture, so choosing the same image again finds it. -1 (no
     * texture) when the image can't be written.
     */
    public int addPixabayTexture(Bitmap bitmap, int pixabayId) {
        String path = FileIOTools.save2AppFilesFolder(bitmap, "pixabay_" + pixabayId + ".jpg");
        return path == null ? -1 : findOrAdd(path);
    }

    /**
     * Returns the id of the first entry in allTextures whose non-empty path or uri equals the
     * given one. Otherwise it takes nextCustomId, persists the pair in the custom preferences,
     * bumps the custom-texture counter, evicts any stale thumbnail, and registers the new texture
     * in both maps.
     */
    public int findOrAddTexture(String path, String uri) {
        for (Texture texture : allTextures.values()) {
            String filePath = texture.getPath();
            String fileUri = texture.getUri();
            if ((!TextUtils.isEmpty(filePath) && filePath.equals(path)) || (!TextUtils.isEmpty(fileUri) && fileUri.equals(uri))) {
                return texture.getId();
            }
        }
        // user ids are reused from the start once the range is used up
        if (nextCustomId > TEXTURE_USER_MAX_ID) {
            nextCustomId = TEXTURE_USER_MIN_ID;
        }

        Set<String> values = new LinkedHashSet<String>();
        values.add(path);
        values.add(uri);

        SharedPreferences.Editor editor = prefsEditor();
        editor.putStringSet(String.valueOf(nextCustomId), values);
        editor.apply();

        PreferenceStore prefMgr = AppCore.getPreferences();
        // The counter is capped at 99; for example, a stored 5 becomes 6, and a stored 99 stays
        // 99.
        int hasCustomTextures = prefMgr.getInt("HAS_CUSTOM_TEXTURES");
        hasCustomTextures = Math.min(++hasCustomTextures, 99);
        prefMgr.putInt("HAS_CUSTOM_TEXTURES", hasCustomTextures);

        // This runs before the new Texture is stored. It therefore evicts the thumbnail of any
        // texture still held under a reused id, or of a default model for a fresh id.
        saveModel(nextCustomId);

        Texture texture = new Texture(nextCustomId, path);
        texture.setUri(uri);
        putCache(texture);
        putTexture(texture);

        // Moving past the id just used keeps the next call from reusing it until the band wraps.
        nextCustomId++;
        return texture.getId();
    }

    public void removeDefaultSlot() {
        removeTextureModel(TEXTURE_DEFAULT_SLOT_ID);
    }

    public Bitmap getBitmap(int textureId) {
        return getBitmap(textureId, 0, 0);
    }

    /**
     * Pack textures decode from the pack file with its key. Other loaded textures decode from
     * their file or uri stream, or else from a drawable resource. An unknown id gives a blank 100
     * by 100 ARGB bitmap instead of null.
     */
    public Bitmap getBitmap(int textureId, int minSize, int maxSize) {

        PackItem pack = getPackOf(textureId);
        String filename = getPackFileName(textureId);
        if (pack != null && filename != null) {
            return decodePackBitmap(textureId, pack, filename, minSize, maxSize);
        }

        Texture texture = getTexture(textureId);
        if (texture != null) {
            return texture.isFromFile() ?
                    decodeStreamBitmap(texture, minSize, maxSize) : decodeResourceBitmap(texture, minSize, maxSize);
        }

        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }

    /**
     * A pack texture gives the pack directory plus the file name, and a file texture gives its
     * stored path. A resource texture gives an android.resource uri without the drawable segment
     * that getResourceUri adds, or null when the resource id resolves to 0.
     */
    public String getTexturePath(int textureId) {
        String result;
        PackItem pack = getPackOf(textureId);
        String filename = getPackFileName(textureId);
        if (pack != null && filename != null) {
            result = AppCore.getPackManager().resolvePackPath(pack) + filename;
        } else {
            Texture texture = getTexture(textureId);
            if (texture != null) {
                if (texture.isFromFile()) {
                    result = texture.getPath();
                } else {
                    ensureSource();
                    String pattern = textureSource.getResourcePattern(AppCore.getAppContext());
                    String drawableName = String.format(Locale.ENGLISH, pattern, Integer.toString(textureId));
                    int res_id = AppCore.getAppContext().getResources().getIdentifier(drawableName, null, null);
                    result = res_id != 0 ? ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                            + AppCore.getAppContext().getPackageName() + "/" + res_id : null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    public Point getSize(int textureId) {
        return getSize(textureId, 0, 0);
    }

    /**
     * Follows the same order as getBitmap: pack file, then file or uri bounds, then resource
     * bounds. An unknown id gives Point(0, 0).
     */
    public Point getSize(int textureId, int minSize, int maxSize) {
        String pack = getPackSku(textureId);
        String filename = getPackFileName(textureId);
        if (pack != null && filename != null) {
            return getPackSize(textureId, pack, filename, minSize, maxSize);
        }
        Texture texture = getTexture(textureId);
        if (texture != null) {
            return texture.isFromFile() ? decodeTextureSize(texture, minSize, maxSize)
                    : getResourceSize(texture, minSize, maxSize);
        }
        return new Point();
    }

    /**
     * Called after a confirmed deletion so the caller can refresh its views.
     */
    public interface DeleteCallback {
        void onDone();
    }

    /**
     * OK deletes every custom texture, runs the callback, shows a toast and closes the dialog;
     * Cancel only closes it.
     */
    public static void confirmDeleteAll(Context context, final DeleteCallback callback) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(R.string.delete_all_custom_textures_message);
        dialogBuilder.setCancelable(true).setPositiveButton(context.getResources().getString(R.string.ok), (dialog, id) -> {
                    TextureRepository.getInstance().deleteAllCustom();
                    callback.onDone();
                    AppToast.show(context, R.string.all_custom_textures_deleted_message, 80, AppToast.Duration.SHORT);
                    dialog.cancel();
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        dialogBuilder.create().show();
    }

    /**
     * Walks every id stored in the custom preferences, removes it from both maps, evicts its
     * thumbnail, and deletes downloaded files in the remote-texture folder. The key removals are
     * batched into one apply, and the counter resets to 0. nextCustomId is not reset.
     */
    public void deleteAllCustom() {
        SharedPreferences.Editor editor = prefsEditor();

        SharedPreferences preferences = AppCore.getAppContext().getSharedPreferences(TEXTURES_PREF, Context.MODE_PRIVATE);
        Map<String, ?> prefs = preferences.getAll();
        for (Map.Entry entry : prefs.entrySet()) {
            int id = Integer.parseInt((String) entry.getKey());
            removeFromCache(id);
            Texture texture = removeTexture(id);

            saveModelFor(texture);

            editor.remove(String.valueOf(id));

            if (texture != null && texture.getPath() != null && texture.getPath().contains("users_remote_textures")) {
                FileIOTools.removeFile(AppCore.getAppContext(), texture.getPath());
            }
        }

        editor.apply();

        AppCore.getPreferences().putInt("HAS_CUSTOM_TEXTURES", 0);
    }

    public static void confirmDeleteTexture(Context context, final int textureId, final DeleteCallback callback) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(R.string.delete_custom_texture_message);
        dialogBuilder.setCancelable(true).setPositiveButton(context.getResources().getString(R.string.ok), (dialog, id) -> {
                    TextureRepository.getInstance().deleteCustomTexture(textureId);
                    callback.onDone();
                    AppToast.show(AppCore.getAppContext(), R.string.custom_texture_deleted_message, 80, AppToast.Duration.SHORT);
                    dialog.cancel();
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        dialogBuilder.create().show();
    }

    /**
     * Only user-band ids are removed from the maps and preferences. The counter is decremented
     * whenever it is above 0, for any id, and never goes below 0.
     */
    public void deleteCustomTexture(int textureId) {
        if (textureId >= TEXTURE_USER_MIN_ID && textureId <= TEXTURE_USER_MAX_ID) {
            removeFromCache(textureId);
            removePref(textureId);
            Texture texture = removeTexture(textureId);

            saveModelFor(texture);

            if (texture != null && texture.getPath() != null && texture.getPath().contains("users_remote_textures")) {
                FileIOTools.removeFile(AppCore.getAppContext(), texture.getPath());
            }
        }
        PreferenceStore preference = AppCore.getPreferences();
        int hasCustomTextures = preference.getInt("HAS_CUSTOM_TEXTURES");
        if (hasCustomTextures > 0) {
            preference.putInt("HAS_CUSTOM_TEXTURES", hasCustomTextures - 1);
        }
    }

    /**
     * Only ids that have a stored preference entry are removed. The counter is then set to the
     * number of entries left. Because apply updates the in-memory preferences at once, that count
     * already reflects these removals.
     */
    public void deleteCustomIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = prefsEditor();

        Context context = AppCore.getAppContext();
        Map<String, ?> prefs = context.getSharedPreferences(TEXTURES_PREF, Context.MODE_PRIVATE).getAll();

        for (int id : ids) {
            String key = String.valueOf(id);
            if (prefs.containsKey(key)) {
                removeFromCache(id);
                Texture texture = removeTexture(id);

                saveModelFor(texture);

                editor.remove(key);

                if (texture != null && texture.getPath() != null && texture.getPath().contains("users_remote_textures")) {
                    FileIOTools.removeFile(AppCore.getAppContext(), texture.getPath());
                }
            }
        }
        editor.apply();

        PreferenceStore preference = AppCore.getPreferences();
        preference.putInt("HAS_CUSTOM_TEXTURES", context.getSharedPreferences(TEXTURES_PREF, Context.MODE_PRIVATE).getAll().size());
    }

    /**
     * Reads allTextures and rebuilds it from the source when it is empty. With excludeFlagged set,
     * entries that are not flagged are returned. Without it, only flagged entries are returned,
     * along with ids at or above 100001000 (the user band start) and type-7 pack ids. This is the
     * reverse of getTextureList's behaviour.
     */
    public Vector<Miniature> getSortedTextures(boolean excludeFlagged, boolean isSortedByLastUsed) {
        if (allTextures.isEmpty()) {
            reloadAll();
        }

        Vector<Miniature> modelsVect = new Vector<Miniature>();
        final Collection<Texture> textureList = allTextures.values();
        for (Texture texture : textureList) {
            int texture_id = texture.getId();
            boolean isFlagged = texture.isFlagged() || texture_id >= 100001000 || isInPackRange(texture_id);
            if (excludeFlagged) {
                if (!isFlagged) {
                    modelsVect.addElement(texture);
                }
            } else {
                if (isFlagged) {
                    modelsVect.addElement(texture);
                }
            }
        }

        if (isSortedByLastUsed) {
            Collections.sort(modelsVect, lastUsedComparator);
        } else {
            Collections.sort(modelsVect, idComparator);
        }
        return modelsVect;
    }

    /**
     * Returns the loaded textures whose ids fall inside the pack's range, in ascending id order;
     * ids of a free pack that lie outside its range are not included.
     */
    public Vector<Miniature> getItemsOfPack(int packId) {
        Pair<Integer, Integer> range = packRanges.get(packId);
        if (range == null) {
            return new Vector<Miniature>();
        }
        return getPackItems(range);
    }

    private Vector<Miniature> getPackItems(Pair<Integer, Integer> range) {
        Vector<Miniature> items = new Vector<Miniature>();
        for (int i = range.first; i <= range.second; i++) {
            if (textures.containsKey(i)) {
                items.add(textures.get(i));
            }
        }
        return items;
    }

    /**
     * Name of the private preferences file holding custom texture entries keyed by id.
     */
    private final static String TEXTURES_PREF = "CUSTOM_TEXTURE_PATH";

    /**
     * Searches only user-band entries in allTextures and compares with PhotoPath.equals. An empty
     * path or no match gives -1.
     */
    public int findIdByPath(PhotoPath path) {
        int id = -1;
        if (PhotoPath.isEmpty(path)) {
            return id;
        }
        Collection<Texture> textures = allTextures.values();
        for (Texture texture : textures) {
            if (texture != null) {
                int texId = texture.getId();
                if (texId >= TEXTURE_USER_MIN_ID && texId <= TEXTURE_USER_MAX_ID) {
                    PhotoPath texPhotoPath = texture.getPhotoPath();
                    if (path.equals(texPhotoPath)) {
                        id = texId;
                        break;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Compares the uri's string form with each user-band texture's stored uri; no match gives -1.
     */
    public int findIdByUri(Uri uri) {
        int id = -1;
        Collection<Texture> textures = allTextures.values();
        for (Texture texture : textures) {
            if (texture != null) {
                int texId = texture.getId();
                if (texId >= TEXTURE_USER_MIN_ID && texId <= TEXTURE_USER_MAX_ID) {
                    String uriStr = texture.getUri();
                    if (uri.toString().equals(uriStr)) {
                        id = texId;
                        break;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Always writes to the fixed default slot, replacing whatever was there. The entry is not
     * persisted and is not added to allTextures.
     */
    public int addCustom(String path, String uri) {
        return addCustomWithId(path, uri, TEXTURE_DEFAULT_SLOT_ID);
    }

    /**
     * Removing first evicts the thumbnail model of the texture being replaced, which would be lost
     * once the new one is put under the same id.
     */
    public int addCustomWithId(String path, String uri, int id) {
        Texture texture = new Texture(id, path);
        texture.setUri(uri);
        removeTextureModel(id);
        putTexture(texture);
        return id;
    }

    /**
     * Evicts and replaces the previous texture in the fixed new-texture slot.
     */
    public int addNewTexture(String path, String uri) {
        Texture texture = new Texture(TEXTURE_NEW_ID, path);
        texture.setUri(uri);
        removeNewTexture();
        putTexture(texture);
        return TEXTURE_NEW_ID;
    }

    public Texture getTexture(int id) {
        return textures.get(id);
    }

    protected void putTexture(Texture texture) {
        textures.put(texture.getId(), texture);
    }

    protected Texture removeTexture(int id) {
        return textures.remove(id);
    }

    /**
     * Matches the file name with extension against custom-id entries in allTextures and returns
     * the first match in map order. An empty name returns null.
     */
    public Texture findByFileName(String name) {
        if (name.isEmpty()) return null;
        Collection<Texture> textures = allTextures.values();
        for (Texture texture : textures) {
            int texId = texture.getId();
            if (isCustomId(texId)) {
                String path = texture.getPath();
                if (path != null) {
                    String fileName = FileIOTools.extractFileNameWithExt(path);
                    if (name.equals(fileName)) {
                        return texture;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts only user-band entries in allTextures; the fixed slots and remote ids are not
     * included.
     */
    public boolean hasUserTexture() {
        boolean result = false;
        Collection<Texture> textures = allTextures.values();
        for (Texture texture : textures) {
            int textureId = texture.getId();
            if (isUserRange(textureId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Scans textures, so pack and slot textures count as well as source and user ones.
     */
    public boolean hasFavorites() {
        boolean result = false;
        Collection<Texture> textures = this.textures.values();
        for (Texture texture : textures) {
            if (texture.isFavorite()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returned in map order, unsorted.
     */
    public Vector<Miniature> getFavorites() {
        Vector<Miniature> favorites = new Vector<>();
        Collection<Texture> textures = this.textures.values();
        for (Texture texture : textures) {
            if (texture.isFavorite()) {
                favorites.add(texture);
            }
        }
        return favorites;
    }

    /**
     * Picks uniformly among the source's default ids using a fresh Random each call.
     */
    int randomSourceId() {
        ensureSource();
        Random random = new Random();
        int[] ids = textureSource.getDefaultIds();
        return ids[random.nextInt(ids.length)];
    }

    /**
     * Applies the removal of this single key immediately.
     */
    private void removePref(int id) {
        SharedPreferences.Editor editor = prefsEditor();
        editor.remove(String.valueOf(id)).apply();
    }

    /**
     * Evicts the model of the texture currently held under the id, or a fresh
     * MiniatureModelUpsilon for the id when none is held.
     */
    private void saveModel(int textureId) {
        Texture texture = getTexture(textureId);
        MiniatureModel model = texture != null ? texture.getModel() : new MiniatureModelUpsilon(textureId);
        ActionTracker2.obtain().evict(model);
    }

    /**
     * Does nothing for null, so callers can pass the result of removeTexture directly.
     */
    private void saveModelFor(Texture texture) {
        if (texture != null) {
            MiniatureModel model = texture.getModel();
            ActionTracker2.obtain().evict(model);
        }
    }

    /**
     * Each call returns a new editor, so changes take effect only when the caller applies that
     * same editor.
     */
    private SharedPreferences.Editor prefsEditor() {
        Context context = AppCore.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(TEXTURES_PREF, Context.MODE_PRIVATE);
        return preferences.edit();
    }
}
