/*
 * Stand-in for the host runtime's TypedValue: a value with its data type; the byte length is known for a byte[].
 */
package org.mule.runtime.api.metadata;

import java.util.OptionalLong;

public final class TypedValue {

  private final Object value;
  private final DataType dataType;

  public TypedValue(Object value, DataType dataType) {
    this.value = value;
    this.dataType = dataType;
  }

  public Object getValue() {
    return value;
  }

  public DataType getDataType() {
    return dataType;
  }

  public OptionalLong getByteLength() {
    return value instanceof byte[] ? OptionalLong.of(((byte[]) value).length) : OptionalLong.empty();
  }
}
