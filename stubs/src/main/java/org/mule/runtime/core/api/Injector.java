/*
 * Stand-in for the host runtime's Injector: fills an object's injection points with the runtime's objects.
 */
package org.mule.runtime.core.api;

public interface Injector {

  <T> T inject(T object);
}
