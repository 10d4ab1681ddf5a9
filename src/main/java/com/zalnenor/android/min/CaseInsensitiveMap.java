package com.zalnenor.android.min;

import java.util.HashMap;
import java.util.List;

/**
 * Multi-value map whose string keys are stored lower-cased, so puts and lookups ignore case.
 */
public final class CaseInsensitiveMap<K, V> extends HashMap<K, List<V>> {

  @SuppressWarnings("unchecked")
  @Override
  public List<V> put(K key, List<V> value) {
    return super.put((K) HttpHeaders.normalizeKey(key), value);
  }

  @Override
  public List<V> get(Object key) {
    return super.get(HttpHeaders.normalizeKey(key));
  }

  @Override
  public boolean containsKey(Object key) {
    return super.containsKey(HttpHeaders.normalizeKey(key));
  }
}
