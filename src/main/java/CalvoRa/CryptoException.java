package CalvoRa;

/**
 * A hashing or HMAC failure, wrapping the JDK's exception.
 */
public class CryptoException extends Exception {
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
