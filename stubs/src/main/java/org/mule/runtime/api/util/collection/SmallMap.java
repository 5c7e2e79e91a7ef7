/*
 * Stand-in for the host runtime's SmallMap: a map meant for few entries; here an insertion-ordered hash map.
 */
package org.mule.runtime.api.util.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class SmallMap<K, V> extends LinkedHashMap<K, V> {

  public static <K, V> Map<K, V> copy(Map<K, V> map) {
    SmallMap<K, V> copy = new SmallMap<>();
    copy.putAll(map);
    return copy;
  }
}
