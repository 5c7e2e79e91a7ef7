/*
 * Stand-in for the host runtime's MultiMap: a map that keeps every value put under a key, in order.
 */
package org.mule.runtime.api.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiMap<K, V> {

  private final Map<K, List<V>> values = new LinkedHashMap<>();

  public MultiMap() {}

  /**
   * @param listValuesMap each key with the list of its values
   */
  public MultiMap(Map<K, List<V>> listValuesMap) {
    listValuesMap.forEach((key, list) -> values.put(key, new ArrayList<>(list)));
  }

  public MultiMap<K, V> put(K key, V value) {
    values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    return this;
  }

  public Map<K, List<V>> toListValuesMap() {
    Map<K, List<V>> copy = new LinkedHashMap<>();
    values.forEach((key, list) -> copy.put(key, new ArrayList<>(list)));
    return copy;
  }

  public static <K, V> MultiMap<K, V> unmodifiableMultiMap(MultiMap<K, V> map) {
    return new UnmodifiableMultiMap<>(map);
  }

  private static final class UnmodifiableMultiMap<K, V> extends MultiMap<K, V> {

    private UnmodifiableMultiMap(MultiMap<K, V> map) {
      super(map.toListValuesMap());
    }

    @Override
    public MultiMap<K, V> put(K key, V value) {
      throw new UnsupportedOperationException("This MultiMap is unmodifiable");
    }
  }
}
