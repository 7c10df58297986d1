// Stand-in for the data-access engine's error type (package rssbus): the engine itself is not part of this project.
package rssbus;

public class RSBException extends Exception {
  private final String code;

  public RSBException(String code, String message) {
    super(message);
    this.code = code;
  }

  public RSBException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
