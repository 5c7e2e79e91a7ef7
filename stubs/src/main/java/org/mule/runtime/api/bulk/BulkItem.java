/*
 * Stand-in for the host runtime's BulkItem: the outcome of one record of a bulk operation.
 */
package org.mule.runtime.api.bulk;

import java.io.Serializable;

public final class BulkItem<T> {

  private Exception exception;
  private Serializable id;
  private String message;
  private T payload;
  private String statusCode;
  private boolean successful;

  private BulkItem() {}

  public static <T> BulkItemBuilder<T> builder() {
    return new BulkItemBuilder<>();
  }

  public Exception getException() {
    return exception;
  }

  public Serializable getId() {
    return id;
  }

  public String getMessage() {
    return message;
  }

  public T getPayload() {
    return payload;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public static final class BulkItemBuilder<T> {

    private final BulkItem<T> item = new BulkItem<>();

    public BulkItemBuilder<T> setException(Exception exception) {
      item.exception = exception;
      return this;
    }

    public BulkItemBuilder<T> setRecordId(Serializable id) {
      item.id = id;
      return this;
    }

    public BulkItemBuilder<T> setMessage(String message) {
      item.message = message;
      return this;
    }

    public BulkItemBuilder<T> setPayload(T payload) {
      item.payload = payload;
      return this;
    }

    public BulkItemBuilder<T> setStatusCode(String statusCode) {
      item.statusCode = statusCode;
      return this;
    }

    public BulkItemBuilder<T> setSuccessful(boolean successful) {
      item.successful = successful;
      return this;
    }

    BulkItem<T> build() {
      return item;
    }
  }
}
