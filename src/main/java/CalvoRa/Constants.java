/*
 * Holds an empty byte array that is shared, for example as DerElement's default contents.
 */
package CalvoRa;

/**
 * Shared constants.
 */
final class Constants {
    static final byte[] EMPTY_BYTES = new byte[0];

    private Constants() {
    }
}
