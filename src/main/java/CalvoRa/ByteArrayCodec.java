/*
 * Codec contract over byte arrays: init configures it, split breaks one array into many, and
 * combine joins many into one.
 */
package CalvoRa;

public abstract class ByteArrayCodec extends Codec {
	public abstract byte[] combine(byte[][] input) throws CodecException;
	public abstract byte[][] split(byte[] input) throws CodecException;
	public abstract void init(CodecParameters configuration) throws CodecException;
}
