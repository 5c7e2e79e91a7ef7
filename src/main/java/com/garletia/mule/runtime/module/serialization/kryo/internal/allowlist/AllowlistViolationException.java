package com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist;

import com.esotericsoftware.kryo.KryoException;

/**
 * Thrown when Kryo attempts to write a runtime class that is not allowed by the active
 * {@link SerializationAllowlist}.
 * <p>
 * This is a {@link KryoException} subclass so that any code catching {@code KryoException} during serialization will also
 * catch this, halting serialization of the disallowed class.
 */
public final class AllowlistViolationException extends KryoException {

  private final String className;

  /**
   * Constructs a new exception.
   *
   * @param className the fully qualified name of the class that is not in the allowlist
   */
  public AllowlistViolationException(String className) {
    super("Runtime class not in serialization allowlist: " + className);
    this.className = className;
  }

  /**
   * Returns the fully qualified name of the class that is not in the allowlist.
   *
   * @return the class name
   */
  public String getClassName() {
    return className;
  }
}
