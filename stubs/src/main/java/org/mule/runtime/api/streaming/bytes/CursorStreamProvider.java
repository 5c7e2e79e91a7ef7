/*
 * Stand-in for the host runtime's CursorStreamProvider: content that can be read again, a new stream each time.
 */
package org.mule.runtime.api.streaming.bytes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CursorStreamProvider {

  private final byte[] content;

  public CursorStreamProvider(byte[] content) {
    this.content = content;
  }

  public InputStream openCursor() {
    return new ByteArrayInputStream(content);
  }
}
