/*
 * Stand-in for the host runtime's SerializationProtocol: turns objects into bytes or a stream and back.
 */
package org.mule.runtime.api.serialization;

import java.io.InputStream;
import java.io.OutputStream;

public interface SerializationProtocol {

  byte[] serialize(Object object);

  void serialize(Object object, OutputStream out);

  <T> T deserialize(byte[] bytes);

  <T> T deserialize(byte[] bytes, ClassLoader classLoader);

  <T> T deserialize(InputStream inputStream);

  <T> T deserialize(InputStream inputStream, ClassLoader classLoader);
}
