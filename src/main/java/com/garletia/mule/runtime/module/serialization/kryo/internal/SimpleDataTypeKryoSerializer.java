/*
 * Writes a data type as its Java type, through Kryo's class serializer so that the class resolver
 * sees it and a wrapper type stays apart from its primitive, followed by its media type's text.
 * Reading takes both back in that order and hands them to createDataType, which subclasses
 * override to read what they append.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.mule.runtime.api.metadata.DataType;

/**
 * Kryo {@link Serializer} for {@link DataType} instances.
 */
public class SimpleDataTypeKryoSerializer<T extends DataType> extends Serializer<T> {

  @Override
  public void write(Kryo kryo, Output output, T object) {
    kryo.writeObject(output, object.getType());
    output.writeString(object.getMediaType().toRfcString());
  }

  @Override
  public T read(Kryo kryo, Input input, Class<T> type) {
    Class<?> dataTypeType = kryo.readObject(input, Class.class);
    String mimeType = input.readString();
    return createDataType(kryo, input, dataTypeType, mimeType);
  }

  @SuppressWarnings("unchecked")
  protected T createDataType(Kryo kryo, Input input, Class<?> type, String mimeType) {
    return (T) DataType.builder().type(type).mediaType(mimeType).build();
  }

  /**
   * Reads a data type written with its class, as {@link Kryo#writeClassAndObject} writes it.
   */
  protected DataType readDataType(Kryo kryo, Input input) {
    return (DataType) kryo.readClassAndObject(input);
  }
}
