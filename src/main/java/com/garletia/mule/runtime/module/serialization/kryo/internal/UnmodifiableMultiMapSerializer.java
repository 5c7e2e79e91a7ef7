/*
 * Makes unmodifiable MultiMaps survive serialization. It writes them the same way as the parent
 * class, reads them back as an ordinary MultiMap, and then wraps that result as unmodifiable
 * again.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import org.mule.runtime.api.util.MultiMap;

/**
 * Kryo {@link Serializer} for unmodifiable {@link MultiMap} instances.
 */
class UnmodifiableMultiMapSerializer extends MultiMapKryoSerializer {

  @Override
  public MultiMap read(final Kryo kryo, final Input input, final Class<MultiMap> type) {
    return MultiMap.unmodifiableMultiMap(super.read(kryo, input, type));
  }

  public static void registerSerializers(final Kryo kryo) {
    // The unmodifiable wrapper's class is taken from a sample instance, because that is the
    // runtime class Kryo will see. The class is registered with this serializer so that it reads
    // back as unmodifiable.
    kryo.register(MultiMap.unmodifiableMultiMap(new MultiMap()).getClass(), new UnmodifiableMultiMapSerializer());
  }

}
