/*
 * Holds a list of brush entries and returns a uniformly random one; pick throws on an empty list,
 * since nextInt rejects zero.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import java.util.List;
import java.util.Random;

public class ItemPool {
	private final Random random;
	private final List<Object> items;
	
	public ItemPool(List<Object> items) {
		random = new Random();
		this.items = items;
	}
	
	public Object pick() {
		return items.get(random.nextInt(items.size()));
	}
	
	public List<Object> getItems() {
		return items;
	}
	
}
