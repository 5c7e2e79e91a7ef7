/*
 * Stand-in for the host runtime's DefaultMuleAuthentication: an authentication by credentials, whose principal is
 * the credentials' user, with properties.
 */
package org.mule.runtime.api.security;

import java.util.Map;

public class DefaultMuleAuthentication implements Authentication {

  private final Credentials credentials;
  private Map<String, Object> properties;

  public DefaultMuleAuthentication(Credentials credentials) {
    this.credentials = credentials;
  }

  public Credentials getCredentials() {
    return credentials;
  }

  public Object getPrincipal() {
    return credentials.getUsername();
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public DefaultMuleAuthentication setProperties(Map<String, Object> properties) {
    this.properties = properties;
    return this;
  }
}
