package com.zalnenor.android.min;

/**
 * Supplies a value on demand; {@link Lazy2} calls it once and keeps the result.
 */
public interface Provider2<T> {
  T get();
}
