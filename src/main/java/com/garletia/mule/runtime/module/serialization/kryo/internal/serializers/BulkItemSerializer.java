/*
 * Kryo serializer for a single BulkItem that writes its exception, id, message, payload, status
 * code and success flag in that fixed order. read rebuilds the item with the same order of reads,
 * going through a BulkOperationResult builder because the item is obtained from the built result's
 * item list.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;

import org.mule.runtime.api.bulk.BulkItem;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.bulk.BulkOperationResult.BulkOperationResultBuilder;

public class BulkItemSerializer<T> extends Serializer<BulkItem<T>> {

  @Override
  public void write(Kryo kryo, Output output, BulkItem<T> object) {
    // read must consume the fields in exactly this order; changing one side without the other
    // misreads every later field.
    kryo.writeClassAndObject(output, object.getException());
    kryo.writeClassAndObject(output, object.getId());
    kryo.writeObjectOrNull(output, object.getMessage(), String.class);
    kryo.writeClassAndObject(output, object.getPayload());
    kryo.writeObjectOrNull(output, object.getStatusCode(), String.class);
    output.writeBoolean(object.isSuccessful());
  }

  @Override
  public BulkItem<T> read(Kryo kryo, Input input, Class<BulkItem<T>> type) {
    BulkOperationResultBuilder<T> builder = BulkOperationResult.builder();
    // The chained setter arguments are evaluated left to right, so the reads happen in the same
    // order as the writes above.
    builder.addItem(BulkItem.<T>builder()
        .setException((Exception) kryo.readClassAndObject(input))
        .setRecordId((Serializable) kryo.readClassAndObject(input))
        .setMessage(kryo.readObjectOrNull(input, String.class))
        .setPayload((T) kryo.readClassAndObject(input))
        .setStatusCode(kryo.readObjectOrNull(input, String.class)).setSuccessful(input.readBoolean()));


    // The result holds exactly the one item added above, so index 0 is that item.
    return builder.build().getItems().get(0);
  }
}
