/*
 * Stand-in for the host runtime's CustomizationService: where a ServiceConfigurator registers service classes by id.
 */
package org.mule.runtime.api.config.custom;

public interface CustomizationService {

  <T> void registerCustomServiceClass(String serviceId, Class<T> serviceClass, boolean baseContext);
}
