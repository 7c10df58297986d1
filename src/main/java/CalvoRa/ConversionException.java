package CalvoRa;

/**
 * A script conversion failure; unchecked, since EventForwarder.convert declares no exceptions.
 */
public class ConversionException extends RuntimeException {
    public ConversionException(Throwable cause) {
        super(cause);
    }
}
