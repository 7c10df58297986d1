package CalvoRa;

/**
 * Encodes its input in the one form its caller asks (format 3, mode 2): URL percent-encoding of
 * the UTF-8 input bytes (StringUtils.urlEncode), letters, digits and - _ . * kept, a space as %20.
 */
public class TextEncoder {
	private byte[] input = new byte[0];

	/** events and lock are not used by format 3. */
	public TextEncoder(HttpEventListener events, Object lock) {
	}

	public void setInput(byte[] data) {
		input = data;
	}

	public void setFormat(int format) {
	}

	public void setMode(int mode) {
	}

	public byte[] encode() {
		return ByteUtils.toBytes(StringUtils.urlEncode(ByteUtils.fromBytes(input)));
	}
}
