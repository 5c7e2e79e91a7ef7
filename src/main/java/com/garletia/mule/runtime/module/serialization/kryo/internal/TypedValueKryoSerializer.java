/*
 * Writes a TypedValue as three parts in order: its value, its data type and a long byte length. A
 * value backed by a cursor stream is first read fully into a byte array. Reading accepts data both
 * with and without the trailing length: it reads a long, and if that long does not match the
 * length the rebuilt TypedValue reports, it rewinds and leaves those eight bytes for the next
 * read.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypedValueKryoSerializer extends Serializer<TypedValue> {

  private static final Logger LOGGER = LoggerFactory.getLogger(TypedValueKryoSerializer.class);
  /**
   * This marker means "length unknown". It is used both when writing and in the legacy byte-array
   * check.
   */
  private static final int UNDEFINED_LENGTH = -1;

  @Override
  public void write(Kryo kryo, Output output, TypedValue object) {
    Object value = object.getValue();
    DataType dataType = object.getDataType();
    // If the TypedValue has no known byte length, -1 is written.
    long length = object.getByteLength().orElse(UNDEFINED_LENGTH);

    // The stream's contents are copied into memory, so the bytes themselves are written and not
    // the provider. For example, a 10-byte stream is written as byte[10] with length 10.
    if (value instanceof CursorStreamProvider) {
      InputStream in = null;
      try {
        in = ((CursorStreamProvider) value).openCursor();
        value = IOUtils.toByteArray(in);
        length = ((byte[]) value).length;
      } catch (IOException e) {
        // The IOException is wrapped because Serializer.write cannot throw checked exceptions.
        throw new RuntimeException(e);
      } finally {
        IOUtils.closeQuietly(in);
      }

      // The data type is rebuilt so that its Java type is byte[] and not the provider class, which
      // keeps it consistent with the value that is written.
      dataType = DataType.builder(dataType).type(value.getClass()).build();
    }

    // The write order of value, data type and then length must match the read order in read().
    kryo.writeClassAndObject(output, value);
    kryo.writeClassAndObject(output, dataType);
    output.writeLong(length);
  }

  @Override
  public TypedValue read(Kryo kryo, Input input, Class<TypedValue> type) {
    Object value = kryo.readClassAndObject(input);
    DataType dataType = (DataType) kryo.readClassAndObject(input);
    TypedValue wrappedValue = new TypedValue(value, dataType);

    // The position is saved so that the long can be "unread" if it does not belong to this value.
    int initialPosition = input.position();
    try {
      long maybeLength = input.readLong();
      long expectedLength = wrappedValue.getByteLength().orElse(UNDEFINED_LENGTH);
      // A matching long is consumed. A non-matching long is treated as data that does not belong
      // to this value and the position is restored, unless it is a byte array written with length
      // -1.
      if (maybeLength != expectedLength) {
        if (!isLegacyByteArrayFromStream(value, maybeLength)) {
          input.setPosition(initialPosition);
        }
      }
    } catch (KryoException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Failed to read value length. Will assume we are in legacy mode and reset the cursor");
      }
      // A KryoException here, for example when the input has too few bytes left for a long, also
      // means no length was written, so the cursor is restored.
      input.setPosition(initialPosition);
    }


    // The length that was read is only used for checking. The returned value keeps the length
    // computed by its own constructor.
    return wrappedValue;
  }

  private boolean isLegacyByteArrayFromStream(Object value, long length) {
    // Byte arrays generated from a stream are written with an undefined length
    return value instanceof byte[] && length == UNDEFINED_LENGTH;
  }
}
