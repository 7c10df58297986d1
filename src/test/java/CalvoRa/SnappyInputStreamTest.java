/*
 * Tests SnappyInputStream, which decodes the Snappy framing format: a stream header, then
 * compressed, uncompressed, padding and skippable chunks, each checked against a masked CRC.
 * Streams are built either from hex constants or with chunk(), which writes the chunk length and
 * the masked checksum. The tests change how the source hands over bytes and how large the caller's
 * reads are, so they show that the decoded output does not depend on either. Other tests check
 * that corrupted streams raise StreamException.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;

class SnappyInputStreamTest {
	private static final HexFormat HEX = HexFormat.of();
	private static final String HEADER = "ff060000734e61507059";
	/**
	 * HELLO is the header followed by one chunk; reportsBadStreams corrupts or truncates this
	 * constant.
	 */
	private static final String HELLO = HEADER + "01090000bb1f1c1968656c6c6f";

	private static byte[] read(byte[] framed) throws Exception {
		return read(new ByteArrayInputStream(framed));
	}

	/** Reads the whole stream, which then keeps returning -1. */
	private static byte[] read(InputStream source) throws Exception {
		// After readAllBytes, the extra one-byte read must also return -1, which shows the end of
		// the stream is stable.
		try (SnappyInputStream in = new SnappyInputStream(source, true)) {
			byte[] all = in.readAllBytes();
			assertEquals(-1, in.read(new byte[1], 0, 1));
			return all;
		}
	}

	/**
	 * Writes a chunk as: type byte, 3-byte little-endian length, an optional 4-byte little-endian
	 * masked checksum of crcOf, then the payload. The length counts the checksum, so a 100-byte
	 * payload with a checksum declares 104.
	 */
	private static byte[] chunk(int type, byte[] crcOf, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = payload.length + (crcOf == null ? 0 : 4);
		out.writeBytes(new byte[] { (byte) type, (byte) len, (byte) (len >> 8), (byte) (len >> 16) });
		if (crcOf != null) {
			ChecksumCalculator crc = new ChecksumCalculator();
			crc.update(crcOf, 0, crcOf.length);
			// maskChecksum is an instance method, so a stream with no source is created only to
			// call it.
			long masked = new SnappyInputStream(null, false).maskChecksum(crc.getValue());
			out.writeBytes(new byte[] { (byte) masked, (byte) (masked >> 8), (byte) (masked >> 16), (byte) (masked >> 24) });
		}
		out.writeBytes(payload);
		return out.toByteArray();
	}

	@Test
	void readsFramedStreamsFromAnySource() throws Exception {
		// an uncompressed chunk, padding (0xfe) and a reserved skippable chunk (0x80), a compressed chunk
		byte[] framed = HEX.parseHex(HELLO + "fe640000" + "00".repeat(100) + "80010000ff" + "000c0000a88d5f030c0c616263641104");
		String expected = "helloabcdabcdabcd";
		assertEquals(expected, new String(read(framed)));
		// a source that reports nothing available, one in two parts, one that skips in small steps
		assertEquals(expected, new String(read(new FilterInputStream(new ByteArrayInputStream(framed)) {
			@Override
			public int available() {
				return 0;
			}
		})));
		// The source is split after byte 40, so a chunk has to be read across both parts.
		assertEquals(expected, new String(read(new SequenceInputStream(new ByteArrayInputStream(framed, 0, 40),
				new ByteArrayInputStream(framed, 40, framed.length - 40)))));
		// A 32-byte buffer makes the source deliver its bytes in small pieces.
		assertEquals(expected, new String(read(new BufferedInputStream(new ByteArrayInputStream(framed), 32))));
	}

	@Test
	void decodesLongLiteralsAndTwoByteCopiesInSmallReads() throws Exception {
		byte[] literal = new byte[100];
		// A fixed seed makes the 100 literal bytes the same on every run.
		new Random(3).nextBytes(literal);
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		block.writeBytes(HEX.parseHex("a401f063")); // length 164, literal of 100
		block.writeBytes(literal);
		block.writeBytes(HEX.parseHex("fe6400")); // copy 64 bytes from 100 back
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.writeBytes(literal);
		// Expected output of the first chunk: the 100 literal bytes, then their first 64 again
		// from the back-reference.
		expected.write(literal, 0, 64);
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		framed.writeBytes(HEX.parseHex(HEADER));
		// The checksum covers the decoded bytes, not the compressed block.
		framed.writeBytes(chunk(0, expected.toByteArray(), block.toByteArray()));
		framed.writeBytes(chunk(1, literal, literal));

		SnappyInputStream in = new SnappyInputStream(new ByteArrayInputStream(framed.toByteArray()), false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 7-byte buffer makes reads stop partway through the literal and the copy.
		byte[] buf = new byte[7];
		for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
			out.write(buf, 0, n);
		}
		// The literal is added to the expected output only now, after it has already been used for
		// the first chunk's checksum.
		expected.writeBytes(literal);
		assertArrayEquals(expected.toByteArray(), out.toByteArray());
	}

	@Test
	void masksChecksums() {
		SnappyInputStream in = new SnappyInputStream(null, false);
		assertEquals(0xA282EAD9L, in.maskChecksum(0x8000));
	}

	@Test
	void reportsBadStreams() {
		// Changes one byte of HELLO's stored checksum so that it no longer matches the data.
		String badCrc = HELLO.replace("bb1f1c19", "bb1f1c1a");
		assertEquals("CRC failed.", assertThrows(StreamException.class, () -> read(HEX.parseHex(badCrc))).getMessage());
		assertEquals("Snappy format error, unskippable block",
				assertThrows(StreamException.class, () -> read(HEX.parseHex(HEADER + "0201000000"))).getMessage());
		// Drops the last two bytes of HELLO, so the stream ends inside a chunk.
		String truncated = HELLO.substring(0, HELLO.length() - 4);
		assertEquals("stream end", assertThrows(StreamException.class, () -> read(HEX.parseHex(truncated))).getMessage());
		// A stream with no header, whose checksum was taken over bytes other than its payload, is
		// also rejected.
		assertThrows(StreamException.class, () -> read(chunk(0, new byte[] { 1 }, HEX.parseHex("0102"))));
	}
}
