/*
 * Writes a Result as five fields in a fixed order: attributes, attributes media type, byte length,
 * media type, then output. read rebuilds it through Result.builder, consuming the fields in that
 * same order, so the two sequences must change together. Attributes and output are written with
 * their class; the media types and the length are written with a known class and may be null.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.OptionalLong;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class ResultSerializer extends Serializer<Result<?, ?>> {

  @Override
  public void write(Kryo kryo, Output output, Result<?, ?> object) {
    // orElse(null) turns an empty Optional into null before it is written.
    kryo.writeClassAndObject(output, object.getAttributes().orElse(null));
    kryo.writeObjectOrNull(output, object.getAttributesMediaType().orElse(null), MediaType.class);
    kryo.writeObjectOrNull(output, object.getByteLength(), OptionalLong.class);
    kryo.writeObjectOrNull(output, object.getMediaType().orElse(null), MediaType.class);
    kryo.writeClassAndObject(output, object.getOutput());
  }

  @Override
  public Result<?, ?> read(Kryo kryo, Input input, Class<Result<?, ?>> type) {
    Result.Builder<Object, Object> builder = Result.builder()
        .attributes(kryo.readClassAndObject(input))
        .attributesMediaType(kryo.readObjectOrNull(input, MediaType.class));
    // The length is passed to the builder only when the OptionalLong read back holds a value.
    kryo.readObjectOrNull(input, OptionalLong.class).ifPresent(builder::length);
    builder
        .mediaType(kryo.readObjectOrNull(input, MediaType.class))
        .output(kryo.readClassAndObject(input));
    return builder.build();
  }

}
