/*
 * Stand-in for the host runtime's PersistentObjectStorePartition, of which only the stored entry is used.
 */
package org.mule.runtime.core.internal.util.store;

import java.io.Serializable;

public class PersistentObjectStorePartition {

  /**
   * A key and its value, as a persistent partition stores them.
   */
  public static class StoreValue<T> {

    private final Serializable key;
    private final T value;

    public StoreValue(Serializable key, T value) {
      this.key = key;
      this.value = value;
    }

    public Serializable getKey() {
      return key;
    }

    public T getValue() {
      return value;
    }
  }
}
