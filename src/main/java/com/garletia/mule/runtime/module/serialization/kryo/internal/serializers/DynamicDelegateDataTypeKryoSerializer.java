/*
 * Serializes a DynamicDelegateDataType by storing only its wrapped delegate DataType, and rebuilds
 * the wrapper from that delegate on read. The nested subclasses reuse the same stream layout and
 * override only build to recreate the collection and map variants, so write and read must keep the
 * same field order.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.mule.runtime.api.metadata.DataType;

public class DynamicDelegateDataTypeKryoSerializer<T extends DataType.DynamicDelegateDataType> extends Serializer<T> {

  @Override
  public void write(Kryo kryo, Output output, T object) {
    // writeClassAndObject also records the delegate's concrete class, so read can restore any
    // DataType implementation.
    kryo.writeClassAndObject(output, object.getDelegate());
    // An empty slot is written after the delegate; read() consumes it.
    kryo.writeClassAndObject(output, null);
  }

  @Override
  public T read(Kryo kryo, Input input, Class<T> type) {
    DataType delegate = (DataType) kryo.readClassAndObject(input);
    // Consumes the slot written after the delegate, see write().
    kryo.readClassAndObject(input);
    return build(delegate);
  }

  /**
   * Default wraps in the base type; the cast is unchecked, so each subtype serializer overrides
   * this.
   */
  protected T build(DataType dataType) {
    return (T) new DataType.DynamicDelegateDataType(dataType);
  }

  public static class DynamicCollectionDelegateDataTypeKryoSerializer
      extends DynamicDelegateDataTypeKryoSerializer<DataType.DynamicCollectionDelegateDataType> {

    @Override
    protected DataType.DynamicCollectionDelegateDataType build(DataType dataType) {
      return new DataType.DynamicCollectionDelegateDataType(dataType);
    }
  }

  public static class DynamicMapDelegateDataTypeKryoSerializer
      extends DynamicDelegateDataTypeKryoSerializer<DataType.DynamicMapDelegateDataType> {

    @Override
    protected DataType.DynamicMapDelegateDataType build(DataType dataType) {
      return new DataType.DynamicMapDelegateDataType(dataType);
    }
  }

}
