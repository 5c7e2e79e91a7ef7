/*
 * Stand-in for the host runtime's ClassLoaderRepository: the ids of the applications' class loaders, both ways.
 */
package org.mule.runtime.module.artifact.api.classloader;

import java.util.Optional;

public interface ClassLoaderRepository {

  Optional<String> getId(ClassLoader classLoader);

  Optional<ClassLoader> find(String classLoaderId);
}
