package com.garletia.mule.runtime.module.serialization.kryo.internal.mapper;

import java.io.Serializable;
import java.sql.Timestamp;

public class DefaultSerializationMapper implements SerializationMapper {

  @Override
  public Object mapBeforeSerialization(Object original) {
    if (original == null) {
      return null;
    }

    // Only exact Timestamp instances or subclasses are wrapped; anything else is returned as is.
    if (original instanceof Timestamp) {
      return new TimestampWrapper((Timestamp) original);
    }
    return original;
  }

  @Override
  public Object mapAfterDeserialization(Object deserialized) {
    if (deserialized == null) {
      return null;
    }

    // A wrapper is turned back into a Timestamp; any other value is returned unchanged.
    if (deserialized instanceof TimestampWrapper) {
      return ((TimestampWrapper) deserialized).createTimestamp();
    }
    return deserialized;
  }

  private static class TimestampWrapper implements Serializable {

    private static final long serialVersionUID = -3884610299010517720L;

    private long millis;
    private int nanos;

    public TimestampWrapper(Timestamp timestamp) {
      millis = millisecondsComponent(timestamp);
      nanos = timestamp.getNanos();
    }

    /**
     * getTime already includes the whole milliseconds contained in nanos, so they are removed to
     * avoid counting them twice, e.g. getTime 1500 with nanos 500000000 gives 1500 - 500 = 1000.
     */
    private static long millisecondsComponent(Timestamp timestamp) {
      return timestamp.getTime() - timestamp.getNanos() / 1_000_000;
    }

    public Timestamp createTimestamp() {
      // The Timestamp constructor and setNanos restore the full value, e.g. millis 1000 then nanos
      // 500000000 gives getTime 1500 again.
      Timestamp t = new Timestamp(millis);
      t.setNanos(nanos);
      return t;
    }

  }
}
