package com.garletia.mule.runtime.module.serialization.kryo.internal;

/**
 * A class of which KryoObjectSerializerTest gives an application class loader its own copy.
 */
public class Note {

  public String text = "kept";
}
