package com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist;

/**
 * Decides whether a given class is allowed to be serialized.
 * <p>
 * This is the policy applied by {@code AllowlistEnforcingClassResolver} and consulted during Kryo
 * serialization of container classes.
 */
public interface SerializationAllowlist {

  /**
   * Check if the given class is allowed to be serialized.
   *
   * @param clazz the class to check
   * @return {@code true} if the class is allowed to be serialized
   */
  boolean allowsSerializationOf(Class<?> clazz);
}
