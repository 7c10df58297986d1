package CalvoRa;

/**
 * A value that a state store resets.
 */
public interface Resettable {
	void reset() throws Exception;
}
