// Stand-in for SOG core, the host program, which is not available here: it drives a java link
// through DynamicClassLoader as SOG core does, and no more. It is not part of the library.
// Usage: java -cp target/classes example/Host.java spec separator parameters message...
import se.elnolia.ema.downstream.DynamicClassLoader;

public class Host {

  public static void main(String[] args) throws Exception {
    DynamicClassLoader loader = new DynamicClassLoader();
    loader.initJavaLink(args[0]);
    loader.setConfiguration(args[1], args[2]);
    loader.connect();
    for (int i = 3; i < args.length; i++) {
      System.out.println(loader.sendMessage(args[i]));
    }
    loader.disconnect();
  }

}
