package com.garletia.mule.runtime.module.serialization.kryo.internal.util;

import java.util.Optional;

import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;

/**
 * Utility methods for classloader-related checks shared across serialization policy and resolvers.
 */
public final class ClassLoaderUtils {

  private static final ClassLoader MULE_CONTAINER_CLASS_LOADER = ClassLoaderUtils.class.getClassLoader();

  private ClassLoaderUtils() {
    // Utility class
  }

  /**
   * Returns whether the given class is a container class: loaded by the Mule container class loader or
   * one of its ancestors, or by a class loader that the given repository has no id for.
   *
   * <p>Classes loaded by the bootstrap class loader ({@code null} class loader) are not considered container classes.
   *
   * @param clazz the class whose class loader is consulted
   * @param classLoaderRepository optional repository used to resolve application class loader ids,
   *        may be empty
   * @return {@code true} if the class loader resolves to a container class loader, {@code false} otherwise
   */
  public static boolean isContainerClass(Class<?> clazz, Optional<ClassLoaderRepository> classLoaderRepository) {
    ClassLoader cl = clazz.getClassLoader();

    if (cl == null) {
        return false;
    }

    if (isContainerOrAncestorClassLoader(cl)) {
      return true;
    }

    return classLoaderRepository
        .map(loaderRepository -> loaderRepository.getId(cl).isEmpty())
        .orElse(false);
  }


  private static boolean isContainerOrAncestorClassLoader(ClassLoader cl) {
    return isContainerOrAncestorClassLoader(MULE_CONTAINER_CLASS_LOADER, cl);
  }

  /**
   * Checks if the class loader is the container class loader or one of its ancestors.
   * 
   * @param containerClassLoader the class loader of the Mule ecosystem
   * @param cl the class loader to check
   * @return true if the class loader is the container class loader or one of its ancestors
   */
  static boolean isContainerOrAncestorClassLoader(ClassLoader containerClassLoader, ClassLoader cl) {
    for (ClassLoader current = containerClassLoader; current != null; current = current.getParent()) {
      if (current == cl) {
        return true;
      }
    }
    return false;
  }
}
