/*
 * Kryo serializer for DefaultMuleAuthentication that writes the credentials as the characters of
 * their toString, the properties as a HashMap and the principal as a String. read takes them in
 * the same order, builds new DefaultMuleCredentials from the principal and the characters, and
 * applies the properties only when some were stored.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.HashMap;
import java.util.Map;

import org.mule.runtime.api.security.DefaultMuleAuthentication;
import org.mule.runtime.core.api.security.DefaultMuleCredentials;

public class DefaultMuleAuthenticationSerializer extends Serializer<DefaultMuleAuthentication> {

  @Override
  public void write(Kryo kryo, Output output, DefaultMuleAuthentication object) {
    // getCredentials must not be null here, because toString is called on it directly.
    kryo.writeObjectOrNull(output, object.getCredentials().toString().toCharArray(), char[].class);
    kryo.writeObjectOrNull(output, object.getProperties(), HashMap.class);
    kryo.writeObjectOrNull(output, object.getPrincipal(), String.class);
  }

  @Override
  public DefaultMuleAuthentication read(Kryo kryo, Input input, Class<DefaultMuleAuthentication> type) {
    char[] credentials = kryo.readObjectOrNull(input, char[].class);
    Map<String, Object> properties = kryo.readObjectOrNull(input, HashMap.class);
    String user = kryo.readObjectOrNull(input, String.class);
    // The principal read last is used as the user name, so it pairs with the characters read
    // first.
    DefaultMuleAuthentication authentication = new DefaultMuleAuthentication(new DefaultMuleCredentials(user, credentials));
    // With null properties, setProperties is not called at all; otherwise its return value is what
    // the caller receives.
    if (properties != null) {
      return authentication.setProperties(properties);
    }
    return authentication;
  }
}
