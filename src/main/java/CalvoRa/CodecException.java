package CalvoRa;

/**
 * Raised by a codec on bad configuration or malformed input.
 */
public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
