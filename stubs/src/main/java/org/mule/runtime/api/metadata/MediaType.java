/*
 * Stand-in for the host runtime's MediaType: a media type parsed from and written back as its RFC text.
 */
package org.mule.runtime.api.metadata;

public final class MediaType {

  public static final MediaType ANY = parse("*/*");

  private final String primaryType;
  private final String subType;
  /**
   * Parameters stay one unparsed string here, while the runtime's MediaType parses them into named
   * values and a charset.
   */
  private final String parameters;

  private MediaType(String primaryType, String subType, String parameters) {
    this.primaryType = primaryType;
    this.subType = subType;
    this.parameters = parameters;
  }

  public static MediaType parse(String rfcText) {
    String[] parts = rfcText.split(";", 2);
    String[] types = parts[0].trim().toLowerCase().split("/", 2);
    if (types.length < 2) {
      throw new IllegalArgumentException("Not a media type: " + rfcText);
    }
    return new MediaType(types[0], types[1], parts.length > 1 ? parts[1].trim() : null);
  }

  public String toRfcString() {
    return primaryType + "/" + subType + (parameters == null ? "" : "; " + parameters);
  }
}
