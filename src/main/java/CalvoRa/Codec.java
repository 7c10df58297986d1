package CalvoRa;

/**
 * Base of the codecs; ByteArrayCodec states the byte-array contract.
 */
public abstract class Codec {
}
