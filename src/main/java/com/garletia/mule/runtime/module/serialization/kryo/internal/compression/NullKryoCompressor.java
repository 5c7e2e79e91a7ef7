/*
 * Returns the very same streams it receives, so the NONE mode adds no framing and closing the
 * returned stream closes the caller's stream.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.compression;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A no-op {@link KryoCompressor} implementation
 */
final class NullKryoCompressor implements KryoCompressor {

  @Override
  public OutputStream compress(OutputStream outputStream) {
    return outputStream;
  }

  @Override
  public InputStream decompress(InputStream inputStream) {
    return inputStream;
  }
}
