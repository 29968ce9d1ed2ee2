package se.elnolia.ema.downstream;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class for loading a java link on demand and also provide methods for
 * interacting with loaded java link.
 */
public class DynamicClassLoader {

  /** Loaded setConfiguration java method. */
  private Method setConfigurationMethod = null;

  /** Loaded sendMessage java method. */
  private Method sendMessageMethod = null;

  /** Loaded connect java method. */
  private Method connectMethod = null;

  /** Loaded disconnect java method. */
  private Method disconnectMethod = null;

  /** Instance of the loaded java link. */
  private Object toRunInstance = null;

  /** The actual java link implementation that is loaded dynamically. */
  private Class toRun = null;

  /**
   * Constructor.
   * 
   * @throws Exception When failing
   */
  public DynamicClassLoader() throws Exception {

  }

	/**
	 * Loads the java link implementation.
	 * 
	 * @param javaLinkSpec The specification string contains:
	 *         classname:directory_where_jar_is_stored:name_of_the_jar
	 * @throws Exception When failing
	 */
	public void initJavaLink(String javaLinkSpec) throws Exception {
		try {
			// Parse the javaLinkSpec
			int classNameEndIdx = javaLinkSpec.indexOf(":");
			// The spec needs at least one colon; without it indexOf gives -1 and substring throws,
			// which the catch below prints and rethrows.
			String className = javaLinkSpec.substring(0, classNameEndIdx);
			String jarFileSpec = javaLinkSpec.substring(classNameEndIdx + 1);

			String DEFAULT_LIB_PATH = "/var/sog/sdk/downstream/java/";
			int jarCount = 0;
			String restStr = jarFileSpec;
			int nxtColon = 0;
			// Each colon in the rest adds one entry, e.g. "p.Link:a.jar:lib" gives jarCount 1 and
			// two URLs.
			while ((nxtColon = restStr.indexOf(":")) != -1) {
				restStr = restStr.substring(nxtColon + 1);
				jarCount = jarCount + 1;
			}

			URL[] urls = new URL[jarCount + 1];
			for (int i = 0; i < jarCount; i++) {
				int seppos = jarFileSpec.indexOf(":");
				String jarDir = jarFileSpec.substring(0, seppos);
				jarFileSpec = jarFileSpec.substring(seppos + 1);
				// A path that does not exist as given is taken to be under DEFAULT_LIB_PATH.
				if (!new File(jarDir).exists()) {
					jarDir = DEFAULT_LIB_PATH + jarDir;
				}
				// URLClassLoader treats a URL ending in "/" as a directory and any other URL as a
				// jar, so non-jar entries are searched as directories.
				if (!jarDir.endsWith(".jar")) {
					jarDir = jarDir + "/";
				}
				urls[i] = new URL("file:" + jarDir);
			}
			if (!new File(jarFileSpec).exists()) {
				jarFileSpec = DEFAULT_LIB_PATH + jarFileSpec;
			}
			if (!jarFileSpec.endsWith(".jar")) {
				jarFileSpec = jarFileSpec + "/";
			}
			urls[jarCount] = new URL("file:" + jarFileSpec);

			// The parent is the system class loader, so DownStreamConnection and other classpath
			// classes resolve there first, which keeps the check below meaningful.
			ClassLoader cl = new URLClassLoader(urls);

			// First make sure we can load the DownStreamConnection class
			// If we can't this method will throw ClassNotFoundException
			Class linkInterface = Class
					.forName("se.elnolia.ema.downstream.DownStreamConnection");
			// Now try to load the connector defined in javalink
			toRun = Class.forName(className, true, cl);
			if (!linkInterface.isAssignableFrom(toRun)) {
				throw new Exception(
						"The java link is not inherited from DownStreamConnection");
			}

			// The link class needs an accessible no-argument constructor.
			toRunInstance = toRun.newInstance();

			getJavaLinkInfo();
		} catch (Exception e) {
			System.out.println(e.toString());
			throw e;
		}
	}

  /**
   * Get the java method from the loaded java link.
   * 
   * @throws Exception When failing
   */
  private void getJavaLinkInfo() throws Exception {
    try {
      // getDeclaredMethod ignores inherited methods, so the link class itself must declare
      // sendMessage, connect and disconnect.
      sendMessageMethod = toRun.getDeclaredMethod("sendMessage", String.class);
      connectMethod = toRun.getDeclaredMethod("connect");
      disconnectMethod = toRun.getDeclaredMethod("disconnect");
    } catch (Exception e) {
      System.out.println(e.toString());
      throw e;
    }
  }

	/**
	 * Initiate the method objects for setConfiguration out of the connect
	 * parameters.
	 * 
	 * @param separator The separator between the parameters.
	 * @param input The parameter string passed by SOG core.
	 * @throws Exception When failing.
	 */
	public void setConfiguration(String separator, String input) throws Exception {
		try {
			// Iterate through the parameters to determine how many of them there
			// are
			int nParams = 0;
			String work = input;
			int seppos = 0;
			while (true) {
				seppos = work.indexOf(separator);
				if (seppos == -1)
					break;
				// The whole separator is skipped, whatever its length. For example,
				// "a;b;c" with ";" gives nParams 2 and three values, and empty input gives one
				// empty value.
				work = work.substring(seppos + separator.length());
				nParams++;
			}
			// Build an array of parameters from the params string
			String[] paramsforinvoke = new String[nParams + 1];
			for (int i = 0; i < nParams; i++) {
				seppos = input.indexOf(separator);
				paramsforinvoke[i] = input.substring(0, seppos);
				input = input.substring(seppos + separator.length());
			}
			paramsforinvoke[nParams] = input;

			setConfigurationMethod = toRun.getDeclaredMethod("setConfiguration",
					String[].class);
			// The String[] is wrapped in Object[] so it is passed as one argument rather than
			// spread as varargs.
			setConfigurationMethod.invoke(toRunInstance, new Object[] {paramsforinvoke});
		} catch (InvocationTargetException ite) {
			// Only the link's exception text is kept, so callers get a plain Exception rather than
			// the link's DownStreamException type.
			System.out.println(ite.getTargetException().toString());
			throw new Exception(ite.getTargetException().toString());
		} catch (ExceptionInInitializerError ee) {
			System.out.println(ee.toString());
			throw new Exception(ee.toString());
		} catch (Exception e) {
			System.out.println(e.toString());
			throw e;
		}
	}

  /**
   * Invoke the loaded java connect method.
   * 
   * @throws Exception When failing
   */
  public void connect() throws Exception {
    try {
      // This needs a successful initJavaLink first; otherwise the method field is null and the
      // resulting NullPointerException is rethrown below.
      connectMethod.invoke(toRunInstance);
    } catch (InvocationTargetException ite) {
      System.out.println(ite.getTargetException().toString());
      throw new Exception(ite.getTargetException().toString());
    } catch (ExceptionInInitializerError ee) {
      System.out.println(ee.toString());
      throw new Exception(ee.toString());
    } catch (Exception e) {
      System.out.println(e.toString());
      throw e;
    }
  }

  /**
   * Invoke the loaded java disconnect method.
   * 
   * @throws Exception When failing
   */
  public void disconnect() throws Exception {
    try {
      disconnectMethod.invoke(toRunInstance);
    } catch (InvocationTargetException ite) {
      System.out.println(ite.getTargetException().toString());
      throw new Exception(ite.getTargetException().toString());
    } catch (ExceptionInInitializerError ee) {
      System.out.println(ee.toString());
      throw new Exception(ee.toString());
    } catch (Exception e) {
      System.out.println(e.toString());
      throw e;
    }
  }

  /**
   * Invoke the loaded java sendMessage method.
   *
   * @param message The message from SOG to be sent to server application.
   * @return The message from server application to be sent to SOG.
   * @throws Exception When failing
   */
  public String sendMessage(String message) throws Exception {

    String response = null;
    try {
      response = (String) sendMessageMethod.invoke(toRunInstance, message);
    } catch (InvocationTargetException ite) {
      System.out.println(ite.getTargetException().toString());
      throw new Exception(ite.getTargetException().toString());
    } catch (ExceptionInInitializerError ee) {
      System.out.println(ee.toString());
      throw new Exception(ee.toString());
    } catch (Exception e) {
      System.out.println(e.toString());
      throw e;
    }
    return response;
  }

}
