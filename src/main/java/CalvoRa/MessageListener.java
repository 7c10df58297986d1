/*
 * Receives a message with an integer level; UrlEncoder forwards HTTP errors here.
 */
package CalvoRa;

public interface MessageListener {
	public void log(int level, String message);
}
