/*
 * Stand-in for the host runtime's Authentication: what a security context holds.
 */
package org.mule.runtime.api.security;

public interface Authentication {
}
