/*
 * Stand-in for the host runtime's I18nMessageFactory: builds messages that are not looked up in a bundle.
 */
package org.mule.runtime.api.i18n;

public class I18nMessageFactory {

  public static I18nMessage createStaticMessage(String message) {
    return new I18nMessage(message);
  }
}
