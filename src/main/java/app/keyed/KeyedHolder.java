/*
 * Adds to BaseHolder a key that is set once at construction and is visible within its package.
 */
package app.keyed;

import holder.BaseHolder;

public abstract class KeyedHolder<K, T> extends BaseHolder<T> {
    final K key;

    protected KeyedHolder(K k) {
        this.key = k;
    }
}
