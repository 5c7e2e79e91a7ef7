/*
 * Tests the object serializer that the host builds. Both protocols round-trip values, and every
 * compression mode wraps the same uncompressed Kryo bytes. Classes must come back from the right
 * class loader. A nested loader defines its own copy of Note, so a test can tell which loader a
 * read class came from. The external protocol resolves names through the loader passed to
 * deserialize, and the internal protocol through the id written with each class name. The
 * allowlist applies only to the external protocol.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist.AllowlistViolationException;
import com.garletia.mule.runtime.module.serialization.kryo.internal.compression.KryoCompressionMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.serialization.ObjectSerializer;
import org.mule.runtime.api.serialization.SerializationProtocol;
import org.mule.runtime.core.api.security.DefaultMuleCredentials;
import org.mule.runtime.standin.StandInHost;

class KryoObjectSerializerTest {

  /**
   * Defines its own copy of {@link Note}, as the class loader of an application would, and keeps the
   * accessors that Kryo defines for it apart from those of the parent's copy.
   */
  static class ApplicationClassLoader extends ClassLoader {

    ApplicationClassLoader() {
      super(KryoObjectSerializerTest.class.getClassLoader());
    }

    /**
     * Overrides loadClass rather than findClass, because the parent can load Note and would
     * otherwise answer first. Any name that starts with Note's name is defined here.
     */
    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      if (!name.startsWith(Note.class.getName())) {
        return super.loadClass(name, resolve);
      }
      // A loader may define a class name only once, so a repeated request returns the copy already
      // defined instead of calling defineClass again.
      Class<?> loaded = findLoadedClass(name);
      if (loaded != null) {
        return loaded;
      }
      // A name with that prefix but no class file fails with ClassNotFoundException rather than
      // falling back to the parent's copy.
      try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
        if (in == null) {
          throw new ClassNotFoundException(name);
        }
        byte[] bytes = in.readAllBytes();
        return defineClass(name, bytes, 0, bytes.length);
      } catch (IOException e) {
        throw new ClassNotFoundException(name, e);
      }
    }
  }

  private final StandInHost host = new StandInHost();
  private final ClassLoader applicationClassLoader = new ApplicationClassLoader();

  /**
   * Registers the loader under "app-1" before loading, so the internal resolver can write that id
   * after Note's name and find the loader again when reading.
   */
  private Object applicationNote() throws Exception {
    host.registerClassLoader("app-1", applicationClassLoader);
    return applicationClassLoader.loadClass(Note.class.getName()).getConstructor().newInstance();
  }

  /**
   * Reads the field reflectively, because the application's Note is a different class from the
   * Note compiled here, so a cast would fail.
   */
  private static Object text(Object note) throws Exception {
    return note.getClass().getField("text").get(note);
  }

  @Test
  void hostBuildsTheRegisteredSerializerAndInitialisesBothProtocols() throws Exception {
    ObjectSerializer serializer = host.serializer();

    assertInstanceOf(KryoObjectSerializer.class, serializer);
    for (SerializationProtocol protocol : List.of(serializer.getExternalProtocol(), serializer.getInternalProtocol())) {
      // Each protocol's mapper is set only by initialise, so a protocol that was never initialised
      // would throw NullPointerException here.
      assertEquals("value", protocol.deserialize(protocol.serialize("value")));
    }
  }

  @Test
  void configuredCompressionModesCompressTheSameStream() throws Exception {
    Map<String, Object> value = new HashMap<>(Map.of("text", "a", "list", new ArrayList<>(List.of(1, 2)), "at", new Timestamp(1_000L)));
    // Uncompressed external bytes are the reference. Each mode's output, decoded with the JDK
    // stream for its format, must equal them byte for byte.
    byte[] plain = host.serializer(KryoCompressionMode.NONE).getExternalProtocol().serialize(value);
    for (KryoCompressionMode mode : KryoCompressionMode.values()) {
      ObjectSerializer serializer = host.serializer(mode);
      for (SerializationProtocol protocol : List.of(serializer.getExternalProtocol(), serializer.getInternalProtocol())) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        protocol.serialize(value, out);
        assertEquals(value, protocol.deserialize(out.toByteArray()));
        assertEquals(value, protocol.deserialize(new ByteArrayInputStream(out.toByteArray())));
      }
      byte[] bytes = serializer.getExternalProtocol().serialize(value);
      InputStream in = new ByteArrayInputStream(bytes);
      in = mode == KryoCompressionMode.GZIP ? new GZIPInputStream(in)
          : mode == KryoCompressionMode.DEFLATE ? new InflaterInputStream(in) : in;
      // Only external bytes are compared, because the internal protocol also writes a loader id
      // after each class name.
      assertArrayEquals(plain, in.readAllBytes(), mode.name());
    }
  }

  @Test
  void gzipOnBytesThatAreNotGzipFails() throws Exception {
    SerializationProtocol protocol = host.serializer(KryoCompressionMode.GZIP).getExternalProtocol();

    // Three bytes carry no gzip header, and the test expects that failure to reach the caller as
    // MuleRuntimeException.
    assertThrows(MuleRuntimeException.class, () -> protocol.deserialize(new byte[] {1, 2, 3}));
  }

  @Test
  void externalProtocolReadsAClassBackFromTheClassLoaderPassedIn() throws Exception {
    SerializationProtocol protocol = host.serializer().getExternalProtocol();
    Object note = applicationNote();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    protocol.serialize(note, out);

    // With no loader given, the execution loader resolves the plain name to this test's own Note,
    // even though the application's copy was written.
    Object fromBytes = protocol.deserialize(out.toByteArray());
    Object fromStream = protocol.deserialize(new ByteArrayInputStream(out.toByteArray()), applicationClassLoader);

    assertSame(Note.class, fromBytes.getClass());
    assertSame(applicationClassLoader, fromStream.getClass().getClassLoader());
    assertEquals("kept", text(fromStream));
  }

  @Test
  void internalProtocolReadsAClassBackFromItsApplicationClassLoader() throws Exception {
    SerializationProtocol protocol = host.serializer().getInternalProtocol();

    // No loader is passed. The "app-1" id written with Note's name alone brings the application's
    // copy back.
    Object read = protocol.deserialize(protocol.serialize(applicationNote()));

    assertSame(applicationClassLoader, read.getClass().getClassLoader());
    assertEquals("kept", text(read));
  }

  @Test
  void onlyTheExternalProtocolRefusesARuntimeClassThatIsNotListed() throws Exception {
    ObjectSerializer serializer = host.serializer();
    DefaultMuleCredentials credentials = new DefaultMuleCredentials("ann", "secret".toCharArray());

    // The refusal already comes when writing.
    AllowlistViolationException refused =
        assertThrows(AllowlistViolationException.class, () -> serializer.getExternalProtocol().serialize(credentials));
    assertEquals(DefaultMuleCredentials.class.getName(), refused.getClassName());
    Object read = serializer.getInternalProtocol().deserialize(serializer.getInternalProtocol().serialize(credentials));
    assertNotSame(credentials, read);
    assertEquals("secret", read.toString());
  }
}
