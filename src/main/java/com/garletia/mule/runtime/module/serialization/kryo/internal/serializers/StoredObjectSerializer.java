/*
 * Serializes a MonitoredObjectStoreWrapper.StoredObject as item, timestamp and key, each written
 * with its class. read restores them in that order into a new StoredObject.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.mule.runtime.core.internal.util.store.MonitoredObjectStoreWrapper;

public class StoredObjectSerializer<T> extends Serializer<MonitoredObjectStoreWrapper.StoredObject<T>> {

  @Override
  public void write(Kryo kryo, Output output, MonitoredObjectStoreWrapper.StoredObject storedObject) {
    kryo.writeClassAndObject(output, storedObject.getItem());
    kryo.writeClassAndObject(output, storedObject.getTimestamp());
    kryo.writeClassAndObject(output, storedObject.getKey());
  }

  @Override
  public MonitoredObjectStoreWrapper.StoredObject<T> read(Kryo kryo, Input input, Class<MonitoredObjectStoreWrapper.StoredObject<T>> aClass) {
    // The cast to T is unchecked, so a mismatched item type only surfaces where the item is used.
    T item = (T)kryo.readClassAndObject(input);
    // The timestamp and key slots must hold a Long and a String; any other class read here fails
    // the cast with ClassCastException.
    Long timeStamp = (Long) kryo.readClassAndObject(input);
    String key = (String) kryo.readClassAndObject(input);

    return new MonitoredObjectStoreWrapper.StoredObject<T>(item, timeStamp, key);
  }
}
