/*
 * Writes a LinkedHashMap as a list of detached key/value entries in iteration order, and reads
 * that list back into a new LinkedHashMap by inserting the entries in the same order. This keeps
 * the original insertion order across serialization.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class LinkedHashMapSerializer extends Serializer<LinkedHashMap> {

  @Override
  public void write(Kryo kryo, Output output, LinkedHashMap map) {
    final Set<Map.Entry<?, ?>> entrySet = map.entrySet();
    // Each entry is copied into a SimpleEntry, so the list holds plain key/value pairs and not the
    // map's own entry objects.
    final List<Map.Entry<?, ?>> entryList = entrySet.stream().map(this::adaptEntry).collect(Collectors.toList());
    kryo.writeObject(output, entryList);
  }

  private Map.Entry<?, ?> adaptEntry(Map.Entry<?, ?> original) {
    return new AbstractMap.SimpleEntry<>(original.getKey(), original.getValue());
  }

  @Override
  public LinkedHashMap read(Kryo kryo, Input input, Class<LinkedHashMap> aClass) {
    final LinkedHashMap map = new LinkedHashMap<>();
    // The list is read as an ArrayList without a class tag, which mirrors the tagless writeObject
    // call in write().
    final Collection<Map.Entry> entries = kryo.readObject(input, ArrayList.class);

    for (Map.Entry entry : entries) {
      // Entries are put in list order, so the rebuilt map iterates in the same order as the
      // original. An empty list gives an empty map.
      map.put(entry.getKey(), entry.getValue());
    }

    return map;
  }
}
