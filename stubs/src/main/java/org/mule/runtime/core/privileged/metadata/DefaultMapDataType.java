/*
 * Stand-in for the host runtime's DefaultMapDataType: the data type of a map, with those of its keys and values.
 */
package org.mule.runtime.core.privileged.metadata;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;

public class DefaultMapDataType extends DataType {

  private final DataType keyDataType;
  private final DataType valueDataType;

  public DefaultMapDataType(Class<?> type, MediaType mediaType, DataType keyDataType, DataType valueDataType) {
    super(type, mediaType);
    this.keyDataType = keyDataType;
    this.valueDataType = valueDataType;
  }

  public DataType getKeyDataType() {
    return keyDataType;
  }

  public DataType getValueDataType() {
    return valueDataType;
  }
}
