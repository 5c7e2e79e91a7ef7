/*
 * Checks that both protocols still read streams in the forms an older runtime wrote. olderBytes
 * builds a Kryo from a factory exactly as the protocols do, then registers chosen classes again
 * with older serializers. Registering a class again keeps its id and only replaces its serializer,
 * so the stream differs from today's only in those classes' bodies. Each test reads the older
 * bytes through a protocol. Some also read current bytes of the same value, and all assert that
 * the same fields survive.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.ClosureSerializer;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.serialization.ObjectSerializer;
import org.mule.runtime.api.serialization.SerializationProtocol;
import org.mule.runtime.core.internal.management.stats.DefaultFlowConstructStatistics;
import org.mule.runtime.core.internal.message.DefaultMessageBuilder;
import org.mule.runtime.standin.StandInHost;

/**
 * Data that an older runtime wrote: the protocols' own Kryo with some of its serializers replaced by the older ones.
 */
class OlderDataTest {

  private final StandInHost host = new StandInHost();
  private final ObjectSerializer serializer;

  OlderDataTest() throws Exception {
    serializer = host.serializer();
  }

  /**
   * The host serves as the ClassLoaderRepository. Output(256, -1) starts with a 256-byte buffer
   * and grows without limit. The bytes come back uncompressed, straight from Kryo.
   */
  private byte[] olderBytes(ExternalKryoInstanceFactory factory, Consumer<Kryo> olderSerializers, Object value) {
    Kryo kryo = factory.createKryoInstance(getClass().getClassLoader(), host);
    olderSerializers.accept(kryo);
    Output output = new Output(256, -1);
    kryo.writeClassAndObject(output, value);
    return output.toBytes();
  }

  /**
   * A reflection failure becomes an AssertionError, so a renamed field fails the test instead of
   * throwing a checked exception.
   */
  private static Object field(Object target, String name) {
    try {
      Field field = target.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * The older serializers only write, and their read throws. A test therefore passes only if
   * today's registered serializers read the bytes.
   */
  private abstract static class OlderSerializer<T> extends Serializer<T> {

    @Override
    public T read(Kryo kryo, Input input, Class<T> type) {
      throw new UnsupportedOperationException();
    }
  }

  @Test
  void typedValuesWithoutTheirLengthOrWithAnUndefinedOne() {
    // The older form writes the value and the data type, each with its class. Only byte arrays get
    // a length, and that length is -1.
    Serializer<TypedValue> withoutLength = new OlderSerializer<>() {

      @Override
      public void write(Kryo kryo, Output output, TypedValue value) {
        kryo.writeClassAndObject(output, value.getValue());
        kryo.writeClassAndObject(output, value.getDataType());
        if (value.getValue() instanceof byte[]) {
          output.writeLong(-1);
        }
      }
    };
    // The trailing string follows the typed values in the stream. If the reader took too few or
    // too many bytes for the length, this element would not read back.
    List<Object> values = new ArrayList<>(List.of(new TypedValue("text", DataType.builder().type(String.class).build()),
                                                  new TypedValue(new byte[] {7}, DataType.builder().type(byte[].class).build()),
                                                  "followed by more data"));

    List<?> read = serializer.getExternalProtocol()
        .deserialize(olderBytes(new ExternalKryoInstanceFactory(), kryo -> kryo.register(TypedValue.class, withoutLength), values));

    assertEquals("text", ((TypedValue) read.get(0)).getValue());
    assertArrayEquals(new byte[] {7}, (byte[]) ((TypedValue) read.get(1)).getValue());
    assertEquals("followed by more data", read.get(2));
  }

  @Test
  void messageBuilderWithPropertiesAndAttachments() {
    // The older layout is attributes, then four maps, then payload. The current reader must step
    // over exactly four class-tagged maps to reach the payload.
    Serializer<DefaultMessageBuilder> withPropertiesAndAttachments = new OlderSerializer<>() {

      @Override
      public void write(Kryo kryo, Output output, DefaultMessageBuilder builder) {
        kryo.writeObjectOrNull(output, field(builder, "attributes"), TypedValue.class);
        for (int i = 0; i < 4; i++) {
          kryo.writeClassAndObject(output, new LinkedHashMap<>(Map.of("property", i)));
        }
        kryo.writeObjectOrNull(output, field(builder, "payload"), TypedValue.class);
      }
    };
    DataType text = DataType.builder().type(String.class).build();
    DefaultMessageBuilder builder = new DefaultMessageBuilder().payload(new TypedValue("payload", text))
        .attributes(new TypedValue("attributes", text));
    SerializationProtocol protocol = serializer.getExternalProtocol();

    // Today's bytes and the older bytes go through the same reader and must give the same payload
    // and attributes.
    for (byte[] bytes : List.of(protocol.serialize(builder), olderBytes(new ExternalKryoInstanceFactory(),
                                                                         kryo -> kryo.register(DefaultMessageBuilder.class,
                                                                                               withPropertiesAndAttachments),
                                                                         builder))) {
      DefaultMessageBuilder read = protocol.deserialize(bytes);
      assertEquals("payload", ((TypedValue) field(read, "payload")).getValue());
      assertEquals("attributes", ((TypedValue) field(read, "attributes")).getValue());
    }
  }

  @Test
  void flowConstructStatisticsWithAndWithoutDispatchedPrimaryMessages() {
    DefaultFlowConstructStatistics statistics = new DefaultFlowConstructStatistics(true);
    ((AtomicLong) field(statistics, "dispatchedPrimaryMessages")).set(7);
    SerializationProtocol protocol = serializer.getExternalProtocol();

    DefaultFlowConstructStatistics written = protocol.deserialize(protocol.serialize(statistics));
    // FieldSerializer writes every field, which is the older form.
    DefaultFlowConstructStatistics withAllFields = protocol.deserialize(
        olderBytes(new ExternalKryoInstanceFactory(), kryo -> kryo.register(DefaultFlowConstructStatistics.class,
                                                                            new FieldSerializer<>(kryo, DefaultFlowConstructStatistics.class)),
                   statistics));

    assertEquals(7, ((AtomicLong) field(written, "dispatchedPrimaryMessages")).get());
    assertEquals(true, field(written, "statisticsEnabled"));
    assertEquals(7, ((AtomicLong) field(withAllFields, "dispatchedPrimaryMessages")).get());
    assertEquals(true, field(withAllFields, "statisticsEnabled"));
  }

  @Test
  void reentrantReadWriteLocksOfEachForm() {
    Consumer<Kryo> fieldSerializer =
        kryo -> kryo.register(ReentrantReadWriteLock.class, new FieldSerializer<>(kryo, ReentrantReadWriteLock.class));
    // Both fairness values are tried, so a reader that always returns one value fails on the
    // other.
    for (boolean fair : new boolean[] {true, false}) {
      // An older runtime wrote the lock after other class names, as a field of the object that held it.
      List<ReentrantReadWriteLock> held = new ArrayList<>(List.of(new ReentrantReadWriteLock(fair)));
      SerializationProtocol external = serializer.getExternalProtocol();
      SerializationProtocol internal = serializer.getInternalProtocol();
      // Older bytes from InternalKryoInstanceFactory carry loader ids after class names. That is
      // why each set of bytes is read by the protocol whose factory wrote it.
      for (List<ReentrantReadWriteLock> read : List.<List<ReentrantReadWriteLock>>of(
          external.deserialize(external.serialize(held)), internal.deserialize(internal.serialize(held)),
          external.deserialize(olderBytes(new ExternalKryoInstanceFactory(), fieldSerializer, held)),
          internal.deserialize(olderBytes(new InternalKryoInstanceFactory(), fieldSerializer, held)))) {
        assertEquals(fair, read.get(0).isFair());
      }
    }
  }

  @Test
  void lambdasReadAsNullAndAreNotWritten() {
    // The intersection cast makes the lambda serializable, so the older ClosureSerializer can
    // write it.
    Runnable lambda = (Runnable & Serializable) () -> {
    };
    SerializationProtocol protocol = serializer.getInternalProtocol();

    List<?> read = protocol.deserialize(olderBytes(new InternalKryoInstanceFactory(),
                                                   kryo -> kryo.register(ClosureSerializer.Closure.class, new ClosureSerializer()),
                                                   new ArrayList<>(List.of(lambda, "after"))));

    assertNull(read.get(0));
    // "after" reading back proves the reader consumed exactly the closure's bytes.
    assertEquals("after", read.get(1));
    // Today's serializer for closures refuses to write one.
    assertThrows(UnsupportedOperationException.class, () -> protocol.serialize(lambda));
  }
}
