/*
 * Serializes a ReentrantReadWriteLock as a fixed byte layout that records only whether the lock is
 * fair, and rebuilds a new lock with the same fairness from that layout. write emits three blocks
 * in order: a read-lock block with a nested sync, a standalone sync, and a write-lock block with a
 * nested sync. read consumes the blocks in the same order and takes fairness from the read lock's
 * nested sync. If the stream does not start with the varInts 1 and 0 that write emits, read hands
 * off to readLegacy, which handles a layout where class bytes appear only the first time a name id
 * is met. The set of seen name ids and the extra-byte flag live on the serializer instance and
 * carry over from one read to the next.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.garletia.mule.runtime.module.serialization.kryo.internal.util.InputBufferUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReentrantReadWriteLockSerializer extends Serializer<ReentrantReadWriteLock> {

  /**
   * Class bytes for the read-lock block; the new-format read only uses their length to skip them,
   * without comparing the bytes.
   */
  private static final byte[] SERIALIZED_READ_LOCK_CLASS =
      new byte[] {106, 97, 118, 97, 46, 117, 116, 105, 108, 46, 99, 111, 110, 99, 117, 114, 114, 101, 110, 116, 46, 108, 111,
          99, 107, 115, 46, 82, 101, 101, 110, 116, 114, 97, 110, 116, 82, 101, 97, 100, 87, 114, 105, 116, 101, 76, 111, 99,
          107, 36, 82, 101, 97, 100, 76, 111, 99, -21};

  private static final byte[] SERIALIZED_WRITE_LOCK_CLASS =
      new byte[] {106, 97, 118, 97, 46, 117, 116, 105, 108, 46, 99, 111, 110, 99, 117, 114, 114, 101, 110, 116, 46, 108, 111,
          99, 107, 115, 46, 82, 101, 101, 110, 116, 114, 97, 110, 116, 82, 101, 97, 100, 87, 114, 105, 116, 101, 76, 111, 99,
          107, 36, 87, 114, 105, 116, 101, 76, 111, 99, -21};

  /**
   * The first SERIALIZED_FAIR_LOCK_CLASS.length bytes of the unfair array differ from this array,
   * so reading that many bytes and comparing them is enough to tell the two sync classes apart.
   */
  private static final byte[] SERIALIZED_FAIR_LOCK_CLASS =
      new byte[] {106, 97, 118, 97, 46, 117, 116, 105, 108, 46, 99, 111, 110, 99, 117, 114, 114, 101, 110, 116, 46, 108, 111, 99,
          107, 115, 46, 82, 101, 101, 110, 116, 114, 97, 110, 116, 82, 101, 97, 100, 87, 114, 105, 116, 101, 76, 111, 99, 107, 36,
          70, 97, 105, 114, 83, 121, 110, -29};

  private static final byte[] SERIALIZED_UNFAIR_LOCK_CLASS =
      new byte[] {106, 97, 118, 97, 46, 117, 116, 105, 108, 46, 99, 111, 110, 99, 117, 114, 114, 101, 110, 116, 46, 108, 111, 99,
          107, 115, 46, 82, 101, 101, 110, 116, 114, 97, 110, 116, 82, 101, 97, 100, 87, 114, 105, 116, 101, 76, 111, 99, 107, 36,
          78, 111,
          110, 102, 97, 105, 114, 83, 121, 110, -29};

  /**
   * The unfair array is 61 bytes and the fair one 58, so this is 3: the bytes left to skip after a
   * fair-length read finds the unfair class.
   */
  private static final int CLASSES_LENGTH_DIFFERENCE =
      SERIALIZED_UNFAIR_LOCK_CLASS.length - SERIALIZED_FAIR_LOCK_CLASS.length;

  public static final String PARSING_ERROR_MESSAGE = "Couldn't parse instance of ReentrantReadWriteLock";

  /**
   * Read back as positive varInts, these bytes give 1 then 0, which is the pattern isLegacyFormat
   * checks to pick the new-format path.
   */
  private static final byte[] CLASS_AND_NAME_ID = new byte[] {01, 00};

  /**
   * In the legacy layout, a byte with this value right after the first read-lock class bytes turns
   * on isInternalKryoInstance.
   */
  private static final byte ARTIFACT_ID = -128;

  /**
   * Name ids whose class bytes were already consumed in the legacy layout; a later block with the
   * same id is read without skipping class bytes.
   */
  private final Set<Integer> processedNameIds = new HashSet<>();
  /**
   * Once set, every first-seen lock or sync class in the legacy layout is followed by one extra
   * byte that is consumed; nothing resets it.
   */
  private boolean isInternalKryoInstance = false;

  /**
   * Custom serialization format for the ReentrantReadWriteLock that doesn't depend on the java version.
   * The structure will be the following:
   * 
   * read lock:
   * [
   * 01,
   * 00,
   * readLockClass,
   * varInt 1,
   * sync
   * ]
   * 
   * sync
   * 
   * write lock:
   * [
   * 01,
   * 00,
   * writeLockClass,
   * varInt 1,
   * sync
   * ]
   * 
   * sync:
   * [
   * 01,
   * 00,
   * fairSyncClass or nonfairSyncClass,
   * varInt 1,
   * 00 00 00 00 (This is an int, Reentrant locks will always write 0)
   * ]
   */
  @Override
  public void write(Kryo kryo, Output output, ReentrantReadWriteLock lock) {
    // All three syncs carry the same fairness; read takes fairness from the read lock's nested
    // sync and then expects the standalone sync to match it.
    writeInternalLock(output, SERIALIZED_READ_LOCK_CLASS, lock.isFair());
    writeSync(output, lock.isFair());
    writeInternalLock(output, SERIALIZED_WRITE_LOCK_CLASS, lock.isFair());
  }

  private void writeInternalLock(Output output, byte[] serializedClass, boolean isFair) {
    output.writeBytes(CLASS_AND_NAME_ID);
    output.writeBytes(serializedClass);
    output.writeVarInt(1, true);
    writeSync(output, isFair);
  }

  private void writeSync(Output output, boolean isFair) {
    output.writeBytes(CLASS_AND_NAME_ID);
    output.writeBytes(isFair ? SERIALIZED_FAIR_LOCK_CLASS : SERIALIZED_UNFAIR_LOCK_CLASS);
    output.writeVarInt(1, true);
    // parseSync and its sibling consume this value with readInt(false) and ignore it.
    output.writeInt(0, false);
  }

  @Override
  public ReentrantReadWriteLock read(Kryo kryo, Input input, Class<ReentrantReadWriteLock> type) {

    // Any stream that does not start with varInt 1 followed by varInt 0 is handled by readLegacy.
    if (isLegacyFormat(input)) {
      return readLegacy(kryo, input, type);
    }

    // The ids and the read-lock class bytes are skipped without checking; only the varInt 1 that
    // follows is verified.
    input.skip(CLASS_AND_NAME_ID.length);
    input.skip(SERIALIZED_READ_LOCK_CLASS.length);

    if (input.readVarInt(true) != 1) {
      throw new IllegalStateException(PARSING_ERROR_MESSAGE);
    }

    // Fairness is taken from the sync class name of the read lock
    boolean isFair = parseSyncSkipRemainingAndReturnIsFair(input);
    // Consumes the standalone sync, skipping class bytes of the length that matches the fairness
    // just found, for example 61 bytes when the lock is unfair.
    parseSync(input, isFair);

    // Set up write lock
    input.skip(CLASS_AND_NAME_ID.length);
    input.skip(SERIALIZED_WRITE_LOCK_CLASS.length);

    if (input.readVarInt(true) != 1) {
      throw new IllegalStateException(PARSING_ERROR_MESSAGE);
    }

    parseSync(input, isFair);

    // Only fairness is restored; the returned lock is new and holds no locks.
    return new ReentrantReadWriteLock(isFair);
  }

  private void parseSync(Input input, boolean isFair) {
    input.skip(CLASS_AND_NAME_ID.length);
    input.skip(isFair ? SERIALIZED_FAIR_LOCK_CLASS.length : SERIALIZED_UNFAIR_LOCK_CLASS.length);

    if (input.readVarInt(true) != 1) {
      throw new IllegalStateException(PARSING_ERROR_MESSAGE);
    }

    input.readInt(false);
  }

  private boolean parseSyncSkipRemainingAndReturnIsFair(Input input) {
    input.skip(CLASS_AND_NAME_ID.length);
    // Example: for an unfair sync, the 58 bytes read do not match the fair array, so the remaining
    // 3 class bytes are skipped below.
    byte[] serializedClassHeader = input.readBytes(SERIALIZED_FAIR_LOCK_CLASS.length);
    boolean isFair = Arrays.equals(SERIALIZED_FAIR_LOCK_CLASS, serializedClassHeader);
    if (!isFair) {
      input.skip(CLASSES_LENGTH_DIFFERENCE);
    }

    if (input.readVarInt(true) != 1) {
      throw new IllegalStateException(PARSING_ERROR_MESSAGE);
    }

    input.readInt(false);
    return isFair;
  }

  /**
   * Reads a lock written in Kryo's default format, ignoring the state data of the syncs.
   */
  public ReentrantReadWriteLock readLegacy(Kryo kryo, Input input, Class<ReentrantReadWriteLock> type) {
    // Set up read lock
    input.readVarInt(true);
    // id referencing the serialized class type
    int nameID = input.readVarInt(true);

    // On a first-seen id, the read-lock class bytes are skipped; if the flag is already set, or
    // the next byte equals ARTIFACT_ID, one more byte is consumed and the flag stays set.
    if (!processedNameIds.contains(nameID)) {
      input.skip(SERIALIZED_READ_LOCK_CLASS.length);
      if (isInternalKryoInstance || hasArtifactId(input)) {
        isInternalKryoInstance = true;
        input.readByte();
      }
      processedNameIds.add(nameID);
    }

    if (input.readVarInt(true) != 1) {
      throw new IllegalStateException(PARSING_ERROR_MESSAGE);
    }

    // This increases the referenceID, used to track instances of classes serialized
    kryo.getReferenceResolver().nextReadId(type);

    // Fairness is only detected when this sync's name id is new; for an id already seen, no class
    // bytes are read and isFair stays false.
    boolean isFair = parseSyncSkipRemainingAndReturnIsFairLegacy(input);

    // This increases the referenceID, used to track instances of classes serialized
    kryo.getReferenceResolver().nextReadId(type);

    // Consumes the standalone sync without checking its fairness.
    parseSyncLegacy(input);

    // Set up write lock
    input.readVarInt(true);
    // id referencing the serialized class type
    nameID = input.readVarInt(true);

    // Unlike the read lock, no ARTIFACT_ID check is made here; the extra byte is consumed only if
    // the flag was set earlier.
    if (!processedNameIds.contains(nameID)) {
      input.skip(SERIALIZED_WRITE_LOCK_CLASS.length);
      if (isInternalKryoInstance) {
        input.readByte();
      }
      processedNameIds.add(nameID);
    }

    if (input.readVarInt(true) != 1) {
      throw new IllegalStateException(PARSING_ERROR_MESSAGE);
    }

    // This increases the referenceID, used to track instances of classes serialized
    kryo.getReferenceResolver().nextReadId(type);

    parseSyncLegacy(input);

    return new ReentrantReadWriteLock(isFair);
  }

  /**
   * For a new name id, no class bytes are skipped and only the varInt 1 is checked; for an id
   * already seen, the int is read straight after the id.
   */
  private void parseSyncLegacy(Input input) {
    input.readVarInt(true);
    int nameID = input.readVarInt(true);

    if (!processedNameIds.contains(nameID)) {
      if (input.readVarInt(true) != 1) {
        throw new IllegalStateException(PARSING_ERROR_MESSAGE);
      }
      processedNameIds.add(nameID);
    }

    input.readInt(false);
  }

  private boolean parseSyncSkipRemainingAndReturnIsFairLegacy(Input input) {
    input.readVarInt(true);
    int nameID = input.readVarInt(true);
    boolean isFair = false;

    // The class bytes, and any extra artifact byte, are present only the first time an id is met.
    if (!processedNameIds.contains(nameID)) {
      isFair = Arrays.equals(SERIALIZED_FAIR_LOCK_CLASS, input.readBytes(SERIALIZED_FAIR_LOCK_CLASS.length));
      if (isInternalKryoInstance) {
        input.readByte();
      }
      if (!isFair) {
        input.skip(CLASSES_LENGTH_DIFFERENCE);
      }

      processedNameIds.add(nameID);
    }

    if (input.readVarInt(true) != 1) {
      throw new IllegalStateException(PARSING_ERROR_MESSAGE);
    }

    input.readInt(false);
    return isFair;
  }

  /**
   * The true argument goes to InputBufferUtils.safeBufferAccess along with the check that the
   * stream starts with varInts 1 and 0.
   */
  private boolean isLegacyFormat(Input input) {
    return InputBufferUtils.safeBufferAccess(input,
                                             stream -> stream.readVarInt(true) != 1 || stream.readVarInt(true) != 0, true);
  }

  /**
   * Compares one byte against ARTIFACT_ID through InputBufferUtils.safeBufferAccess, passing false
   * as its last argument.
   */
  private boolean hasArtifactId(Input input) {
    return InputBufferUtils.safeBufferAccess(input, stream -> stream.readByte() == ARTIFACT_ID, false);
  }
}
