package CalvoRa;

import java.io.ByteArrayOutputStream;

/**
 * Encodes its input. Format 3 is URL percent-encoding of the input bytes: letters, digits and
 * - _ . * stay, every other byte becomes %XX (upper-case hex). Mode 2 writes a space as %20,
 * any other mode as '+'.
 */
public class TextEncoder {
	private final Object lock;
	private byte[] input = new byte[0];
	private int format;
	private int mode;

	/** events is not used by format 3; lock guards encode. */
	public TextEncoder(HttpEventListener events, Object lock) {
		this.lock = lock;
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
		synchronized (lock) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(input.length * 3);
			for (byte b : input) {
				int c = b & 0xFF;
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| c == '-' || c == '_' || c == '.' || c == '*') {
					out.write(c);
				} else if (c == ' ' && mode != 2) {
					out.write('+');
				} else {
					out.write('%');
					out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
					out.write(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
				}
			}
			return out.toByteArray();
		}
	}
}
