/*
 * Kryo serializer for AtomicReference that stores only the referenced value, with its class, and
 * wraps the value read back in a new AtomicReference. copy builds a new reference around a Kryo
 * copy of the value, so the copy and original do not share the reference.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicReferenceSerializer extends Serializer<AtomicReference<?>> {

  @Override
  public void write(Kryo kryo, Output output, AtomicReference object) {
    // Writing the class with the value lets read restore the value's concrete type; a null value
    // is written as null.
    kryo.writeClassAndObject(output, object.get());
  }

  @Override
  public AtomicReference<?> read(Kryo kryo, Input input, Class<AtomicReference<?>> type) {
    Object value = kryo.readClassAndObject(input);
    return new AtomicReference<>(value);
  }

  @Override
  public AtomicReference<?> copy(Kryo kryo, AtomicReference original) {
    return new AtomicReference<>(kryo.copy(original.get()));
  }
}
