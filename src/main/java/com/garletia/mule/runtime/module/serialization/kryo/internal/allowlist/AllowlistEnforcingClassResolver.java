package com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist;

import com.esotericsoftware.kryo.ClassResolver;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.garletia.mule.runtime.module.serialization.kryo.internal.util.ClassLoaderUtils;

import java.util.Optional;

import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;

/**
 * Decorates a Kryo {@link ClassResolver} with runtime class allowlist checks.
 * <p>
 * Before a class is written to the stream, this wrapper validates it against the {@link SerializationAllowlist} when it is:
 * <ul>
 * <li>not {@code null},</li>
 * <li>not synthetic (e.g. lambdas), and</li>
 * <li>a container class, as determined by {@link ClassLoaderUtils#isContainerClass}.</li>
 * </ul>
 * If such a class is not allowed, an {@link AllowlistViolationException} is thrown, which is a
 * {@code KryoException} subclass. All other classes are written without checks.
 * <p>
 * All other {@link ClassResolver} methods are delegated to the wrapped resolver unchanged.
 */
public final class AllowlistEnforcingClassResolver implements ClassResolver {

  private final ClassResolver delegate;
  private final SerializationAllowlist allowlist;
  private final Optional<ClassLoaderRepository> classLoaderRepository;

  /**
   * @param delegate the resolver to wrap, not {@code null}
   * @param allowlist the allowlist used to validate runtime classes before they are written, not {@code null}
   * @param classLoaderRepository optional repository used to determine container class loaders, not {@code null}
   */
  public AllowlistEnforcingClassResolver(ClassResolver delegate, SerializationAllowlist allowlist,
                                         Optional<ClassLoaderRepository> classLoaderRepository) {
    this.delegate = delegate;
    this.allowlist = allowlist;
    this.classLoaderRepository = classLoaderRepository;
  }

  @Override
  public void setKryo(Kryo kryo) {
    delegate.setKryo(kryo);
  }

  @Override
  public Registration register(Registration registration) {
    return delegate.register(registration);
  }

  @Override
  public Registration registerImplicit(Class type) {
    return delegate.registerImplicit(type);
  }

  @Override
  public Registration getRegistration(Class type) {
    return delegate.getRegistration(type);
  }

  @Override
  public Registration getRegistration(int classID) {
    return delegate.getRegistration(classID);
  }

  @Override
  public Registration writeClass(Output output, Class type) {
    // Only validate non-null, non-synthetic classes loaded by the Mule container. Registration lookups
    // and deserialization (readClass) are not validated.
    if (type != null && !type.isSynthetic() && ClassLoaderUtils.isContainerClass(type, classLoaderRepository)
        && !allowlist.allowsSerializationOf(type)) {
      throw new AllowlistViolationException(type.getName());
    }
    return delegate.writeClass(output, type);
  }

  @Override
  public Registration readClass(Input input) {
    return delegate.readClass(input);
  }

  @Override
  public void reset() {
    delegate.reset();
  }
}
