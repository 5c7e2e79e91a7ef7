/*
 * Stand-in for the host runtime that loads this module, doing the runtime's part and no more: it finds the
 * ServiceConfigurators through java.util.ServiceLoader, keeps the service classes they register by id, injects
 * @Inject fields and setters by type from its own objects (a ClassLoaderRepository of the class loaders registered
 * with it, an ExecutionClassLoaderSupplier giving the thread's context class loader, and the MuleContext), and builds
 * and initialises the serializer. Its main sends key=value pairs through both protocols:
 * [NONE|DEFLATE|GZIP] key=value...
 */
package org.mule.runtime.standin;

import com.garletia.mule.runtime.module.serialization.kryo.internal.compression.KryoCompressionMode;
import com.garletia.mule.runtime.module.serialization.kryo.internal.config.KryoSerializerObjectFactory;

import jakarta.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.api.config.custom.ServiceConfigurator;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.serialization.ObjectSerializer;
import org.mule.runtime.api.serialization.SerializationProtocol;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.core.api.Injector;
import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.core.api.context.ExecutionClassLoaderSupplier;
import org.mule.runtime.core.api.registry.IllegalDependencyInjectionException;
import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;

/**
 * Run once per process: the constructor lets each ServiceConfigurator register its classes, either
 * serializer method builds, injects and initialises one serializer, and main round-trips a
 * MultiMap through the external and internal protocols.
 */
public class StandInHost implements CustomizationService, ClassLoaderRepository, Injector {

  private static final String SERIALIZER_SERVICE_ID = "kryo.serializer";

  private final Map<String, Class<?>> serviceClasses = new ConcurrentHashMap<>();
  private final Map<String, ClassLoader> classLoaders = new ConcurrentHashMap<>();
  private final MuleContext muleContext = () -> this;
  private final ExecutionClassLoaderSupplier executionClassLoaderSupplier =
      () -> Thread.currentThread().getContextClassLoader();
  private final List<Object> injectables = List.of(this, executionClassLoaderSupplier, muleContext);

  public StandInHost() {
    ServiceLoader.load(ServiceConfigurator.class).forEach(configurator -> configurator.configure(this));
  }

  @Override
  public <T> void registerCustomServiceClass(String serviceId, Class<T> serviceClass, boolean baseContext) {
    serviceClasses.put(serviceId, serviceClass);
  }

  /**
   * Registers an application's class loader under the given id.
   */
  public void registerClassLoader(String id, ClassLoader classLoader) {
    classLoaders.put(id, classLoader);
  }

  @Override
  public Optional<String> getId(ClassLoader classLoader) {
    return classLoaders.entrySet().stream().filter(entry -> entry.getValue() == classLoader).map(Map.Entry::getKey)
        .findFirst();
  }

  @Override
  public Optional<ClassLoader> find(String classLoaderId) {
    return Optional.ofNullable(classLoaders.get(classLoaderId));
  }

  @Override
  public <T> T inject(T object) {
    try {
      for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
        for (Field field : type.getDeclaredFields()) {
          if (field.isAnnotationPresent(Inject.class)) {
            field.setAccessible(true);
            field.set(object, injectable(field.getType()));
          }
        }
        for (Method method : type.getDeclaredMethods()) {
          if (method.isAnnotationPresent(Inject.class)) {
            method.setAccessible(true);
            method.invoke(object, injectable(method.getParameterTypes()[0]));
          }
        }
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalDependencyInjectionException("Could not inject " + object.getClass().getName(), e);
    }
    return object;
  }

  private Object injectable(Class<?> type) {
    // Objects are tried in the order this host, the class-loader supplier, then the context, so a
    // field typed Object always receives the host.
    return injectables.stream().filter(type::isInstance).findFirst()
        .orElseThrow(() -> new IllegalDependencyInjectionException("Nothing to inject as " + type.getName(), null));
  }

  /**
   * Builds the serializer from the service class registered as {@value #SERIALIZER_SERVICE_ID}.
   */
  public ObjectSerializer serializer() throws Exception {
    // With no class registered under the serializer id, the get gives null and this throws a
    // NullPointerException.
    return initialise(serviceClasses.get(SERIALIZER_SERVICE_ID).getConstructor().newInstance());
  }

  /**
   * Builds the serializer as a configuration element that names a compression mode does.
   */
  public ObjectSerializer serializer(KryoCompressionMode compressionMode) throws Exception {
    KryoSerializerObjectFactory factory = new KryoSerializerObjectFactory();
    factory.setCompressionMode(compressionMode);
    return initialise(inject(factory).getObject());
  }

  private ObjectSerializer initialise(Object serializer) throws Exception {
    inject(serializer);
    if (serializer instanceof Initialisable) {
      ((Initialisable) serializer).initialise();
    }
    return (ObjectSerializer) serializer;
  }

  public static void main(String[] args) throws Exception {
    KryoCompressionMode compressionMode = null;
    MultiMap<String, String> pairs = new MultiMap<>();
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      int equals = arg.indexOf('=');
      // A mode name is recognised only as the first argument; elsewhere, or as any argument
      // without a key before '=' such as "=x", the run exits with status 2.
      if (i == 0 && Arrays.stream(KryoCompressionMode.values()).anyMatch(mode -> mode.name().equals(arg))) {
        compressionMode = KryoCompressionMode.valueOf(arg);
      } else if (equals > 0) {
        pairs.put(arg.substring(0, equals), arg.substring(equals + 1));
      } else {
        System.err.println("Neither a compression mode nor key=value: " + arg);
        System.exit(2);
      }
    }
    StandInHost host = new StandInHost();
    ObjectSerializer serializer = compressionMode == null ? host.serializer() : host.serializer(compressionMode);
    TypedValue value = new TypedValue(pairs, DataType.builder().type(MultiMap.class).build());
    send("external", serializer.getExternalProtocol(), value);
    send("internal", serializer.getInternalProtocol(), value);
  }

  private static void send(String name, SerializationProtocol protocol, TypedValue value) {
    byte[] bytes = protocol.serialize(value);
    TypedValue read = protocol.deserialize(bytes);
    System.out.println(name + ": " + bytes.length + " bytes written, read back "
        + ((MultiMap<?, ?>) read.getValue()).toListValuesMap());
  }
}
