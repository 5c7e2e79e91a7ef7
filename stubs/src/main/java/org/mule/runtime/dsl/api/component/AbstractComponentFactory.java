/*
 * Stand-in for the host runtime's AbstractComponentFactory: builds the object that a configuration element
 * describes, once the runtime has set and injected the factory.
 */
package org.mule.runtime.dsl.api.component;

public abstract class AbstractComponentFactory<T> {

  public abstract T doGetObject() throws Exception;

  public T getObject() throws Exception {
    return doGetObject();
  }
}
