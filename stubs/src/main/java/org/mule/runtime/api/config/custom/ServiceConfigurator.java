/*
 * Stand-in for the host runtime's ServiceConfigurator: found through java.util.ServiceLoader, it registers a
 * module's services.
 */
package org.mule.runtime.api.config.custom;

public interface ServiceConfigurator {

  void configure(CustomizationService customizationService);
}
