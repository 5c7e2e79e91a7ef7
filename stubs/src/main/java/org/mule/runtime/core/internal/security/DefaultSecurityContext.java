/*
 * Stand-in for the host runtime's DefaultSecurityContext: holds the current authentication.
 */
package org.mule.runtime.core.internal.security;

import org.mule.runtime.api.security.Authentication;

public class DefaultSecurityContext {

  private final Authentication authentication;

  public DefaultSecurityContext(Authentication authentication) {
    this.authentication = authentication;
  }

  public Authentication getAuthentication() {
    return authentication;
  }
}
