/*
 * Adapts deflate compression to the compressor contract by wrapping the caller's streams in the JDK
 * deflater and inflater streams. Closing the returned output stream finishes the compressed data.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.compression;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A {@link KryoCompressor} which uses a {@link DeflaterOutputStream}
 */
final class DeflateKryoCompressor implements KryoCompressor {

  @Override
  public OutputStream compress(OutputStream outputStream) {
    return new DeflaterOutputStream(outputStream);
  }

  @Override
  public InputStream decompress(InputStream inputStream) {
    return new InflaterInputStream(inputStream);
  }
}
