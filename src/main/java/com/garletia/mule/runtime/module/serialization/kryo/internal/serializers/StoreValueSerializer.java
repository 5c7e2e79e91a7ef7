/*
 * Serializes a PersistentObjectStorePartition.StoreValue as its key followed by its value, each
 * written with its class so that any type can be read back. read takes them in that same order and
 * builds a new StoreValue from them.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;

import org.mule.runtime.core.internal.util.store.PersistentObjectStorePartition;

public class StoreValueSerializer<V> extends Serializer<PersistentObjectStorePartition.StoreValue<V>> {

  @Override
  public void write(Kryo kryo, Output output, PersistentObjectStorePartition.StoreValue<V> storeValue) {
    kryo.writeClassAndObject(output, storeValue.getKey());
    kryo.writeClassAndObject(output, storeValue.getValue());
  }

  @Override
  public PersistentObjectStorePartition.StoreValue<V> read(Kryo kryo, Input input,
                                                           Class<PersistentObjectStorePartition.StoreValue<V>> type) {
    // A key that is not Serializable fails this cast with ClassCastException.
    Serializable key = (Serializable) kryo.readClassAndObject(input);
    // The cast to V is unchecked, so a value of the wrong type is only caught where it is later
    // used.
    V value = (V) kryo.readClassAndObject(input);
    return new PersistentObjectStorePartition.StoreValue<>(key, value);
  }
}
