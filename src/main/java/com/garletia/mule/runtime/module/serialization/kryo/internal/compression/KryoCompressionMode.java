/*
 * Maps each compression mode to the compressor that applies it. Every constant holds one
 * compressor instance, created with the enum and shared by all callers of that mode.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.compression;

/**
 * Contract for compression modes for {@link KryoObjectSerializer}
 */
public enum KryoCompressionMode {

  /**
   * Null object which doesn't apply compression
   */
  NONE(new NullKryoCompressor()),

  /**
   * Compression using the deflate algorithm
   */
  DEFLATE(new DeflateKryoCompressor()),

  /**
   * Compression using the gzip algorithm
   */
  GZIP(new GzipKryoCompressor());

  /**
   * The compressor is fixed per constant and never changes after the enum is loaded.
   */
  private final KryoCompressor compressor;

  KryoCompressionMode(KryoCompressor compressor) {
    this.compressor = compressor;
  }

  public KryoCompressor getCompressor() {
    return compressor;
  }

}
