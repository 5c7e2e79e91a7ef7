/*
 * Kryo serializer for Either that always writes two slots, left then right, each null when that
 * side is absent. read chooses the side from which slot holds a non-null value.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal.serializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.mule.runtime.api.functional.Either;

public class EitherSerializer<L, R> extends Serializer<Either<L, R>> {

  @Override
  public void write(Kryo kryo, Output output, Either<L, R> either) {
    kryo.writeClassAndObject(output, either.getLeft().orElse(null));
    kryo.writeClassAndObject(output, either.getRight().orElse(null));
  }

  @Override
  public Either<L, R> read(Kryo kryo, Input input, Class<Either<L, R>> type) {
    L left = (L) kryo.readClassAndObject(input);
    R right = (R) kryo.readClassAndObject(input);
    // Left wins when present, e.g. Either.left("a") writes "a" then null and reads back as left
    // "a", while Either.right(5) writes null then 5 and reads back as right 5.
    return left != null ? Either.left(left) : Either.right(right);
  }
}
