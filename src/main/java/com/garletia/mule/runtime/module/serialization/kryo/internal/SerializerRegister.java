package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.Kryo;

/**
 * A {@link SerializerRegister} registers a given
 * list of custom {@link Serializer} objects into a {@link Kryo}
 */
public interface SerializerRegister {

  /**
   * Registers the custom serializers into the given {@code kryo}
   *
   * @param kryo the kryo
   */
  void registerSerializers(Kryo kryo);

}
