/*
 * Computes a value from the initializer on the first get() and caches it for later calls.
 */
package com.zalnenor.android.min;

public final class Lazy2<T> {
  public T value;
  /**
   * Kept apart from value, so a null result is cached too.
   */
  public boolean initialized = false;
  public final Provider2<T> initializer;

  public Lazy2(Provider2<T> initializer) {
    if (initializer == null) {
      throw new IllegalArgumentException("initializer cannot be null!");
    }
    this.initializer = initializer;
  }

  public synchronized T get() {
    if (!initialized) {
      value = initializer.get();
      initialized = true;
    }
    return value;
  }

}
