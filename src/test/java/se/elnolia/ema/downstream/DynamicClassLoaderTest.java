/*
 * Compiles the sample echo link at test time against the library's own code location, packs its
 * class into a jar, then loads it through DynamicClassLoader from a directory, from a jar and by
 * relative path. The tests check parameter splitting, the connect, send and disconnect cycle,
 * refused specs and error text. The compiled classes and the jar are static state built once
 * before every test and shared by all of them.
 */
package se.elnolia.ema.downstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives example/EchoLink.java, compiled at test time off the test class path, through
 * DynamicClassLoader as SOG core calls it.
 */
class DynamicClassLoaderTest {

  @TempDir
  static Path temp;

  static Path classes;

  static Path jar;

  @BeforeAll
  static void compileLink() throws Exception {
    classes = temp.resolve("classes");
    // The folder or jar holding DownStreamConnection becomes the compile class path, so EchoLink
    // compiles against the library without being on the test class path.
    Path library = Path.of(DownStreamConnection.class.getProtectionDomain().getCodeSource()
        .getLocation().toURI());
    // Null streams fall back to the standard ones, and a return code of 0 means the compile
    // succeeded.
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
        library.toString(), "-d", classes.toString(), "example/EchoLink.java");
    assertEquals(0, rc);
    jar = temp.resolve("link.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
      // The entry path must match the package path so that demo.EchoLink resolves inside the jar.
      out.putNextEntry(new JarEntry("demo/EchoLink.class"));
      out.write(Files.readAllBytes(classes.resolve("demo/EchoLink.class")));
    }
  }

  static DynamicClassLoader load(String spec) throws Exception {
    DynamicClassLoader loader = new DynamicClassLoader();
    loader.initJavaLink(spec);
    return loader;
  }

  @Test
  void loadsFromDirectoryConfiguresConnectsSendsAndDisconnects() throws Exception {
    // The spec is the class name, a colon, then a location.
    DynamicClassLoader loader = load("demo.EchoLink:" + classes);
    loader.setConfiguration(";", "host;port");
    loader.connect();
    assertEquals("[host][port] ping", loader.sendMessage("ping"));
    assertEquals("[host][port] pong", loader.sendMessage("pong"));
    loader.disconnect();
    // Disconnect clears the link's connected flag, so a later send throws.
    assertThrows(Exception.class, () -> loader.sendMessage("late"));
  }

  static void assertLoadsAndAnswers(String spec) throws Exception {
    DynamicClassLoader loader = load(spec);
    loader.setConfiguration(";", "x");
    loader.connect();
    assertEquals("[x] ping", loader.sendMessage("ping"));
  }

  @Test
  void loadsFromJarAfterAnEntryThatFallsBackUnderTheDefaultFolder() throws Exception {
    // A missing entry comes before the jar, and loading must still reach the jar.
    assertLoadsAndAnswers("demo.EchoLink:no-such-entry:" + jar);
  }

  @Test
  void loadsByRelativePath() throws Exception {
    assertLoadsAndAnswers("demo.EchoLink:" + Path.of("").toAbsolutePath().relativize(jar));
  }

  @Test
  void refusesSpecWithoutColonAndClassThatIsNoLink() {
    // Without a colon there is no location, so loading fails.
    assertThrows(Exception.class, () -> load("demo.EchoLink"));
    Exception e = assertThrows(Exception.class, () -> load("java.lang.String:" + classes));
    assertEquals("The java link is not inherited from DownStreamConnection", e.getMessage());
  }

  @Test
  void linkErrorReachesCallerWithItsText() throws Exception {
    DynamicClassLoader loader = load("demo.EchoLink:" + classes);
    // Nothing was connected, so EchoLink throws, and its text must survive to the caller.
    Exception e = assertThrows(Exception.class, () -> loader.sendMessage("ping"));
    assertTrue(e.getMessage().contains("EchoLink is not connected"), e.getMessage());
  }

  @Test
  void splitsParametersOnTheSeparator() throws Exception {
    DynamicClassLoader loader = load("demo.EchoLink:" + classes);
    loader.connect();
    loader.setConfiguration(";", "a;b;c");
    assertEquals("[a][b][c] m", loader.sendMessage("m"));
    loader.setConfiguration(";", "");
    // Empty parameters still give one empty value, shown as "[]".
    assertEquals("[] m", loader.sendMessage("m"));
    loader.setConfiguration("::", "a::b");
    assertEquals("[a][b] m", loader.sendMessage("m"));
  }

}
