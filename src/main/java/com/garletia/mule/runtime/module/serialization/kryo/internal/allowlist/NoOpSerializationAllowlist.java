package com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist;

/**
 * A {@link SerializationAllowlist} that permits everything, equivalent to "no allowlist".
 */
public final class NoOpSerializationAllowlist implements SerializationAllowlist {

  @Override
  public boolean allowsSerializationOf(final Class<?> clazz) {
    return true;
  }

}
