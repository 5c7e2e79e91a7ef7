/*
 * Stand-in for the host runtime's ExecutionClassLoaderSupplier: the class loader the application runs with.
 */
package org.mule.runtime.core.api.context;

public interface ExecutionClassLoaderSupplier {

  ClassLoader getExecutionClassLoader();
}
