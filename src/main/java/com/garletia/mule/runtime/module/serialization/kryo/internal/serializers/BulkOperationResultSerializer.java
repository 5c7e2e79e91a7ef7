/*
 * Kryo serializer for BulkOperationResult that writes the result id, the item list and the success
 * flag in that order. read restores the id, then rebuilds each item from the deserialized list
 * through a fresh item builder, copying all six item fields, and finally reads the success flag
 * and builds the result.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;
import java.util.List;

import org.mule.runtime.api.bulk.BulkItem;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.bulk.BulkOperationResult.BulkOperationResultBuilder;

public class BulkOperationResultSerializer<T> extends Serializer<BulkOperationResult<T>> {

  @Override
  public void write(Kryo kryo, Output output, BulkOperationResult<T> object) {
    kryo.writeClassAndObject(output, object.getId());
    // The whole item list is written with its class, so each item goes through whatever serializer
    // Kryo has for its type.
    kryo.writeClassAndObject(output, object.getItems());
    output.writeBoolean(object.isSuccessful());
  }

  @Override
  public BulkOperationResult<T> read(Kryo kryo, Input input, Class<BulkOperationResult<T>> type) {
    BulkOperationResultBuilder<T> builder = BulkOperationResult.builder();
    builder.setId((Serializable) kryo.readClassAndObject(input));
    // Items are copied field by field into new builders because the result builder accepts item
    // builders rather than finished items.
    for (BulkItem<T> bulkItem : (List<BulkItem<T>>) kryo.readClassAndObject(input)) {
      builder.addItem(BulkItem.<T>builder()
          .setException(bulkItem.getException())
          .setMessage(bulkItem.getMessage())
          .setPayload(bulkItem.getPayload())
          .setRecordId(bulkItem.getId())
          .setStatusCode(bulkItem.getStatusCode())
          .setSuccessful(bulkItem.isSuccessful()));
    }
    // The success flag comes after the item list in the stream, so it can only be read once the
    // items are consumed.
    return builder.setSuccessful(input.readBoolean()).build();
  }

}
