/*
 * Round-trips runtime values through the external protocol of a newly built host. Each test covers
 * one family of values and asserts, field by field, what must survive. Nested values are included
 * so that registered serializers and Kryo's defaults both take part in one stream. roundTrip
 * writes to a byte array and reads it back. Each test instance gets its own host and protocol.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.bulk.BulkItem;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.security.DefaultMuleAuthentication;
import org.mule.runtime.api.serialization.SerializationProtocol;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.SerializableLazyValue;
import org.mule.runtime.core.api.security.DefaultMuleCredentials;
import org.mule.runtime.core.internal.security.DefaultSecurityContext;
import org.mule.runtime.core.internal.util.store.MonitoredObjectStoreWrapper.StoredObject;
import org.mule.runtime.core.internal.util.store.PersistentObjectStorePartition.StoreValue;
import org.mule.runtime.core.privileged.metadata.DefaultMapDataType;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.standin.StandInHost;

/**
 * Runtime values through the external protocol, which also proves that the allowlist lists their classes.
 */
class RuntimeValuesTest {

  private final SerializationProtocol protocol;

  RuntimeValuesTest() throws Exception {
    protocol = new StandInHost().serializer().getExternalProtocol();
  }

  @SuppressWarnings("unchecked")
  private <T> T roundTrip(T value) {
    // The cast is unchecked. A wrong type only fails later, at the assertion that uses the value.
    return (T) protocol.deserialize(protocol.serialize(value));
  }

  @Test
  void typedValueOfAStreamReadsBackAsItsBytes() {
    // The stream provider is not written as a stream. It reads back as a byte[] value whose data
    // type keeps the media type but takes byte[] as its Java type.
    DataType streamType = DataType.builder().type(CursorStreamProvider.class).mediaType("text/plain; charset=UTF-8").build();

    TypedValue read = roundTrip(new TypedValue(new CursorStreamProvider(new byte[] {1, 2, 3}), streamType));

    assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) read.getValue());
    // The three bytes read back give a byte length of 3.
    assertEquals(OptionalLong.of(3), read.getByteLength());
    assertSame(byte[].class, read.getDataType().getType());
    assertEquals("text/plain; charset=UTF-8", read.getDataType().getMediaType().toRfcString());
  }

  @Test
  void dataTypes() {
    // The outer map type and its value type get different media types, so a reader that dropped
    // either level would fail one of the assertions below.
    DataType mapType = DataType.builder().mapType(HashMap.class).keyType(String.class).valueType(Integer.class)
        .valueMediaType(MediaType.parse("application/json")).mediaType("application/java").build();

    DefaultMapDataType read = (DefaultMapDataType) roundTrip(mapType);

    assertSame(HashMap.class, read.getType());
    assertEquals("application/java", read.getMediaType().toRfcString());
    assertSame(String.class, read.getKeyDataType().getType());
    assertSame(Integer.class, read.getValueDataType().getType());
    assertEquals("application/json", read.getValueDataType().getMediaType().toRfcString());

    DataType delegate = DataType.builder().type(String.class).build();
    // Each of the three dynamic delegate classes has its own registration. The read object must
    // keep its exact subclass as well as its delegate.
    for (Function<DataType, DataType.DynamicDelegateDataType> dynamic : List.<Function<DataType, DataType.DynamicDelegateDataType>>of(
        DataType.DynamicDelegateDataType::new, DataType.DynamicCollectionDelegateDataType::new,
        DataType.DynamicMapDelegateDataType::new)) {
      DataType.DynamicDelegateDataType written = dynamic.apply(delegate);
      DataType.DynamicDelegateDataType dynamicRead = roundTrip(written);
      assertSame(written.getClass(), dynamicRead.getClass());
      assertSame(String.class, dynamicRead.getDelegate().getType());
    }
  }

  @Test
  void multiMapsKeepRepeatedKeysAndUnmodifiableness() {
    // The repeated key "name" must keep both values in order, not only the last one.
    MultiMap<String, String> multiMap = new MultiMap<String, String>().put("name", "ann").put("name", "bob");

    assertEquals(Map.of("name", List.of("ann", "bob")), roundTrip(multiMap).toListValuesMap());
    MultiMap<String, String> unmodifiable = roundTrip(MultiMap.unmodifiableMultiMap(multiMap));
    assertEquals(Map.of("name", List.of("ann", "bob")), unmodifiable.toListValuesMap());
    // Unmodifiability survives the round trip, so put still throws on the copy.
    assertThrows(UnsupportedOperationException.class, () -> unmodifiable.put("name", "cy"));
  }

  @Test
  void containers() {
    assertEquals("computed", roundTrip(new SerializableLazyValue<>((Supplier<String>) () -> "computed")).get());

    // Insertion order z, a, m differs from sorted order, so a reader that rebuilt the keys in any
    // other order would fail.
    LinkedHashMap<String, Integer> ordered = new LinkedHashMap<>();
    ordered.put("z", 1);
    ordered.put("a", 2);
    ordered.put("m", 3);
    assertEquals(List.of("z", "a", "m"), List.copyOf(roundTrip(ordered).keySet()));

    assertEquals("referenced", roundTrip(new AtomicReference<>("referenced")).get());

    // Both sides of each Either are checked, so a reader that swapped left and right would fail.
    Either<String, Integer> left = roundTrip(Either.left("left"));
    assertEquals(Optional.of("left"), left.getLeft());
    assertEquals(Optional.empty(), left.getRight());
    Either<String, Integer> right = roundTrip(Either.right(2));
    assertEquals(Optional.empty(), right.getLeft());
    assertEquals(Optional.of(2), right.getRight());
  }

  @Test
  void operationResults() {
    // The byte length and both media types are checked, not only the output and attributes.
    Result<String, String> result = roundTrip(Result.<String, String>builder().output("out").attributes("attrs").length(3)
        .mediaType(MediaType.parse("text/plain")).attributesMediaType(MediaType.parse("application/json")).build());

    assertEquals("out", result.getOutput());
    assertEquals("attrs", result.getAttributes().get());
    assertEquals(OptionalLong.of(3), result.getByteLength());
    assertEquals("text/plain", result.getMediaType().get().toRfcString());
    assertEquals("application/json", result.getAttributesMediaType().get().toRfcString());

    // The second item carries a message, a status code and an exception in place of a payload, and
    // it marks the whole result as not successful.
    BulkOperationResult<String> bulk = roundTrip(BulkOperationResult.<String>builder().setId("bulk").setSuccessful(false)
        .addItem(BulkItem.<String>builder().setRecordId(1).setPayload("first").setSuccessful(true))
        .addItem(BulkItem.<String>builder().setRecordId(2).setMessage("failed").setStatusCode("E1")
            .setException(new IllegalStateException("boom")))
        .build());

    assertEquals("bulk", bulk.getId());
    assertEquals(false, bulk.isSuccessful());
    assertEquals(2, bulk.getItems().size());
    assertEquals("first", bulk.getItems().get(0).getPayload());
    assertTrue(bulk.getItems().get(0).isSuccessful());
    BulkItem<String> failed = bulk.getItems().get(1);
    // The item's id is the record id given to the builder, here 2.
    assertEquals(2, failed.getId());
    assertEquals("failed", failed.getMessage());
    assertEquals("E1", failed.getStatusCode());
    // The exception comes back with its exact class and message.
    assertEquals(IllegalStateException.class, failed.getException().getClass());
    assertEquals("boom", failed.getException().getMessage());
  }

  @Test
  void authenticationInsideASecurityContext() {
    // The authentication is nested inside a security context, with credentials and a property map,
    // so all three must come back through that nesting.
    DefaultMuleAuthentication authentication = new DefaultMuleAuthentication(
        new DefaultMuleCredentials("ann", "secret".toCharArray())).setProperties(new HashMap<>(Map.of("role", "admin")));

    DefaultMuleAuthentication read =
        (DefaultMuleAuthentication) roundTrip(new DefaultSecurityContext(authentication)).getAuthentication();

    assertEquals("ann", read.getPrincipal());
    assertEquals("secret", read.getCredentials().toString());
    assertEquals(Map.of("role", "admin"), read.getProperties());
  }

  @Test
  void storedEntries() {
    StoreValue<String> storeValue = roundTrip(new StoreValue<>("key", "value"));
    assertEquals("key", storeValue.getKey());
    assertEquals("value", storeValue.getValue());

    // The 42L timestamp is checked along with the item and key.
    StoredObject<String> storedObject = roundTrip(new StoredObject<>("item", 42L, "key"));
    assertEquals("item", storedObject.getItem());
    assertEquals(42L, storedObject.getTimestamp());
    assertEquals("key", storedObject.getKey());
  }

  @Test
  void timestampKeepsItsNanoseconds() {
    Timestamp timestamp = new Timestamp(1_000L);
    // Timestamp(1_000L) is one second. setNanos(123_456_789) makes it 1.123456789 s. A reader that
    // kept only milliseconds would give 123_000_000 nanos, and equals would fail.
    timestamp.setNanos(123_456_789);

    assertEquals(timestamp, roundTrip(timestamp));
    // The read value must still be a Timestamp, not a plain Date.
    assertInstanceOf(Timestamp.class, roundTrip(timestamp));
  }
}
