/*
 * Stand-in for the host runtime's IllegalDependencyInjectionException: a dependency that could not be injected.
 */
package org.mule.runtime.core.api.registry;

public class IllegalDependencyInjectionException extends RuntimeException {

  public IllegalDependencyInjectionException(String message, Throwable cause) {
    super(message, cause);
  }
}
