/*
 * Builds the lists and labels that sticker and other pack collection screens show, and opens the
 * sticker editor when a pack is picked. A shared instance holds one pack-id source per collection
 * id, which the category branch of the id lookup asks for ids. A sorting id chooses how pack ids
 * are gathered from the pack manager, those ids are turned into packs and mapped to list items,
 * and label maps give the sections in insertion order. Clicking an item in the shown sticker
 * fragment either starts the editor or, when the launching intent carries command 41 or 42, only
 * records the category on a TagPackagesActivity, and then closes the activity.
 */
package com.ixlevia.telmelix.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.CollectionType;
import com.ixlevia.telmelix.visual.activities.EditorStickersActivity;
import com.ixlevia.telmelix.visual.activities.TagPackagesActivity;
import com.ixlevia.telmelix.visual.fragments.StickersFragment;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.IAdapter;
import com.ixlevia.telmelix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

public class StickerPackHelper {

    /**
     * Shared instance, set by every constructor call and created lazily by getInstance.
     */
    private static StickerPackHelper instance;

    /**
     * Pack-id sources keyed by collection id, filled by registerCallback and read by
     * getPackItemIds for category sorting ids.
     */
    private final HashMap<Integer, PackBrushSource> packCallbacks = new HashMap<>();

    /**
     * Each construction replaces the shared instance, so callbacks registered on an earlier
     * instance are no longer found through the static methods.
     */
    public StickerPackHelper() {
        instance = this;
    }

    /**
     * The first callback for a collection id wins; later ones are ignored.
     */
    public static void registerCallback(final CollectionType collectionType, final PackBrushSource callback) {
        if (getInstance().packCallbacks.containsKey(collectionType.getId())) {
            return;
        }
        getInstance().packCallbacks.put(collectionType.getId(), callback);
    }

    /**
     * Returns null when no source was registered for this collection's id.
     */
    public static PackBrushSource getCallback(final CollectionType collectionType) {
        return getInstance().packCallbacks.get(collectionType.getId());
    }

    public static StickerPackHelper getInstance() {
        if (instance == null) {
            instance = new StickerPackHelper();
        }
        return instance;
    }

    /**
     * Reverses the argument order so larger ids sort first: 3 and 7 give 7 then 3.
     */
    private static int compareDescending(Integer o1, Integer o2) {
        return Integer.compare(o2, o1);
    }

    /**
     * Gives the same descending order as compareDescending; used for the all-packs list.
     */
    private static int compareDescendingByOrder(Integer first, Integer second) {
        return Integer.compare(second, first);
    }

    private static int compareDescendingByPopularity(Integer first, Integer second) {
        return Integer.compare(second, first);
    }

    /**
     * Chooses pack ids by sorting id. -200 takes every pack of the collection in descending id
     * order, 1700 the favorite ids, 700 the new ids capped at 40, and 800 the popular ids in
     * descending order. Any other value takes the category ids from the registered source, ordered
     * by ListUtils against the collection's new ids.
     */
    private static List<Integer> getPackItemIds(final int sortingItemId, final CollectionType collectionType) {
        List<Integer> items;

        if (sortingItemId == -200) {
            items = new ArrayList<>();

            // A collection the pack manager gives no packs for (null, as BasePackManager's) lists none.
            final Collection<PackItem> stickerPacks = AppCore.getPackManager().getPackCollection(collectionType.getId());
            for (PackItem packItem : stickerPacks == null ? new ArrayList<PackItem>() : stickerPacks) {
                items.add(packItem.getPackId());
            }
            Collections.sort(items, (Integer o1, Integer o2) ->  compareDescendingByOrder(o1, o2));

        } else if (sortingItemId == 1700) {
            items = AppCore.getPackManager().getFavoriteIds(collectionType.getId());
        } else if (sortingItemId == 700) {
            int[] newItemsIds = AppCore.getPackManager().getNewIds(collectionType.getId());
            // The && binds before ||, so the default collection's new ids are used when the lookup
            // gives null, or when it gives an empty array for collection id 19. An empty array for
            // any other collection leaves the list empty.
            if (newItemsIds == null || newItemsIds.length == 0 && collectionType.getId() == 19) {
                // fall back to the new items of the default collection
                newItemsIds = AppCore.getPackManager().getNewIds(CollectionType.DEFAULT.getId());
            }
            items = new ArrayList<>();
            for (int id : newItemsIds) {
                items.add(id);

                // ограничить размер новых стикеров до 40
                if (items.size() >= 40) {
                    break;
                }
            }
        } else if (sortingItemId == 800) {
            items = AppCore.getPackManager().getPopularIds(collectionType.getId());
            // Sorts the returned list in place, largest id first.
            Collections.sort(items, (Integer first, Integer second) ->  compareDescendingByPopularity(first, second));
        } else {
            items = ListUtils.sortPackIds(
                    getCallback(collectionType).getPackIdsForCategory(sortingItemId, collectionType.getId()),
                    AppCore.getPackManager().getNewIds(collectionType.getId()),
                    true
            );
        }
        return items;
    }

    private boolean hasCommand42(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command") && intent.getExtras().getInt("command") == 42;
    }

    private boolean hasCommand41(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command") && intent.getExtras().getInt("command") == 41;
    }

    /**
     * Sticker collections get the special labels followed by every store pack name. Other
     * collections get four fixed sections keyed 100, 500, 300 and 1200, shown in that order.
     */
    public Map<Integer, String> getSortLabels(CollectionType collectionType, Resources resources, Bundle savedInstanceState) {
        if (CollectionType.isStickers(collectionType.getId())) {
            return getAllLabels(resources);
        }

        Map<Integer, String> labels = new LinkedHashMap<>();

        labels.put(100, resources.getString(R.string.all_category));
        labels.put(500, resources.getString(R.string.favorites_category));
        labels.put(300, resources.getString(R.string.new_category));
        labels.put(1200, resources.getString(R.string.recommended_category));

        return labels;
    }

    /**
     * Maps each section code to its label key: 4 to 100, 8 to 500, 5 to 300, 7 to 1200; other
     * codes are skipped. Order follows the array, so {5, 4, 9} gives 300 then 100, and a repeated
     * code keeps its first position. A null array falls back to getSortLabels, while an empty
     * array gives an empty map.
     */
    public Map<Integer, String> getLabelsForIds(final CollectionType collectionType, final Resources resources, final Bundle savedInstanceState, final int[] sections) {
        if (sections == null) {
            return getSortLabels(collectionType, resources, savedInstanceState);
        }

        final Map<Integer, String> labels = new LinkedHashMap<>();
        for (int id : sections) {
            switch (id) {
                case 4:
                    labels.put(100, resources.getString(R.string.all_category));
                    break;
                case 8:
                    labels.put(500, resources.getString(R.string.favorites_category));
                    break;
                case 5:
                    labels.put(300, resources.getString(R.string.new_category));
                    break;
                case 7:
                    labels.put(1200, resources.getString(R.string.recommended_category));
                    break;
            }
        }
        return labels;
    }

    protected Map<Integer, String> getSpecialLabels(Resources resources) {
        Map<Integer, String> labels = new LinkedHashMap<>();
        labels.put(1600, resources.getString(R.string.custom_category));
        // Wraps the new-items label in a star character on both sides.
        labels.put(700, "\u2605 " + resources.getString(R.string.items_new) + " \u2605");
        return labels;
    }

    protected Map<Integer, String> getAllLabels(Resources resources) {
        Map<Integer, String> labels = new LinkedHashMap<>();
        labels.putAll(getSpecialLabels(resources));
        // Pack names come after the special labels. A pack name keyed 1600 or 700 would replace
        // that label's text but keep its earlier position, because LinkedHashMap keeps insertion
        // order on re-put.
        labels.putAll(StickersStore.getInstance().getPackNames(AppCore.getAppContext()));
        return labels;
    }


    /**
     * Uses the same sorting-id scheme as getPackItemIds, but favorites, new and popular read the
     * fixed pack-manager collection ids -1, 14 and 13 instead of collectionId. Other sorting ids
     * take the collection's pack ids, ordered by ListUtils with its new ids and the flag false.
     */
    public List<ListItem> getStickerItems(final int sortingItemId, final int collectionId) {
        List<Integer> packItemIds;

        if (sortingItemId == 1700) {
            packItemIds = AppCore.getPackManager().getFavoriteIds(-1);
        } else if (sortingItemId == 700) {
            int[] newIds = AppCore.getPackManager().getNewIds(14);
            packItemIds = new ArrayList<>();
            for (int id : newIds) {
                packItemIds.add(id);

                // ограничить размер новых стикеров до 40
                if (packItemIds.size() >= 40) {
                    break;
                }
            }
        } else if (sortingItemId == 800) {
            packItemIds = AppCore.getPackManager().getPopularIds(13);
            Collections.sort(packItemIds, (first, second) ->  compareDescending(first, second));
        } else {
            int[] newIds = AppCore.getPackManager().getNewIds(collectionId);
            int[] ids = AppCore.getPackManager().getPackIds(collectionId);

            List<Integer> stickerIds = new ArrayList<>();
            for (int id : ids) {
                stickerIds.add(id);
            }

            packItemIds = ListUtils.sortPackIds(stickerIds, newIds, false);
        }

        // A null or empty id list returns an empty list without querying packs.
        if (packItemIds == null || packItemIds.isEmpty()) {
            return new Vector<>();
        }

        return AppCore.getPackManager().getPacksFromIds(packItemIds).stream().map(new PackItemMapper()).collect(Collectors.toList());
    }

    public List<ListItem> getItemsWithExtras(int sortingItemId, CollectionType collectionType) {
        List<Integer> packItemIds = getPackItemIds(sortingItemId, collectionType);
        if (packItemIds == null || packItemIds.isEmpty()) {
            return new ArrayList<>();
        }

        // Copied into an ArrayList so the header items below can be inserted at the front.
        List<ListItem> stickers = new ArrayList<>(AppCore.getPackManager().getPacksFromIds(packItemIds).stream().map(new PackItemMapper()).collect(Collectors.toList()));
        // For new items in a sticker collection, header items go before the packs in a fixed
        // order, and index counts those already inserted. With store stickers and favorites but no
        // custom ones, the list starts -99, -100, then the packs.
        if (sortingItemId == 700 && CollectionType.isStickers(collectionType.getId())) {
            int index = 0;
            if (StickersStore.getInstance().getCount() > 0) {
                stickers.add(0, new ListItem.DefaultItem(-99, R.string.custom_stickers, R.drawable.custom_stickers_icon));
                index++;
            }

            if (!FavoriteStickers.getInstance().isEmpty()) {
                stickers.add(index, new ListItem.DefaultItem(-100, R.string.favorite_stickers, R.drawable.ic_favorite_stickers_large));
                index++;
            }
            if (StickersStore.getInstance().hasCustomStickers()) {
                stickers.add(index, new ListItem.DefaultItem(-101, R.string.user_sticker, R.drawable.custom_picture_463));
            }
        }

        return stickers;
    }

    /**
     * Only sticker collections open the fragment; other types do nothing. commitAllowingStateLoss
     * lets the transaction run even after the activity state was saved, but the transaction can
     * then be lost on restore.
     */
    public void showStickersFragment(AppCompatActivity activity, CollectionType collectionType, int collectionId) {
        if (CollectionType.isStickers(collectionType.getId())) {
            StickersFragment stickersFragment = StickersFragment.newInstance(collectionId, false);
            stickersFragment.setItemClickListener((view, adapter, item, position) -> onStickerPackSelected(activity, collectionId, view, adapter, item, position));

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, stickersFragment, "StickersFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Click handler: the item identifier is cast to int as the category id. The activity finishes
     * on every click, and false is returned to the listener.
     */
    private Boolean onStickerPackSelected(AppCompatActivity activity, int collectionId, View view, IAdapter adapter, IItem item, Integer position) {
        int categoryId = (int) item.getIdentifier();
        // Command 41 or 42 in the launching intent skips the editor, so only the category is
        // handed back.
        if (!hasCommand42(activity.getIntent()) && !hasCommand41(activity.getIntent())) {
            openStickersEditor(activity, collectionId, categoryId);
        }

        if (activity instanceof TagPackagesActivity) {
            ((TagPackagesActivity) activity).setSelectedCategory(categoryId);
        }
        activity.finish();
        return Boolean.FALSE;
    }

    private void openStickersEditor(AppCompatActivity activity, int collectionId, int categoryId) {
        Intent intent = new Intent(activity, EditorStickersActivity.class);
        // FORWARD_RESULT hands this activity's result target on to the editor. This matters
        // because this activity finishes right after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("id", categoryId);
        intent.putExtra("packId", collectionId);
        // Merging an empty bundle leaves the id and packId extras in place.
        intent.putExtras(new Bundle());
        activity.startActivity(intent);
    }

    public interface ItemsListener {
        /**
         * Receives the ids of items that changed.
         */
        void onItemsChanged(Collection<Integer> ids);
    }

}
