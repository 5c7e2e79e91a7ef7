/*
 * Builds the Kryo instances of the external protocol: Kryo's default class resolution, behind the
 * allowlist that DefaultSerializationAllowlist reads from its resource. The allowlist is built once
 * a factory, and each instance gets the module's serializers in one fixed order, which writer and
 * reader must share. InternalKryoInstanceFactory extends this with its own class resolution.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.ClassResolver;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.ClosureSerializer;
import com.esotericsoftware.kryo.util.DefaultClassResolver;
import com.esotericsoftware.kryo.util.MapReferenceResolver;
import com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist.AllowlistEnforcingClassResolver;
import com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist.DefaultSerializationAllowlist;
import com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist.SerializationAllowlist;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.AtomicReferenceSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.BulkItemSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.BulkOperationResultSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.DefaultMessageBuilderSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.DefaultMuleAuthenticationSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.DefaultSecurityContextSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.DynamicDelegateDataTypeKryoSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.EitherSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.FlowConstructStatisticsSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.LegacyClosureConsumingSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.ReentrantReadWriteLockSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.ResultSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.StoreValueSerializer;
import com.garletia.mule.runtime.module.serialization.kryo.internal.serializers.StoredObjectSerializer;

import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.mule.runtime.api.bulk.BulkItem;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.security.DefaultMuleAuthentication;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.SerializableLazyValue;
import org.mule.runtime.core.internal.management.stats.DefaultFlowConstructStatistics;
import org.mule.runtime.core.internal.message.DefaultMessageBuilder;
import org.mule.runtime.core.internal.security.DefaultSecurityContext;
import org.mule.runtime.core.internal.util.store.MonitoredObjectStoreWrapper;
import org.mule.runtime.core.internal.util.store.PersistentObjectStorePartition;
import org.mule.runtime.core.privileged.metadata.DefaultMapDataType;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;
import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * Creates the {@link Kryo} instances of the external serialization protocol.
 */
public class ExternalKryoInstanceFactory implements SerializerRegister {

  /**
   * Fixed at construction and shared by every Kryo this factory creates. Each createKryoInstance
   * call wraps it in a new enforcing resolver, so the allowlist is built once per factory while
   * resolver state stays with one instance.
   */
  private final SerializationAllowlist allowlist;

  /**
   * The public constructor gives the external protocol its default allowlist. The protected one
   * lets a subclass choose another, as InternalKryoInstanceFactory does with one that applies no
   * allowlist.
   */
  public ExternalKryoInstanceFactory() {
    this(new DefaultSerializationAllowlist());
  }

  protected ExternalKryoInstanceFactory(SerializationAllowlist allowlist) {
    this.allowlist = allowlist;
  }

  /**
   * Creates a new {@link Kryo}, ready to write or read one stream
   *
   * @param classLoader the class loader that classes are read back from
   * @param classLoaderRepository the repository of the applications' class loaders
   * @return a new {@link Kryo}
   */
  public Kryo createKryoInstance(ClassLoader classLoader, ClassLoaderRepository classLoaderRepository) {
    // The resolver from createClassResolver sits inside the allowlist wrapper, so an override
    // changes how class names are written and read while every class still passes the allowlist
    // check. A null repository is passed on as an empty Optional. MapReferenceResolver turns on
    // reference tracking, so an object met twice in one graph is written once and then as a back
    // reference.
    Kryo kryo = new Kryo(new AllowlistEnforcingClassResolver(createClassResolver(classLoaderRepository), allowlist,
                                                             Optional.ofNullable(classLoaderRepository)),
                         new MapReferenceResolver());
    // Class names read from the stream resolve through this loader. KryoSerializationProtocol
    // passes the loader given to deserialize, or else its execution loader, so the same bytes can
    // yield classes from different loaders.
    kryo.setClassLoader(classLoader);
    // Classes without a no-arg constructor, such as SerializedLambda, are created through Objenesis.
    kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    // Serializers are registered last, after the resolver, class loader and instantiator are set.
    // Each call builds new serializer objects, so no serializer is shared between two instances.
    registerSerializers(kryo);
    return kryo;
  }

  /**
   * Hook that decides how class names are written and read. This default writes plain names. The
   * repository is passed so that an override such as InternalKryoInstanceFactory's can map class
   * loaders to ids.
   */
  protected ClassResolver createClassResolver(ClassLoaderRepository classLoaderRepository) {
    return new DefaultClassResolver();
  }

  /**
   * Each register call without an explicit id takes Kryo's next free id, and the stream carries
   * that id for these classes. Inserting, removing or reordering a call here shifts the id of
   * every later registration, and bytes written with the old order no longer read.
   */
  @Override
  public void registerSerializers(Kryo kryo) {
    kryo.register(TypedValue.class, new TypedValueKryoSerializer());
    // SimpleDataTypeKryoSerializer writes the data type's Java class through Kryo itself, so that
    // class goes through the same allowlist-wrapped resolver as every other class in the stream.
    kryo.register(DataType.class, new SimpleDataTypeKryoSerializer<>());
    kryo.register(DefaultMapDataType.class, new MapDataTypeKryoSerializer());
    kryo.register(DataType.DynamicDelegateDataType.class, new DynamicDelegateDataTypeKryoSerializer<>());
    kryo.register(DataType.DynamicCollectionDelegateDataType.class,
                  new DynamicDelegateDataTypeKryoSerializer.DynamicCollectionDelegateDataTypeKryoSerializer());
    kryo.register(DataType.DynamicMapDelegateDataType.class,
                  new DynamicDelegateDataTypeKryoSerializer.DynamicMapDelegateDataTypeKryoSerializer());
    kryo.register(MultiMap.class, new MultiMapKryoSerializer());
    // This static call registers whatever classes UnmodifiableMultiMapSerializer chooses, so the
    // ids of all registrations after it depend on how many that method adds.
    UnmodifiableMultiMapSerializer.registerSerializers(kryo);
    kryo.register(SerializableLazyValue.class, new SerializableLazyValueSerializer());
    kryo.register(LinkedHashMap.class, new LinkedHashMapSerializer());
    kryo.register(AtomicReference.class, new AtomicReferenceSerializer());
    kryo.register(BulkItem.class, new BulkItemSerializer<>());
    kryo.register(BulkOperationResult.class, new BulkOperationResultSerializer<>());
    kryo.register(DefaultMessageBuilder.class, new DefaultMessageBuilderSerializer());
    kryo.register(DefaultMuleAuthentication.class, new DefaultMuleAuthenticationSerializer());
    kryo.register(DefaultSecurityContext.class, new DefaultSecurityContextSerializer());
    kryo.register(Either.class, new EitherSerializer<>());
    kryo.register(Result.class, new ResultSerializer());
    kryo.register(PersistentObjectStorePartition.StoreValue.class, new StoreValueSerializer<>());
    kryo.register(MonitoredObjectStoreWrapper.StoredObject.class, new StoredObjectSerializer<>());
    // This is the only serializer here that is built with the Kryo it is registered on. A new one
    // is made for each instance, so it is never tied to another Kryo.
    kryo.register(DefaultFlowConstructStatistics.class, new FlowConstructStatisticsSerializer(kryo));
    kryo.register(ReentrantReadWriteLock.class, new ReentrantReadWriteLockSerializer());
    // A lambda persisted by an older runtime reads as null, and writing one is refused.
    kryo.register(ClosureSerializer.Closure.class, new LegacyClosureConsumingSerializer());
  }
}
