/*
 * Stand-in for the host runtime's Initialisable: an object that the runtime initialises once it is built and injected.
 */
package org.mule.runtime.api.lifecycle;

public interface Initialisable {

  void initialise() throws InitialisationException;
}
