/*
 * Stand-in for the host runtime's BulkOperationResult: the outcome of a bulk operation, one item a record.
 */
package org.mule.runtime.api.bulk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.mule.runtime.api.bulk.BulkItem.BulkItemBuilder;

public final class BulkOperationResult<T> {

  private Serializable id;
  private final List<BulkItem<T>> items = new ArrayList<>();
  private boolean successful;

  private BulkOperationResult() {}

  public static <T> BulkOperationResultBuilder<T> builder() {
    return new BulkOperationResultBuilder<>();
  }

  public Serializable getId() {
    return id;
  }

  public List<BulkItem<T>> getItems() {
    return items;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public static final class BulkOperationResultBuilder<T> {

    private final BulkOperationResult<T> result = new BulkOperationResult<>();

    public BulkOperationResultBuilder<T> setId(Serializable id) {
      result.id = id;
      return this;
    }

    public BulkOperationResultBuilder<T> addItem(BulkItemBuilder<T> item) {
      result.items.add(item.build());
      return this;
    }

    public BulkOperationResultBuilder<T> setSuccessful(boolean successful) {
      result.successful = successful;
      return this;
    }

    public BulkOperationResult<T> build() {
      return result;
    }
  }
}
