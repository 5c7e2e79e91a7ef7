/*
 * Builds two Kryo serialization protocols, an external one and an internal one, which share the
 * compression mode, class loader repository, execution class loader and injector and differ only
 * in the Kryo instance factory each one gets. The three collaborators come in through the injected
 * setters and must all be set before initialise(), which reads them to build both protocols. Until
 * initialise() has run, both getters return null.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.garletia.mule.runtime.module.serialization.kryo.internal.compression.KryoCompressionMode;
import com.garletia.mule.runtime.module.serialization.kryo.internal.protocol.KryoSerializationProtocol;

import jakarta.inject.Inject;

import org.mule.runtime.api.component.AbstractComponent;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.serialization.ObjectSerializer;
import org.mule.runtime.api.serialization.SerializationProtocol;
import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.core.api.context.ExecutionClassLoaderSupplier;
import org.mule.runtime.core.api.registry.IllegalDependencyInjectionException;
import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;

/**
 * A {@link ObjectSerializer} based on Kryo
 */
public class KryoObjectSerializer extends AbstractComponent implements ObjectSerializer, Initialisable {

  private final KryoCompressionMode compressionMode;
  /**
   * These are volatile so that a thread calling the getters sees the protocols once initialise()
   * has assigned them.
   */
  private volatile KryoSerializationProtocol externalKryoSerializationProtocol;
  private volatile KryoSerializationProtocol internalKryoSerializationProtocol;
  /**
   * This field is left unset until injection and is handed unchanged to both protocols.
   */
  private ClassLoaderRepository classLoaderRepository;
  private ExecutionClassLoaderSupplier executionClassLoaderSupplier;
  private MuleContext muleContext;

  /**
   * The default is no compression, so the streams pass through unchanged.
   */
  public KryoObjectSerializer() {
    this(KryoCompressionMode.NONE);
  }

  /**
   * Creates a new instance with the given {@code compressionMode}
   *
   * @param compressionMode the compression mode to use. Cannot be {@code null}
   */
  public KryoObjectSerializer(KryoCompressionMode compressionMode) {
    // The mode is stored with no null check, so a null mode only shows up when initialise() passes
    // it to the protocol constructors.
    this.compressionMode = compressionMode;
  }

  public SerializationProtocol getInternalProtocol() {
    return internalKryoSerializationProtocol;
  }

  public SerializationProtocol getExternalProtocol() {
    return externalKryoSerializationProtocol;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialise() throws InitialisationException {
    // Only dependency-injection failures are caught here. If a setter was never called,
    // dereferencing the supplier or the context throws a NullPointerException instead of an
    // InitialisationException.
    try {
      externalKryoSerializationProtocol =
          new KryoSerializationProtocol(new ExternalKryoInstanceFactory(),
                                        compressionMode,
                                        classLoaderRepository,
                                        executionClassLoaderSupplier.getExecutionClassLoader(),
                                        muleContext.getInjector());
      // Each protocol asks the supplier for the execution class loader separately, so both get
      // whatever the supplier returns at this moment.
      internalKryoSerializationProtocol =
          new KryoSerializationProtocol(new InternalKryoInstanceFactory(),
                                        compressionMode,
                                        classLoaderRepository,
                                        executionClassLoaderSupplier.getExecutionClassLoader(),
                                        muleContext.getInjector());
    } catch (IllegalDependencyInjectionException e) {
      throw new InitialisationException(e, this);
    }

    // Both protocols are built before either one is initialised, so a construction failure leaves
    // neither of them initialised.
    externalKryoSerializationProtocol.initialise();
    internalKryoSerializationProtocol.initialise();
  }

  @Inject
  public void setClassLoaderRepository(ClassLoaderRepository classLoaderRepository) {
    this.classLoaderRepository = classLoaderRepository;
  }

  @Inject
  public void setExecutionClassLoaderSupplier(ExecutionClassLoaderSupplier executionClassLoaderSupplier) {
    this.executionClassLoaderSupplier = executionClassLoaderSupplier;
  }

  @Inject
  public void setMuleContext(MuleContext muleContext) {
    this.muleContext = muleContext;
  }
}
