/*
 * Stand-in for the host runtime's DefaultMuleCredentials: a user and a password; its text is the password's.
 */
package org.mule.runtime.core.api.security;

import org.mule.runtime.api.security.Credentials;

public class DefaultMuleCredentials implements Credentials {

  private final String username;
  private final char[] password;

  public DefaultMuleCredentials(String username, char[] password) {
    this.username = username;
    this.password = password;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String toString() {
    return new String(password);
  }
}
