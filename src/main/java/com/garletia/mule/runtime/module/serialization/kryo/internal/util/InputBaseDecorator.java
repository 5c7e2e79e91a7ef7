/*
 * An abstract Input subclass whose overridden methods each forward to a wrapped Input, so a
 * subclass can override only the calls it needs to change and inherit plain delegation for the
 * rest. Cursor, limit, buffer and stream state that these overrides report all belong to the
 * wrapped input, and reads through the decorator advance that input's position. Any Input method
 * not overridden here, such as setPosition or setLimit, works on this object's own inherited
 * fields, which the implicit no-argument super constructor sets up, and not on the wrapped input.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.util;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a decorator to extend {@link Input} instances.
 */
public abstract class InputBaseDecorator extends Input {

  /**
   * The single target of every override below; it is fixed at construction and owns the read
   * position.
   */
  private final Input decorated;

  /**
   * This constructor should only be called from sub-classes
   *
   * @param decorated the {@link Input} every call is delegated to
   */
  public InputBaseDecorator(Input decorated) {
    // Nothing is checked here, so a null argument only shows up as a NullPointerException on the
    // first forwarded call.
    this.decorated = decorated;
  }

  @Override
  public byte[] getBuffer() {
    return decorated.getBuffer();
  }

  @Override
  public InputStream getInputStream() {
    return decorated.getInputStream();
  }

  @Override
  public long total() {
    return decorated.total();
  }

  @Override
  public int position() {
    // Reports the wrapped input's cursor, so code that copies position() and limit(), as
    // InputBufferUtils does, sees the wrapped input's state.
    return decorated.position();
  }

  @Override
  public int limit() {
    return decorated.limit();
  }

  @Override
  public void rewind() {
    // Resets the wrapped input's cursor; this object's own inherited position is left as it is.
    decorated.rewind();
  }

  @Override
  public void skip(int count) throws KryoException {
    // The int overload returns nothing, while the long overload further down returns the count
    // skipped; both are forwarded so neither falls back to Input's own logic.
    decorated.skip(count);
  }

  @Override
  public boolean eof() {
    return decorated.eof();
  }

  @Override
  public int available() throws IOException {
    return decorated.available();
  }

  @Override
  public int read() throws KryoException {
    return decorated.read();
  }

  @Override
  public int read(byte[] bytes) throws KryoException {
    // Forwarded directly instead of through the three-argument overload, so a subclass that
    // overrides only read(bytes, offset, count) does not intercept this call.
    return decorated.read(bytes);
  }

  @Override
  public int read(byte[] bytes, int offset, int count) throws KryoException {
    return decorated.read(bytes, offset, count);
  }

  @Override
  public long skip(long count) throws KryoException {
    return decorated.skip(count);
  }

  @Override
  public void close() throws KryoException {
    // Closing the decorator closes the wrapped input and whatever stream it holds.
    decorated.close();
  }

  @Override
  public byte readByte() throws KryoException {
    return decorated.readByte();
  }

  @Override
  public int readByteUnsigned() throws KryoException {
    return decorated.readByteUnsigned();
  }

  @Override
  public byte[] readBytes(int length) throws KryoException {
    return decorated.readBytes(length);
  }

  @Override
  public void readBytes(byte[] bytes) throws KryoException {
    // Like read(byte[]), this is not routed through readBytes(bytes, offset, count), so a subclass
    // must override each overload it wants to change.
    decorated.readBytes(bytes);
  }

  @Override
  public void readBytes(byte[] bytes, int offset, int count) throws KryoException {
    decorated.readBytes(bytes, offset, count);
  }

  @Override
  public int readInt() throws KryoException {
    return decorated.readInt();
  }

  @Override
  public int readInt(boolean optimizePositive) throws KryoException {
    // The fixed-width and variable-length int reads are separate overrides, so changing one leaves
    // the other forwarding unchanged.
    return decorated.readInt(optimizePositive);
  }

  @Override
  public int readVarInt(boolean optimizePositive) throws KryoException {
    return decorated.readVarInt(optimizePositive);
  }

  @Override
  public boolean canReadInt() throws KryoException {
    // Answered entirely by the wrapped input's buffer and stream.
    return decorated.canReadInt();
  }

  @Override
  public boolean canReadLong() throws KryoException {
    return decorated.canReadLong();
  }

  @Override
  public String readString() {
    return decorated.readString();
  }

  @Override
  public StringBuilder readStringBuilder() {
    return decorated.readStringBuilder();
  }

  @Override
  public float readFloat() throws KryoException {
    return decorated.readFloat();
  }

  @Override
  public float readFloat(float precision, boolean optimizePositive) throws KryoException {
    // The precision and optimizePositive arguments pass through unchanged, so the wrapped input
    // decides the encoding.
    return decorated.readFloat(precision, optimizePositive);
  }

  @Override
  public short readShort() throws KryoException {
    return decorated.readShort();
  }

  @Override
  public int readShortUnsigned() throws KryoException {
    return decorated.readShortUnsigned();
  }

  @Override
  public long readLong() throws KryoException {
    return decorated.readLong();
  }

  @Override
  public long readLong(boolean optimizePositive) throws KryoException {
    return decorated.readLong(optimizePositive);
  }

  @Override
  public long readVarLong(boolean optimizePositive) throws KryoException {
    return decorated.readVarLong(optimizePositive);
  }

  @Override
  public boolean readBoolean() throws KryoException {
    return decorated.readBoolean();
  }

  @Override
  public char readChar() throws KryoException {
    return decorated.readChar();
  }

  @Override
  public double readDouble() throws KryoException {
    return decorated.readDouble();
  }

  @Override
  public double readDouble(double precision, boolean optimizePositive) throws KryoException {
    return decorated.readDouble(precision, optimizePositive);
  }

  @Override
  public int[] readInts(int length, boolean optimizePositive) throws KryoException {
    return decorated.readInts(length, optimizePositive);
  }

  @Override
  public long[] readLongs(int length, boolean optimizePositive) throws KryoException {
    return decorated.readLongs(length, optimizePositive);
  }

  @Override
  public int[] readInts(int length) throws KryoException {
    // Each array overload is forwarded on its own, and the optimizePositive variants above do not
    // pass through these.
    return decorated.readInts(length);
  }

  @Override
  public long[] readLongs(int length) throws KryoException {
    return decorated.readLongs(length);
  }

  @Override
  public float[] readFloats(int length) throws KryoException {
    return decorated.readFloats(length);
  }

  @Override
  public short[] readShorts(int length) throws KryoException {
    return decorated.readShorts(length);
  }

  @Override
  public char[] readChars(int length) throws KryoException {
    return decorated.readChars(length);
  }

  @Override
  public double[] readDoubles(int length) throws KryoException {
    return decorated.readDoubles(length);
  }
}
