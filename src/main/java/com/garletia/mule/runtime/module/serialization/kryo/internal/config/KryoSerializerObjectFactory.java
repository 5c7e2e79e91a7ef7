/*
 * Builds the Kryo object serializer when the runtime asks this factory for its component.
 * doGetObject creates a serializer with the configured compression mode, then passes it the three
 * injected runtime services through setters. The compression mode must be set, and the fields
 * injected, before doGetObject runs; the fields are passed on as they stand at that moment.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.config;

import com.garletia.mule.runtime.module.serialization.kryo.internal.KryoObjectSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.compression.KryoCompressionMode;

import jakarta.inject.Inject;

import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.core.api.context.ExecutionClassLoaderSupplier;
import org.mule.runtime.dsl.api.component.AbstractComponentFactory;
import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;

public class KryoSerializerObjectFactory extends AbstractComponentFactory<KryoObjectSerializer> {

  /**
   * Used whenever setCompressionMode is never called.
   */
  private KryoCompressionMode compressionMode = KryoCompressionMode.NONE;

  @Inject
  private ClassLoaderRepository classLoaderRepository;

  @Inject
  private ExecutionClassLoaderSupplier executionClassLoaderSupplier;

  @Inject
  private MuleContext muleContext;

  @Override
  public KryoObjectSerializer doGetObject() throws Exception {
    // A new serializer is made on every call, so changing the compression mode later affects only
    // serializers built afterwards.
    KryoObjectSerializer kryoObjectSerializer = new KryoObjectSerializer(compressionMode);
    kryoObjectSerializer.setClassLoaderRepository(classLoaderRepository);
    kryoObjectSerializer.setExecutionClassLoaderSupplier(executionClassLoaderSupplier);
    kryoObjectSerializer.setMuleContext(muleContext);
    return kryoObjectSerializer;
  }

  public void setCompressionMode(KryoCompressionMode compressionMode) {
    this.compressionMode = compressionMode;
  }

  public KryoCompressionMode getCompressionMode() {
    return compressionMode;
  }
}
