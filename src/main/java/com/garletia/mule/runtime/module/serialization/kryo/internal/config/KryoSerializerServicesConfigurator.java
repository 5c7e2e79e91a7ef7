/*
 * Registers KryoObjectSerializer with the runtime's customization service under the name
 * "kryo.serializer", so the runtime can create it as a custom service.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.config;

import com.garletia.mule.runtime.module.serialization.kryo.internal.KryoObjectSerializer;

import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.api.config.custom.ServiceConfigurator;

public class KryoSerializerServicesConfigurator implements ServiceConfigurator {

  @Override
  public void configure(CustomizationService customizationService) {
    customizationService.registerCustomServiceClass("kryo.serializer", KryoObjectSerializer.class, true);
  }
}
