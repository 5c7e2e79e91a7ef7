/*
 * Stand-in for the host runtime's AbstractComponent: the base class of the runtime's components.
 */
package org.mule.runtime.api.component;

public abstract class AbstractComponent {
}
