/*
 * DiffUtil callback comparing two lists by position. Items count as the same when the new item
 * equals the old one. Contents are never reported as the same, so every matched pair is dispatched
 * as a change. Payload computation is left to DiffUtil's default.
 */
package com.ixlevia.telmelix.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class CookieDiffCallback<T> extends DiffUtil.Callback {
    /**
     * Both lists are held by reference and read while DiffUtil runs its calculation.
     */
    protected List<T> oldList;
    protected List<T> newList;

    public CookieDiffCallback(@NonNull List<T> oldList,
                              @NonNull List<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Returning false for every pair means matched items are always reported as changed and
        // rebound.
        return false;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is decided by equals on the new item, so a null element in the new list throws
        // NullPointerException.
        return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
