package com.garletia.mule.runtime.module.serialization.kryo.internal.util;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods used to read information from an {@link Input}
 */
public final class InputBufferUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(InputBufferUtils.class);

  public static boolean safeBufferAccess(Input input, Function<Input, Boolean> inputReadFunction, boolean returnResultOnException) {
    // Reads through a separate Input over the same buffer so the given input's position is left untouched.
    try (Input tmpInput = new Input(input.getBuffer())) {
      // Copies the position and limit of the given input
      tmpInput.setPosition(input.position());
      tmpInput.setLimit(input.limit());
      int remaining = tmpInput.limit() - tmpInput.position();

      if (remaining == 0) {
        // Nothing left in the buffer: read from the given input itself and reset its position afterwards.
        boolean result = inputReadFunction.apply(input);
        input.setPosition(0);
        return result;
      } else {
        return inputReadFunction.apply(tmpInput);
      }
    } catch (KryoException e) {
      // Reading failed, fall back to the given default
      LOGGER.debug("Failed to read value from stream.");
      return returnResultOnException;
    }
  }

}
