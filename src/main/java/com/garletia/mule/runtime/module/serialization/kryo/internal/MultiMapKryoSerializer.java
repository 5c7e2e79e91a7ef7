/*
 * Serializes a MultiMap by converting it to a map from each key to the list of all its values, and
 * rebuilds the MultiMap from the HashMap that is read back.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashMap;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.collection.SmallMap;

/**
 * Kryo {@link Serializer} for {@link MultiMap} instances.
 */
class MultiMapKryoSerializer extends Serializer<MultiMap> {

  @Override
  public void write(final Kryo kryo, final Output output, final MultiMap object) {
    // Converting to a list-values map keeps every value of a repeated key, not only the first one.
    kryo.writeObject(output, SmallMap.copy(object.toListValuesMap()));
  }

  @Override
  public MultiMap read(final Kryo kryo, final Input input, final Class<MultiMap> type) {
    return new MultiMap(kryo.readObject(input, HashMap.class));
  }
}
