package CalvoRa;

/**
 * Encodes its input. Format 3 is URL percent-encoding of the UTF-8 input bytes (StringUtils'
 * encoders): letters, digits and - _ . * stay, every other byte becomes %XX. Mode 2 writes a
 * space as %20, any other mode as '+'.
 */
public class TextEncoder {
	private byte[] input = new byte[0];
	private int format;
	private int mode;

	/** events and lock are not used by format 3. */
	public TextEncoder(HttpEventListener events, Object lock) {
	}

	public void setInput(byte[] data) {
		input = data;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public byte[] encode() {
		if (format != 3) {
			throw new StreamException("Unsupported encoding format " + format);
		}
		String text = ByteUtils.fromBytes(input);
		return ByteUtils.toBytes(mode == 2 ? StringUtils.urlEncode(text) : StringUtils.urlEncodePlus(text));
	}
}
