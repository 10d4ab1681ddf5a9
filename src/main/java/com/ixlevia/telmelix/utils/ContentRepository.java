/*
 * Holds the app-wide list of Tag packs in one eagerly created instance and publishes each new list
 * through LiveData. setPacks stores a private copy for lookups and emits the caller's list to
 * observers.
 */
package com.ixlevia.telmelix.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ixlevia.telmelix.data.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContentRepository {
    private static final ContentRepository INSTANCE = new ContentRepository();

    public static String ALL_FILTER = "all";

    private List<Tag> packs;
    private final MutableLiveData<List<Tag>> packsLiveData = new MutableLiveData<>();

    private ContentRepository() {
    }

    public static ContentRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<List<Tag>> getPacksLiveData() {
        return packsLiveData;
    }

    public Tag getPackById(String id) {
        if (packs != null) {
            for (Tag tag : packs) {
                if (tag.getId().equals(id)) {
                    return tag;
                }
            }
        }
        return null;
    }

    public Tag getPackAt(int position) {
        if (packs != null && position < packs.size()) {
            return packs.get(position);
        }
        return null;
    }

    public List<Tag> getPacks() {
        if (packs == null) {
            return Collections.emptyList();
        }

        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(packs);
    }

    public void observePacks(LifecycleOwner lifecycleOwner, Observer<List<Tag>> observer) {
        packsLiveData.observe(lifecycleOwner, observer);
    }

    public void setPacks(List<Tag> data) {
        // Lookups use this copy while observers get the caller's list, so later edits to that list
        // reach observers but not getPackById or getPackAt.
        packs = new ArrayList<>(data);

        if (ColorUtils.isMainThread()) {
            packsLiveData.setValue(data);
        } else {
            // postValue delivers on the main thread later; if several posts happen before
            // delivery, observers see only the last one.
            packsLiveData.postValue(data);
        }
    }
}
