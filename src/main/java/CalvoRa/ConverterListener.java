package CalvoRa;

/**
 * A listener that EventForwarder hands converter events to; the same events as ConverterEvents.
 */
public interface ConverterListener extends ConverterEvents {
}
