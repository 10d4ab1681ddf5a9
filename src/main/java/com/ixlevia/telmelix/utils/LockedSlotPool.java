/*
 * Hands out exclusive integer slot indices from a fixed number of slots, with the pool's items
 * stored alongside by index. A caller takes an index from acquire, which blocks while all slots
 * are busy, reads the matching item through get, and must give the index back through release. The
 * flags are guarded by the instance monitor, while the item list relies on Vector's own locking.
 */
package com.ixlevia.telmelix.utils;

import logging.Logger2;

import java.util.Vector;

public class LockedSlotPool<T> {
	private final Vector<T> items;
	/**
	 * Its length is the slot count fixed at construction. It is independent of how many items are
	 * later added, so get(slot) only works if at least that many items exist.
	 */
	private final boolean[] slotInUse;
	
	public LockedSlotPool(int size) {
        items = new Vector<>(size);
        slotInUse = new boolean[size];
	}
	
	public void add(T item) {
		items.addElement(item);
	}
	
	public void clear() {
		items.removeAllElements();
	}

    public T get(int index) {
        return items.elementAt(index);
    }
	
	/**
	 * Claims the lowest free slot. When none is free it waits on this object's monitor and rescans
	 * after each wake-up. An interrupt is swallowed and the loop simply waits again, so the method
	 * returns only with a claimed slot.
	 */
	public synchronized int acquire() {
        int freeIndex = -1;

        do {
            for (int i = 0; i < slotInUse.length; i++) {
                if (!slotInUse[i]) {
                    freeIndex = i;
                    slotInUse[i] = true;
                    break;
                }
            }
            if (freeIndex == -1) {
                try {
                    Logger2.d("::::LOCK");
                    wait();
                } catch (InterruptedException ignored) {}
            }
        } while (freeIndex == -1);
        
        return freeIndex;
	}
	
	/**
	 * Frees the slot and wakes a single waiter, which is enough because exactly one slot became
	 * available. An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized void release(int slot) {
		slotInUse[slot] = false;
		notify();
	}
	
	/**
	 * Counts stored items, not slots, so it can differ from the size passed to the constructor.
	 */
	public int size() {
		return items.size();
	}

}
