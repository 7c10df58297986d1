package CalvoRa;

public final class EnvUtils {
  private EnvUtils() {
  }

  /** The temp folder of the running JVM (java.io.tmpdir). */
  public static String getTempDir() {
    return System.getProperty("java.io.tmpdir");
  }
}
