/*
 * Extends the inherited data type serializer for map types. After the fields the parent writes, it
 * appends the key data type and the value data type, each one tagged with its class. When reading,
 * the parent calls createDataType, which reads those two data types back in the same order and
 * rebuilds a map data type through the public builder.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Map;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.core.privileged.metadata.DefaultMapDataType;

public class MapDataTypeKryoSerializer extends SimpleDataTypeKryoSerializer<DefaultMapDataType> {

  @Override
  public void write(Kryo kryo, Output output, DefaultMapDataType object) {
    super.write(kryo, output, object);
    // The key is written before the value. This order must match the two readDataType calls in
    // createDataType.
    kryo.writeClassAndObject(output, object.getKeyDataType());
    kryo.writeClassAndObject(output, object.getValueDataType());
  }

  @SuppressWarnings("unchecked")
  @Override
  protected DefaultMapDataType createDataType(Kryo kryo, Input input, Class<?> type, String mimeType) {
    // The class the parent read is assumed to be a Map subtype, and the cast is unchecked.
    Class<? extends Map> mapType = (Class<? extends Map>) type;
    DataType keyDataType = readDataType(kryo, input);
    DataType valueDataType = readDataType(kryo, input);

    // Only the type and media type of the key and value are carried over into the builder. The
    // cast relies on the builder producing a DefaultMapDataType when it is given a map type.
    return (DefaultMapDataType) DataType.builder()
        .mapType(mapType)
        .keyType(keyDataType.getType())
        .keyMediaType(keyDataType.getMediaType())
        .valueType(valueDataType.getType())
        .valueMediaType(valueDataType.getMediaType())
        .mediaType(mimeType)
        .build();
  }
}
