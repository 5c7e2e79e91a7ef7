/*
 * Kryo serializer for DefaultSecurityContext that stores only its Authentication, with its class
 * so any Authentication type can be restored. read builds a new context around the authentication
 * read back, which may be null.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.mule.runtime.api.security.Authentication;
import org.mule.runtime.core.internal.security.DefaultSecurityContext;

public class DefaultSecurityContextSerializer extends Serializer<DefaultSecurityContext> {

  @Override
  public void write(Kryo kryo, Output output, DefaultSecurityContext object) {
    kryo.writeClassAndObject(output, object.getAuthentication());
  }

  @Override
  public DefaultSecurityContext read(Kryo kryo, Input input, Class<DefaultSecurityContext> type) {
    Authentication authentication = (Authentication) kryo.readClassAndObject(input);
    return new DefaultSecurityContext(authentication);
  }

}
