/*
 * Stand-in for the host runtime's InitialisationException: the failure of an object's initialise().
 */
package org.mule.runtime.api.lifecycle;

public class InitialisationException extends Exception {

  public InitialisationException(Throwable cause, Initialisable component) {
    super("Could not initialise " + component, cause);
  }
}
