package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.util.InputBufferUtils;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import org.mule.runtime.core.internal.management.stats.DefaultFlowConstructStatistics;

public class FlowConstructStatisticsSerializer extends Serializer<DefaultFlowConstructStatistics> {

  private final FieldSerializer<DefaultFlowConstructStatistics> serializerWithAllFields;
  private final FieldSerializer<DefaultFlowConstructStatistics> legacyFieldSerializer;
  private static final Field DISPATCHED_PRIMARY_MESSAGES_FIELD;

  static {
    try {
      DISPATCHED_PRIMARY_MESSAGES_FIELD = DefaultFlowConstructStatistics.class.getDeclaredField("dispatchedPrimaryMessages");
      DISPATCHED_PRIMARY_MESSAGES_FIELD.setAccessible(true);
    } catch (NoSuchFieldException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public FlowConstructStatisticsSerializer(Kryo kryo) {
    serializerWithAllFields = new FieldSerializer<>(kryo, DefaultFlowConstructStatistics.class);
    legacyFieldSerializer = new FieldSerializer<>(kryo, DefaultFlowConstructStatistics.class);
    legacyFieldSerializer.removeField("dispatchedPrimaryMessages");
  }

  @Override
  public void write(Kryo kryo, Output output, DefaultFlowConstructStatistics stats) {
    serializerWithAllFields.write(kryo, output, stats);
  }

  @Override
  public DefaultFlowConstructStatistics read(Kryo kryo, Input input, Class<DefaultFlowConstructStatistics> type) {
    if (isLegacyFormat(input)) {
      DefaultFlowConstructStatistics stats = legacyFieldSerializer.read(kryo, input, type);
      initMissingField(stats);
      return stats;
    }

    return serializerWithAllFields.read(kryo, input, type);
  }

  /**
   * Checks if the given input contains data in the legacy serializer format, which does not include the
   * dispatchedPrimaryMessages field. The leading values are skipped without consuming the input, and the input is taken as
   * legacy when the following byte is 0 or 1.
   *
   * @param input the input to check.
   * @return true if the input contains data in legacy format.
   */
  private boolean isLegacyFormat(Input input) {
    return InputBufferUtils.safeBufferAccess(input, stream -> {
      stream.readVarInt(true);
      stream.readVarInt(true);
      stream.readLong();
      return (stream.readByte() & 0xff) <= 1;
    }, true);
  }

  private void initMissingField(DefaultFlowConstructStatistics stats) {
    try {
      if (DISPATCHED_PRIMARY_MESSAGES_FIELD.get(stats) == null) {
        DISPATCHED_PRIMARY_MESSAGES_FIELD.set(stats, new AtomicLong(0));
      }
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Unable to initialize dispatchedPrimaryMessages after legacy deserialization", e);
    }
  }
}
