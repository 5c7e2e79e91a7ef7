/*
 * Stand-in for the host runtime's Credentials: a user's name and secret.
 */
package org.mule.runtime.api.security;

public interface Credentials {

  String getUsername();
}
