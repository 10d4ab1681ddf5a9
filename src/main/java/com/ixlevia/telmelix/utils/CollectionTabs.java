/*
 * Builds the tab labels and item lists for pack collections, specializing the parent
 * StickerPackHelper by collection type. getSortLabels picks a name map for the type; each map
 * starts from getBaseNames, which adds shared tabs under fixed ids, and then adds the category or
 * pack names of the matching store. getStickerItems serves ids 1800 to 1898 from the remote-config
 * tabs before deferring to the parent. It also filters tab 800 by the same content-type rule that
 * hasVisiblePacks uses to decide whether that tab is listed. getItemsWithExtras puts shortcut
 * entries at the head of tab 700, and smart effects get their own chooser fragment.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.ParcelablePair;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.ixlevia.telmelix.utils.config.GallaTec;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContent;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentBanners;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentLong;
import com.ixlevia.telmelix.utils.packs.BasePackManager;
import com.ixlevia.telmelix.utils.packs.CollectionType;
import com.ixlevia.telmelix.visual.components.SmartEffectItemChooserFragment;
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager;

import app.effects.EffectStore;
import app.effects.FrameIdTable;
import app.effects.PipEffectStore;
import app.effects.SmartEffectStore;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionTabs extends StickerPackHelper {
    /**
     * Private, so instances come only from launch.
     */
    private CollectionTabs() {}

    /**
     * Base tabs are put first. A LinkedHashMap keeps a key's first insertion position when it is
     * put again, so a store category that shares a base id replaces only the label, not its place
     * in the order.
     */
    private Map<Integer, String> getBrushNames(Resources res) {
        Map<Integer, String> result = new LinkedHashMap<>();
        result.putAll(getBaseNames(res, 10));
        result.putAll(BitmapBrushManager.getInstance().getCategoryNames(AppCore.getAppContext()));
        return result;
    }

    private Map<Integer, String> getBackgroundNames(Resources res) {
        Map<Integer, String> result = new LinkedHashMap<>();
        result.putAll(getBaseNames(res, 1));
        result.putAll(EffectStore.getInstance().getCategoryNames(AppCore.getAppContext()));
        return result;
    }

    private Map<Integer, String> getFrameNames(Resources res) {
        Map<Integer, String> result = new LinkedHashMap<>();
        result.putAll(getBaseNames(res, 3));
        result.putAll(FrameIdTable.getInstance().getCategoryNames(AppCore.getAppContext()));
        return result;
    }

    private Map<Integer, String> getEffectNames(Resources res) {
        Map<Integer, String> result = new LinkedHashMap<>();
        result.putAll(getBaseNames(res, 2));
        result.putAll(PipEffectStore.getInstance().getCategoryNames(AppCore.getAppContext()));
        return result;
    }

    private Map<Integer, String> getSmartEffectNames(Resources res) {
        Map<Integer, String> result = new LinkedHashMap<>();
        result.putAll(getBaseNames(res, 11));
        result.putAll(SmartEffectStore.getInstance().getCategoryNames(AppCore.getAppContext()));
        return result;
    }

    /**
     * True when the pack manager has pending ids for the type; getBaseNames lists tab 1700
     * (collection_recent_packs) only then.
     */
    private boolean hasPacksFor(int packType) {
        return !AppCore.getPackManager().getPendingIdsForType(packType).isEmpty();
    }

    /**
     * Type -1, used for the default labels, always counts as valid, so tab 800 is always listed
     * there; any other type needs a visible installed pack.
     */
    private boolean isValidCollection(int type) {
        if (type == -1) {
            return true;
        }
        return hasVisiblePacks(type);
    }

    /**
     * Drops installed ids whose pack type is 21, 18 or 17 and reports whether any remain;
     * getStickerItems drops the same three types from tab 800, so the visibility check and the tab
     * contents follow one rule.
     */
    private boolean hasVisiblePacks(int id) {
        BasePackManager packManager = AppCore.getPackManager();
        List<Integer> installedIds = packManager.getInstalledIds(id);
        Iterator<Integer> iterator = installedIds.iterator();
        while (iterator.hasNext()) {
            int id1 = iterator.next();
            int type = packManager.findTypeById(id1);
            if (type == 21 || type == 18 || type == 17) {
                // Removal works on the list returned by getInstalledIds itself, so that list must
                // support iterator removal.
                iterator.remove();
            }
        }
        return !installedIds.isEmpty();
    }

    /**
     * The new instance is not kept; launch only runs the private constructor.
     */
    public static void launch() {
        new CollectionTabs();
    }

    /**
     * Starts from the base tabs for type -1, which always include 800 and never -200. It then
     * applies the id-to-name pairs passed by the caller, and finally the fixed type tabs.
     */
    private Map<Integer, String> getDefaultNames(Resources res, Bundle args) {
        Map<Integer, String> names = new LinkedHashMap<>(getBaseNames(res, -1));
        if (args != null) {
            // Each pair must hold an Integer id and a String name, or the casts throw; a pair may
            // add a new tab or rename a base one.
            ArrayList<ParcelablePair> list = (ArrayList<ParcelablePair>)args.getSerializable("COLLECTION_ID_TO_NAME_PAIR_LIST");
            if (list != null) {
                for (ParcelablePair pair : list) {
                    names.put((Integer) pair.getFirst(), (String) pair.getSecond());
                }
            }
        }
        // The fixed tabs are written last, so they overwrite any argument pair with the same id,
        // while ids already present keep their earlier position.
        names.put(500, res.getString(R.string.fonts));
        names.put(100, res.getString(R.string.sticker));
        names.put(200, res.getString(R.string.frame));
        names.put(1300, res.getString(R.string.smart_effect));
        names.put(400, res.getString(R.string.effect));
        names.put(1000, res.getString(R.string.pip_effect));
        names.put(1500, res.getString(R.string.brush_packs));
        names.put(1200, res.getString(2132017373));
        names.put(300, res.getString(R.string.texture));

        return names;
    }

    /**
     * Result order: 1600, then 800 if the type has visible packs, -200 for any type but -1, 700,
     * and 1700 if packs are pending. For example, type -1 with nothing pending yields 1600, 800,
     * 700.
     */
    private Map<Integer, String> getBaseNames(Resources res, int type) {
        Map<Integer, String> names = new LinkedHashMap<>();
        names.put(1600, res.getString(R.string.custom_category));

        if (isValidCollection(type)) {
            names.put(800, res.getString(R.string.most_popular));
        }
        if (type != -1) {
            names.put(-200, res.getString(R.string.collection_all_packs));
        }
        names.put(700, "★ " + res.getString(R.string.items_new) + " ★");

        if (hasPacksFor(type)) {
            names.put(1700, res.getString(R.string.collection_recent_packs));
        }
        return names;
    }

    @Override
    public Map<Integer, String> getSortLabels(CollectionType sortId, Resources res, Bundle args) {
        // The predicates are tried in this order and the first match wins; an id matching none
        // falls back to the default labels built from args.
        if (CollectionType.isStickers(sortId.getId())) {
            return getAllLabels(res);
        } else if (CollectionType.isSmartEffects(sortId.getId())) {
            return getSmartEffectNames(res);
        } else if (CollectionType.isEffects(sortId.getId())) {
            return getBackgroundNames(res);
        } else if (CollectionType.isFrames(sortId.getId())) {
            return getFrameNames(res);
        } else if (CollectionType.isPipEffects(sortId.getId())) {
            return getEffectNames(res);
        } else if (CollectionType.isBrushes(sortId.getId())) {
            return getBrushNames(res);
        } else {
            return getDefaultNames(res, args);
        }
    }

    @Override
    protected Map<Integer, String> getAllLabels(Resources res) {
        Map<Integer, String> result = new LinkedHashMap<>();
        result.putAll(getBaseNames(res, 4));
        result.putAll(StickersStore.getInstance().getPackNames(AppCore.getAppContext()));
        return result;
    }

    @Override
    public List<ListItem> getStickerItems(int id, int sortBy) {
        // Ids 1800 to 1898 are looked up in the remote config first, tab1 before tab2,
        // and the first match returns; 1899 is excluded. With no match the id falls through to the
        // parent lookup.
        if (id >= 1800 && id < 1899) {
            // Both config tabs are merged with tab1 entries first, so a collection id present in
            // both tabs resolves to tab1.
            AppRemoteConfig config = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
            List<ConfigTabContent> tabContents = new ArrayList<>();
            if (config.getTab1() != null) {
                tabContents.addAll(config.getTab1().getContentList());
            }
            if (config.getTab2() != null) {
                tabContents.addAll(config.getTab2().getContentList());
            }
            for (ConfigTabContent tabContent : tabContents) {
                // A "long" entry holds banners, and each banner may name a collection id with its
                // own pack list.
                if ("long".equals(tabContent.getType())) {
                    List<GallaTec> banners = ((ConfigTabContentLong) tabContent).getBanners();
                    for (GallaTec gallaTec : banners) {
                        // A banner matches only if it declares collection packs and its collection
                        // id equals the requested id; its pack ids are loaded and wrapped by
                        // PackItemMapper.
                        if (gallaTec.containsCollectionPacks() && id == gallaTec.getCollectionId()) {
                            return (List) AppCore.getPackManager().getPacksFromIds(gallaTec.getPacks()).stream()
                                    .map(new PackItemMapper())
                                    .collect(Collectors.toList());
                        }
                    }
                } else if ("banners".equals(tabContent.getType())) {
                    ConfigTabContentBanners content = (ConfigTabContentBanners) tabContent;
                    String more = content.getMore();
                    // For a "banners" entry, the "more" string serves as the collection id. It is
                    // parsed only when non-empty and starting with a digit, so "1805" matches id
                    // 1805 while a text value is skipped.
                    if (!TextUtils.isEmpty(more) && Character.isDigit(more.charAt(0)) && id == Integer.parseInt(content.getMore())) {
                        // Each banner is mapped to its pack ids, the ids are loaded as packs, and
                        // the packs are wrapped as list items.
                        return (List) AppCore.getPackManager().getPacksFromIds((List) content.getBanners().stream()
                                .map(new BannerPacksMapper()).collect(Collectors.toList())).stream()
                                .map(new PackItemMapper()).collect(Collectors.toList());
                    }
                }
            }
        }
        List<ListItem> result = super.getStickerItems(id, sortBy);
        // On tab 800, pack items of content type 21, 18 or 17 are removed, matching
        // hasVisiblePacks; non-pack items stay.
        if (id == 800) {
            Iterator<ListItem> iterator = result.iterator();
            while (iterator.hasNext()) {
                ListItem listItem = iterator.next();
                if (listItem instanceof ListItem.PackItem) {
                    PackItem<?> item = ((ListItem.PackItem) listItem).getPack();
                    int type = item.getContentType();
                    if (type == 21 || type == 18 || type == 17) {
                        iterator.remove();
                    }
                }

            }
        }
        return result;
    }

    @Override
    public List<ListItem> getItemsWithExtras(int id, CollectionType sortId) {
        // Assumes the parent returns an ArrayList, since the shortcuts are inserted by index.
        ArrayList<ListItem> items = (ArrayList) super.getItemsWithExtras(id, sortId);

        // Extras go only on tab 700. Every branch inserts at the head, so later inserts land in
        // front of earlier ones.
        if (id == 700) {
            // The favourites test is part of this condition, so a smart-effect type without
            // favourites is tested against the remaining branches.
            if (CollectionType.isSmartEffects(sortId.getId()) && SmartEffectStore.getInstance().hasFavorites()) {
                items.add(0, new ListItem.DefaultItem(-100, R.string.favorites, R.drawable.ic_favorite));
            } else if (CollectionType.isEffects(sortId.getId())) {
                if (EffectStore.getInstance().hasFavorites()) {
                    items.add(0, new ListItem.DefaultItem(-100, R.string.favorites, R.drawable.ic_favorite));
                }
            } else if (CollectionType.isFrames(sortId.getId()) || CollectionType.isSimpleFrames(sortId.getId())) {
                if (FrameIdTable.getInstance().hasFavorites()) {
                    items.add(0, new ListItem.DefaultItem(-100, R.string.favorites, R.drawable.ic_favorite));
                }
                // Traced order for full frames with favourites: -99, 899, 59, -10001, -100, then
                // the parent items; for simple frames it is -99, -10001, -100.
                items.add(0, new ListItem.DefaultItem(-99, 2132017659, R.drawable.ic_frames));
                if (!CollectionType.isSimpleFrames(sortId.getId())) {
                    items.add(1, new ListItem.DefaultItem(899, R.string.pack_title_899, R.drawable.ic_create_frame));
                    items.add(2, new ListItem.DefaultItem(59, R.string.pack_title_59, R.drawable.ic_art_frames));

                    items.add(3, new ListItem.DefaultItem(-10001, R.string.pack_title_minus_10001, R.drawable.ic_bw_frames));
                } else {
                    items.add(1, new ListItem.DefaultItem(-10001, R.string.pack_title_minus_10001, R.drawable.ic_bw_frames));
                }
            } else if (CollectionType.isPipEffects(sortId.getId())) {
                // Traced order: -99, then -100 when favourites exist, then -10001, then the parent
                // items.
                items.add(0, new ListItem.DefaultItem(-10001, R.string.frame, R.drawable.ic_frames));
                if (PipEffectStore.getInstance().hasFavorites()) {
                    items.add(0, new ListItem.DefaultItem(-100, R.string.favorites, R.drawable.ic_favorite));
                }
                items.add(0, new ListItem.DefaultItem(-99, 2132017659, R.drawable.ic_pip_effects));
            }
        }

        return items;
    }

    @Override
    public void showStickersFragment(AppCompatActivity activity, CollectionType sortId, int collectionId) {
        if (CollectionType.isSmartEffects(sortId.getId())) {
            // Goes on the back stack so Back removes it; commitAllowingStateLoss lets the commit
            // run even after the activity has saved its state.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.bottom_panel, SmartEffectItemChooserFragment.newInstance(collectionId), "SmartEffectItemChooserFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            super.showStickersFragment(activity, sortId, collectionId);
        }
    }
}
