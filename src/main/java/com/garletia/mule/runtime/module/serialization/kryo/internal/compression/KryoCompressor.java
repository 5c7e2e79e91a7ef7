package com.garletia.mule.runtime.module.serialization.kryo.internal.compression;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contract for compression strategies used by the {@link KryoObjectSerializer}
 */
public interface KryoCompressor {

  /**
   * Compresses the given {@code outputStream}
   *
   * @param outputStream an {@link OutputStream}
   * @return a new {@link OutputStream} which compresses the input data
   */
  OutputStream compress(OutputStream outputStream);

  /**
   * Decompresses the given {@code inputStream}
   *
   * @param inputStream an {@link InputStream}
   * @return a new {@link InputStream} which uncompresses the input data
   */
  InputStream decompress(InputStream inputStream);

}
