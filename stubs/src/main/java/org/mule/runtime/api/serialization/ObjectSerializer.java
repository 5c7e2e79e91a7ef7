/*
 * Stand-in for the host runtime's ObjectSerializer: the two protocols the runtime serializes through.
 */
package org.mule.runtime.api.serialization;

public interface ObjectSerializer {

  SerializationProtocol getInternalProtocol();

  SerializationProtocol getExternalProtocol();
}
