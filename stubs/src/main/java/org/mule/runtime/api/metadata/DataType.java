/*
 * Stand-in for the host runtime's DataType: the Java type and media type of a value. This class is also the
 * runtime's plain data type; a map type builds a DefaultMapDataType, which carries the key and value data types.
 */
package org.mule.runtime.api.metadata;

import java.util.Map;

import org.mule.runtime.core.privileged.metadata.DefaultMapDataType;

/**
 * DataType is a class here with its own builder; in the runtime, DataType is an interface, and its
 * implementations and builder are separate from it.
 */
public class DataType {

  private final Class<?> type;
  private final MediaType mediaType;

  protected DataType(Class<?> type, MediaType mediaType) {
    this.type = type;
    this.mediaType = mediaType;
  }

  public Class<?> getType() {
    return type;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builder(DataType dataType) {
    return builder().type(dataType.getType()).mediaType(dataType.getMediaType().toRfcString());
  }

  public static class Builder {

    private Class<?> type = Object.class;
    private MediaType mediaType = MediaType.ANY;
    private Class<?> keyType = Object.class;
    private MediaType keyMediaType = MediaType.ANY;
    private Class<?> valueType = Object.class;
    private MediaType valueMediaType = MediaType.ANY;

    public Builder type(Class<?> type) {
      this.type = type;
      return this;
    }

    public Builder mapType(Class<? extends Map> mapType) {
      return type(mapType);
    }

    public Builder keyType(Class<?> keyType) {
      this.keyType = keyType;
      return this;
    }

    public Builder keyMediaType(MediaType keyMediaType) {
      this.keyMediaType = keyMediaType;
      return this;
    }

    public Builder valueType(Class<?> valueType) {
      this.valueType = valueType;
      return this;
    }

    public Builder valueMediaType(MediaType valueMediaType) {
      this.valueMediaType = valueMediaType;
      return this;
    }

    public Builder mediaType(String mediaType) {
      this.mediaType = MediaType.parse(mediaType);
      return this;
    }

    public DataType build() {
      if (Map.class.isAssignableFrom(type)) {
        return new DefaultMapDataType(type, mediaType, new DataType(keyType, keyMediaType),
                                      new DataType(valueType, valueMediaType));
      }
      return new DataType(type, mediaType);
    }
  }

  /**
   * A data type that stands for another one, its delegate.
   */
  public static class DynamicDelegateDataType extends DataType {

    private final DataType delegate;

    public DynamicDelegateDataType(DataType delegate) {
      super(delegate.getType(), delegate.getMediaType());
      this.delegate = delegate;
    }

    public DataType getDelegate() {
      return delegate;
    }
  }

  public static class DynamicCollectionDelegateDataType extends DynamicDelegateDataType {

    public DynamicCollectionDelegateDataType(DataType delegate) {
      super(delegate);
    }
  }

  public static class DynamicMapDelegateDataType extends DynamicDelegateDataType {

    public DynamicMapDelegateDataType(DataType delegate) {
      super(delegate);
    }
  }
}
