package com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * The default {@link SerializationAllowlist} that enforces runtime class restrictions based on the {@code serialization-allowlist.txt} resource.
 * <p>
 * The allowed classes for serialization are:
 *
 *  <ul>
 *      <li> Primitive types, and arrays whose component type is allowed
 *      <li> Classes in Java platform modules (module names starting with {@code java.} or {@code jdk.})
 *      <li> Classes whose fully qualified name is listed in the resource
 *  </ul>
 *
 * <p>
 * The resource is packaged next to this class and lists one fully qualified class name per non-blank line;
 * lines starting with {@code #} are comments.
 *
 * <p>The result of the check is cached.
 *
 * <p>If the resource cannot be read or resolves to an empty set, construction fails with an
 * {@link IllegalStateException}.
 *
 * <p>To update the allowlist it is necessary to update the corresponding resource file.
 */
public final class DefaultSerializationAllowlist implements SerializationAllowlist {

  /**
   * Resource file containing on each non-blank / non-comment line the fully qualified name of one allowed
   * class.
   */
  private static final String ALLOWED_CLASSES_RESOURCE = "serialization-allowlist.txt";

  /**
   * Module-name prefixes recognized as the Java platform.
   */
  private static final Set<String> JAVA_MODULE_NAME_PREFIXES = Set.of("java.", "jdk.");

  /**
   * Bound on the number of cached verdicts.
   */
  private static final int CACHE_MAXIMUM_SIZE = 10_000;

  /**
   * Set of fully qualified class names the allowlist treats as explicitly allowed.
   */
  private final Set<String> allowedClasses = loadAllowedClasses();

  /**
   * Cache of previously-evaluated verdicts keyed by class reference uses weak keys so
   * that entries do not pin the {@link Class}es (or their class loaders) they refer to.
   */
  private final Cache<Class<?>, Boolean> cache = Caffeine.newBuilder()
      .maximumSize(CACHE_MAXIMUM_SIZE)
      .weakKeys()
      .build();

  /**
   * Loads the allowlist from the {@value #ALLOWED_CLASSES_RESOURCE} classpath resource.
   */
  private Set<String> loadAllowedClasses() {
    final Set<String> classes = readAllowedClassesFromResource();
    if (classes.isEmpty()) {
      throw new IllegalStateException("Serialization allowlist resource '" + ALLOWED_CLASSES_RESOURCE
          + "' resolved to an empty set. This is a packaging error.");
    }
    return classes;
  }

  private Set<String> readAllowedClassesFromResource() {
    // The resource is resolved relative to this class.
    try (InputStream inputStream = getClass().getResourceAsStream(ALLOWED_CLASSES_RESOURCE)) {
      return IOUtils.readLines(Objects.requireNonNull(inputStream), StandardCharsets.UTF_8).stream()
          .map(String::trim)
          .filter(trimmed -> !trimmed.isEmpty() && !trimmed.startsWith("#"))
          .collect(Collectors.toUnmodifiableSet());
    } catch (NullPointerException | IOException e) {
      throw new IllegalStateException("Failed to read required classpath resource '" + ALLOWED_CLASSES_RESOURCE
          + "' next to " + getClass().getName(), e);
    }
  }

  @Override
  public boolean allowsSerializationOf(final Class<?> clazz) {
    if (clazz.isPrimitive()) {
      return true;
    }
    if (clazz.isArray()) {
      final Class<?> componentType = clazz.getComponentType();
      return allowsSerializationOf(componentType);
    }

    final Boolean cached = cache.getIfPresent(clazz);
    if (cached != null) {
      return cached;
    }

    // we don't care about multiple evaluations in case of racing threads.
    final boolean allowed = isAllowed(clazz);
    cache.put(clazz, allowed);
    return allowed;
  }

  /**
   * Pure decision logic for {@link #allowsSerializationOf(Class)}, free of caching and classloader
   * lookups. Assumes {@code clazz} is a non-primitive, non-array class.
   */
  private boolean isAllowed(final Class<?> clazz) {
    // Java platform module classes are always allowed.
    if (isJavaModule(clazz)) {
      return true;
    }
    // Any other class must be listed in the allowlist resource.
    return allowedClasses.contains(clazz.getName());
  }

  private boolean isJavaModule(final Class<?> clazz) {
    final Module module = clazz.getModule();
    final String moduleName = module == null ? null : module.getName();

    return moduleName != null && JAVA_MODULE_NAME_PREFIXES.stream().anyMatch(moduleName::startsWith);
  }

}
