package CalvoRa;

/**
 * The general I/O and format error of the component layer. Unchecked, because the stream methods
 * that throw it (read, close) declare no checked exceptions.
 */
public class StreamException extends RuntimeException {
    public StreamException(String message) {
        super(message);
    }

    public StreamException(Throwable cause) {
        super(cause);
    }
}
