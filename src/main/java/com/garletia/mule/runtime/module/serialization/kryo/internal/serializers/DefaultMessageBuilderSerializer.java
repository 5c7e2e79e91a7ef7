/*
 * Serializes a DefaultMessageBuilder as just two TypedValues, its attributes and its payload, read
 * through reflection from the private fields named by the constants below. read takes the
 * attributes, then checks the next value through InputBufferUtils.safeBufferAccess, passing a test
 * that the next variable-length int is not 1; when that check holds it reads and discards four
 * class-and-object entries before reading the payload. A new builder is then filled with the
 * attributes and payload, so nothing else from the original builder survives.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.garletia.mule.runtime.module.serialization.kryo.internal.util.InputBufferUtils;

import java.lang.reflect.Field;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.internal.message.DefaultMessageBuilder;

public class DefaultMessageBuilderSerializer extends Serializer<DefaultMessageBuilder> {

  public static final String PARSING_ERROR_MESSAGE = "Couldn't parse instance of DefaultMessageBuilder";

  private static final String PAYLOAD = "payload";

  private static final String ATTRIBUTES = "attributes";

  @Override
  public void write(Kryo kryo, Output output, DefaultMessageBuilder message) {
    try {
      // Fields are looked up by name on every call; if either name does not exist or cannot be
      // read, an IllegalStateException wraps the cause.
      Field attributesField = DefaultMessageBuilder.class.getDeclaredField(ATTRIBUTES);
      Field payloadField = DefaultMessageBuilder.class.getDeclaredField(PAYLOAD);

      attributesField.setAccessible(true);
      payloadField.setAccessible(true);

      // Attributes are written before payload, and read follows the same order; write never emits
      // the entries that read may skip.
      kryo.writeObjectOrNull(output, attributesField.get(message), TypedValue.class);
      kryo.writeObjectOrNull(output, payloadField.get(message), TypedValue.class);

    } catch (IllegalAccessException | NoSuchFieldException e) {
      throw new IllegalStateException("Error occurred: ", e);
    }
  }

  @Override
  public DefaultMessageBuilder read(Kryo kryo, Input input, Class<DefaultMessageBuilder> type) {
    TypedValue attributes = kryo.readObjectOrNull(input, TypedValue.class);

    // For a non-null payload written by write above, writeObjectOrNull starts it with the marker
    // 1, so this check is false and nothing is skipped.
    boolean hasPropertiesAndAttachments = checkPropertiesAndAttachments(input);
    if (hasPropertiesAndAttachments) {
      parseAttachmentsAndProperties(kryo, input);
    }

    TypedValue payload = kryo.readObjectOrNull(input, TypedValue.class);
    return (DefaultMessageBuilder) new DefaultMessageBuilder().attributes(attributes).payload(payload);
  }

  private boolean checkPropertiesAndAttachments(Input input) {
    return InputBufferUtils.safeBufferAccess(input, stream -> stream.readVarInt(true) != 1, true);
  }

  private void parseAttachmentsAndProperties(Kryo kryo, Input input) {
    // Skip the serialized properties and attachments entries
    for (int i = 0; i < 4; i++) {
      kryo.readClassAndObject(input);
    }
  }
}
