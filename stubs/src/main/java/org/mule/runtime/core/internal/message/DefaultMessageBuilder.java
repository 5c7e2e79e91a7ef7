/*
 * Stand-in for the host runtime's DefaultMessageBuilder: builds a message from its payload and attributes.
 */
package org.mule.runtime.core.internal.message;

import org.mule.runtime.api.metadata.TypedValue;

public class DefaultMessageBuilder {

  private TypedValue payload;
  private TypedValue attributes;

  public DefaultMessageBuilder payload(TypedValue payload) {
    this.payload = payload;
    return this;
  }

  public DefaultMessageBuilder attributes(TypedValue attributes) {
    this.attributes = attributes;
    return this;
  }
}
