/*
 * Asserts the verdicts of two serialization rules on sample classes. The first test asks a
 * DefaultSerializationAllowlist which classes and arrays may be serialized, and asks twice about
 * one refused class. The second test asks isContainerClass about classes, first with a class
 * loader repository and then with none. Partway through, it registers the application class loader
 * under an id, and the verdict for that loader's class changes.
 */
package com.garletia.mule.runtime.module.serialization.kryo.internal;

import static com.garletia.mule.runtime.module.serialization.kryo.internal.util.ClassLoaderUtils.isContainerClass;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist.DefaultSerializationAllowlist;
import com.garletia.mule.runtime.module.serialization.kryo.internal.allowlist.SerializationAllowlist;
import com.sun.net.httpserver.HttpServer;

import java.sql.Timestamp;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.api.security.DefaultMuleCredentials;
import org.mule.runtime.module.artifact.api.classloader.ClassLoaderRepository;
import org.mule.runtime.standin.StandInHost;

class SerializationRulesTest {

  @Test
  void defaultAllowlistAllowsPrimitivesPlatformClassesAndListedOnes() {
    SerializationAllowlist allowlist = new DefaultSerializationAllowlist();

    assertTrue(allowlist.allowsSerializationOf(int.class));
    // The assertions expect an array to follow its element type: nested TypedValue arrays pass,
    // and a DefaultMuleCredentials array is refused, as the class itself is below.
    assertTrue(allowlist.allowsSerializationOf(TypedValue[][].class));
    assertFalse(allowlist.allowsSerializationOf(DefaultMuleCredentials[].class));
    assertTrue(allowlist.allowsSerializationOf(Timestamp.class));
    assertTrue(allowlist.allowsSerializationOf(HttpServer.class));
    assertTrue(allowlist.allowsSerializationOf(TypedValue.class));
    assertFalse(allowlist.allowsSerializationOf(DefaultMuleCredentials.class));
    // The second verdict comes from the cache.
    assertFalse(allowlist.allowsSerializationOf(DefaultMuleCredentials.class));
  }

  @Test
  void containerClassesAreThoseOfTheContainerLoaderItsAncestorsAndLoadersWithoutAnId() throws Exception {
    StandInHost host = new StandInHost();
    Optional<ClassLoaderRepository> repository = Optional.of(host);
    ClassLoader applicationClassLoader = new KryoObjectSerializerTest.ApplicationClassLoader();
    Class<?> applicationClass = applicationClassLoader.loadClass(Note.class.getName());

    assertFalse(isContainerClass(String.class, repository));
    assertTrue(isContainerClass(TypedValue.class, repository));
    assertTrue(isContainerClass(Timestamp.class, Optional.empty()));
    // While the application loader has no id in the repository, a class loaded through it by
    // Note's name counts as a container class, yet not when no repository is given.
    assertTrue(isContainerClass(applicationClass, repository));
    assertFalse(isContainerClass(applicationClass, Optional.empty()));
    // This registration must follow the checks above: from here the loader has the id "app-1", and
    // its class must no longer count as a container class, so no earlier verdict may be kept.
    host.registerClassLoader("app-1", applicationClassLoader);
    assertFalse(isContainerClass(applicationClass, repository));
  }
}
