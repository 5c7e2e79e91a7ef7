package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.lang.invoke.SerializedLambda;

/**
 * Read-only serializer for lambda payloads persisted by older runtimes. Reading consumes the
 * {@link SerializedLambda} and yields {@code null}; writing is not supported.
 */
public class LegacyClosureConsumingSerializer extends Serializer<Object> {

    @Override
    public void write(Kryo kryo, Output output, Object object) {
        throw new UnsupportedOperationException("Lambdas are no longer serialized "
                + "(W-21381354); this serializer only consumes lambdas persisted by older runtimes.");
    }

    @Override
    public Object read(Kryo kryo, Input input, Class<Object> type) {
        kryo.readObject(input, SerializedLambda.class);
        return null;
    }
}
