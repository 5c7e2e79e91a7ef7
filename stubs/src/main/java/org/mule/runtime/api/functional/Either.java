/*
 * Stand-in for the host runtime's Either: a value that is either a left one or a right one.
 */
package org.mule.runtime.api.functional;

public final class Either<L, R> {

  private final L left;
  private final R right;

  private Either(L left, R right) {
    this.left = left;
    this.right = right;
  }

  public static <L, R> Either<L, R> left(L value) {
    return new Either<>(value, null);
  }

  public static <L, R> Either<L, R> right(R value) {
    return new Either<>(null, value);
  }

  public L getLeft() {
    return left;
  }

  public R getRight() {
    return right;
  }
}
