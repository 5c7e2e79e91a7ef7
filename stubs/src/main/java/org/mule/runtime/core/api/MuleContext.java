/*
 * Stand-in for the host runtime's MuleContext: the context of the running application.
 */
package org.mule.runtime.core.api;

public interface MuleContext {

  Injector getInjector();
}
