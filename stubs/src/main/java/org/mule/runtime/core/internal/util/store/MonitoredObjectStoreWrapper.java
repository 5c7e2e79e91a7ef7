/*
 * Stand-in for the host runtime's MonitoredObjectStoreWrapper, of which only the stored entry is used.
 */
package org.mule.runtime.core.internal.util.store;

public class MonitoredObjectStoreWrapper {

  /**
   * An item with its key and the time it was stored.
   */
  public static class StoredObject<T> {

    private final T item;
    private final Long timestamp;
    private final String key;

    public StoredObject(T item, Long timestamp, String key) {
      this.item = item;
      this.timestamp = timestamp;
      this.key = key;
    }

    public T getItem() {
      return item;
    }

    public Long getTimestamp() {
      return timestamp;
    }

    public String getKey() {
      return key;
    }
  }
}
