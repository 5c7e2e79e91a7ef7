/*
 * Serializes a SerializableLazyValue as its computed content, tagged with its class, and rebuilds
 * a lazy value that wraps the content directly.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;

import org.mule.runtime.api.util.SerializableLazyValue;

public class SerializableLazyValueSerializer extends Serializer<SerializableLazyValue> {

  @Override
  public void write(Kryo kryo, Output output, SerializableLazyValue lazyValue) {
    // Calling get() forces the value to be computed before writing, so the stream always holds the
    // result and never the supplier.
    kryo.writeClassAndObject(output, lazyValue.get());
  }

  @Override
  public SerializableLazyValue read(Kryo kryo, Input input, Class<SerializableLazyValue> aClass) {
    // If the value that is read does not implement Serializable, the cast throws a
    // ClassCastException.
    return new SerializableLazyValue((Serializable) kryo.readClassAndObject(input));
  }
}
