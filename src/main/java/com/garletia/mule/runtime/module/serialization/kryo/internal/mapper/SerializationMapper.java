/*
 * Hooks that transform a value before serialization and after deserialization.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.mapper;

public interface SerializationMapper {

  Object mapBeforeSerialization(Object object);

  Object mapAfterDeserialization(Object object);

}
