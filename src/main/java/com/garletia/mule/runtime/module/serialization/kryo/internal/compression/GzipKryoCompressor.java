/*
 * Adapts gzip compression to the compressor contract by wrapping the caller's streams in the JDK
 * gzip streams. Construction failures become MuleRuntimeExceptions, so callers never have to
 * handle a checked exception.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.compression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;

/**
 * A {@link KryoCompressor} which uses a {@link GZIPOutputStream}
 */
final class GzipKryoCompressor implements KryoCompressor {

  @Override
  public OutputStream compress(OutputStream outputStream) {
    try {
      // The GZIPOutputStream constructor writes the gzip header to the underlying stream right
      // away, which is why creating it can throw an IOException.
      return new GZIPOutputStream(outputStream);
    } catch (IOException e) {
      throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("Could not create GZip output compression delegate"),
                                     e);
    }
  }

  @Override
  public InputStream decompress(InputStream inputStream) {
    try {
      // The GZIPInputStream constructor reads and checks the header at once, so an empty or
      // non-gzip stream fails here rather than on the first read.
      return new GZIPInputStream(inputStream);
    } catch (IOException e) {
      throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("Could not create GZip input compression delegate"),
                                     e);
    }
  }
}
