/*
 * Builds the Kryo instances of the internal protocol, which crosses no trust boundary: it applies
 * no allowlist, and writes after each class name the id of the application class loader the class
 * comes from, so that the class reads back from that same loader.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import com.esotericsoftware.kryo.ClassResolver;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultClassResolver;
import com.esotericsoftware.kryo.util.IntMap;
import com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist.NoOpSerializationAllowlist;

import java.util.Optional;

import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;

/**
 * Creates the {@link com.esotericsoftware.kryo.Kryo} instances of the internal serialization protocol.
 */
public class InternalKryoInstanceFactory extends ExternalKryoInstanceFactory {

  public InternalKryoInstanceFactory() {
    super(new NoOpSerializationAllowlist());
  }

  @Override
  protected ClassResolver createClassResolver(ClassLoaderRepository classLoaderRepository) {
    return new ArtifactAwareClassResolver(classLoaderRepository);
  }

  /**
   * Writes each class name followed by its class loader's id, a null string where the repository
   * has none, and reads a class from the class loader of that id, else from the Kryo's class loader.
   */
  private static final class ArtifactAwareClassResolver extends DefaultClassResolver {

    private final ClassLoaderRepository classLoaderRepository;

    private ArtifactAwareClassResolver(ClassLoaderRepository classLoaderRepository) {
      this.classLoaderRepository = classLoaderRepository;
    }

    @Override
    protected void writeName(Output output, Class type, Registration registration) {
      boolean nameWritten = classToNameId == null || classToNameId.get(type, -1) == -1;
      super.writeName(output, type, registration);
      if (nameWritten) {
        output.writeString(classLoaderRepository.getId(type.getClassLoader()).orElse(null));
      }
    }

    @Override
    protected Registration readName(Input input) {
      int nameId = input.readVarInt(true);
      if (nameIdToClass == null) {
        nameIdToClass = new IntMap<>();
      }
      Class type = nameIdToClass.get(nameId);
      if (type == null) {
        String className = input.readString();
        ClassLoader classLoader = Optional.ofNullable(input.readString()).flatMap(classLoaderRepository::find)
            .orElse(kryo.getClassLoader());
        try {
          type = Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
          throw new KryoException("Unable to find class: " + className, e);
        }
        nameIdToClass.put(nameId, type);
      }
      return kryo.getRegistration(type);
    }
  }
}
