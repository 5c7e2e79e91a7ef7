/*
 * Serializes through a fresh Kryo for each call, built by the protocol's instance factory with the
 * class loader of the call, since some serializers keep state for one stream. Objects go through
 * the serialization mapper on their way in and out, and the bytes through the compression mode's
 * compressor. A non-null object read back is handed to the injector before it is returned. Kryo's
 * exceptions reach the caller as they are.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.protocol;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.garletia.mule.runtime.module.serialization.kryo.internal.ExternalKryoInstanceFactory;
import com.garletia.mule.runtime.module.serialization.kryo.internal.compression.KryoCompressionMode;
import com.garletia.mule.runtime.module.serialization.kryo.internal.mapper.DefaultSerializationMapper;
import com.garletia.mule.runtime.module.serialization.kryo.internal.mapper.SerializationMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.mule.runtime.api.serialization.SerializationProtocol;
import org.mule.runtime.core.api.Injector;
import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;

/**
 * A {@link SerializationProtocol} based on Kryo
 */
public class KryoSerializationProtocol implements SerializationProtocol {

  private final ExternalKryoInstanceFactory kryoInstanceFactory;
  private final KryoCompressionMode compressionMode;
  private final ClassLoaderRepository classLoaderRepository;
  private final ClassLoader executionClassLoader;
  private final Injector injector;
  private SerializationMapper serializationMapper;

  public KryoSerializationProtocol(ExternalKryoInstanceFactory kryoInstanceFactory, KryoCompressionMode compressionMode,
                                   ClassLoaderRepository classLoaderRepository, ClassLoader executionClassLoader,
                                   Injector injector) {
    this.kryoInstanceFactory = kryoInstanceFactory;
    this.compressionMode = compressionMode;
    this.classLoaderRepository = classLoaderRepository;
    this.executionClassLoader = executionClassLoader;
    this.injector = injector;
  }

  public void initialise() {
    serializationMapper = new DefaultSerializationMapper();
  }

  @Override
  public byte[] serialize(Object object) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    serialize(object, out);
    return out.toByteArray();
  }

  @Override
  public void serialize(Object object, OutputStream out) {
    // Closing the output finishes the compressed stream.
    try (Output output = new Output(compressionMode.getCompressor().compress(out))) {
      createKryo(executionClassLoader).writeClassAndObject(output, serializationMapper.mapBeforeSerialization(object));
    }
  }

  @Override
  public <T> T deserialize(byte[] bytes) {
    return deserialize(new ByteArrayInputStream(bytes));
  }

  @Override
  public <T> T deserialize(byte[] bytes, ClassLoader classLoader) {
    return deserialize(new ByteArrayInputStream(bytes), classLoader);
  }

  @Override
  public <T> T deserialize(InputStream inputStream) {
    return deserialize(inputStream, executionClassLoader);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T deserialize(InputStream inputStream, ClassLoader classLoader) {
    try (Input input = new Input(compressionMode.getCompressor().decompress(inputStream))) {
      Object object = serializationMapper.mapAfterDeserialization(createKryo(classLoader).readClassAndObject(input));
      return object == null ? null : (T) injector.inject(object);
    }
  }

  private Kryo createKryo(ClassLoader classLoader) {
    return kryoInstanceFactory.createKryoInstance(classLoader, classLoaderRepository);
  }
}
