/*
 * Stand-in for the host runtime's SerializableLazyValue: a value given as it is or computed once by a supplier, on
 * the first get().
 */
package org.mule.runtime.api.util;

import java.io.Serializable;
import java.util.function.Supplier;

public class SerializableLazyValue<T> implements Supplier<T>, Serializable {

  private transient Supplier<T> supplier;
  private T value;
  private boolean computed;

  public SerializableLazyValue(T value) {
    this.value = value;
    this.computed = true;
  }

  public SerializableLazyValue(Supplier<T> supplier) {
    this.supplier = supplier;
  }

  @Override
  public synchronized T get() {
    if (!computed) {
      value = supplier.get();
      computed = true;
    }
    return value;
  }
}
