package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;

class SnappyInputStreamTest {
	private static final HexFormat HEX = HexFormat.of();
	private static final String HEADER = "ff060000734e61507059";
	private static final String HELLO = HEADER + "01090000bb1f1c1968656c6c6f";

	private static byte[] read(byte[] framed) throws Exception {
		try (SnappyInputStream in = new SnappyInputStream(new ByteArrayInputStream(framed), true)) {
			return in.readAllBytes();
		}
	}

	private static byte[] chunk(int type, byte[] crcOf, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = payload.length + (crcOf == null ? 0 : 4);
		out.writeBytes(new byte[] { (byte) type, (byte) len, (byte) (len >> 8), (byte) (len >> 16) });
		if (crcOf != null) {
			ChecksumCalculator crc = new ChecksumCalculator();
			crc.update(crcOf, 0, crcOf.length);
			long masked = new SnappyInputStream(null, false).maskChecksum(crc.getValue());
			out.writeBytes(new byte[] { (byte) masked, (byte) (masked >> 8), (byte) (masked >> 16), (byte) (masked >> 24) });
		}
		out.writeBytes(payload);
		return out.toByteArray();
	}

	@Test
	void readsFramedStreams() throws Exception {
		assertEquals("hello", new String(read(HEX.parseHex(HELLO))));
		assertEquals("abcdabcdabcd", new String(read(HEX.parseHex(HEADER + "000c0000a88d5f030c0c6162636411 04".replace(" ", "")))));
		// padding (0xfe) and a reserved skippable chunk (0x80) are skipped
		assertEquals("hello", new String(read(HEX.parseHex(HEADER + "fe03000000000080010000ff" + HELLO.substring(20)))));
	}

	@Test
	void decodesLongLiteralsAndTwoByteCopiesInSmallReads() throws Exception {
		byte[] literal = new byte[100];
		new Random(3).nextBytes(literal);
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		block.writeBytes(HEX.parseHex("a401f063")); // length 164, literal of 100
		block.writeBytes(literal);
		block.writeBytes(HEX.parseHex("fe6400")); // copy 64 bytes from 100 back
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.writeBytes(literal);
		expected.write(literal, 0, 64);
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		framed.writeBytes(HEX.parseHex(HEADER));
		framed.writeBytes(chunk(0, expected.toByteArray(), block.toByteArray()));
		framed.writeBytes(chunk(1, literal, literal));

		SnappyInputStream in = new SnappyInputStream(new ByteArrayInputStream(framed.toByteArray()), false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[7];
		for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
			out.write(buf, 0, n);
		}
		expected.writeBytes(literal);
		assertArrayEquals(expected.toByteArray(), out.toByteArray());
	}

	@Test
	void masksChecksums() {
		SnappyInputStream in = new SnappyInputStream(null, false);
		assertEquals(0xA282EAD9L, in.maskChecksum(0x8000));
		assertEquals(0x191C1FBBL, in.maskChecksum(0x9A71BB4CL));
	}

	@Test
	void reportsBadStreams() {
		String badCrc = HELLO.replace("bb1f1c19", "bb1f1c1a");
		assertEquals("CRC failed.", assertThrows(StreamException.class, () -> read(HEX.parseHex(badCrc))).getMessage());
		assertEquals("Snappy format error, unskippable block",
				assertThrows(StreamException.class, () -> read(HEX.parseHex(HEADER + "0201000000"))).getMessage());
		String truncated = HELLO.substring(0, HELLO.length() - 4);
		assertEquals("stream end", assertThrows(StreamException.class, () -> read(HEX.parseHex(truncated))).getMessage());
		assertThrows(StreamException.class, () -> read(chunk(0, new byte[] { 1 }, HEX.parseHex("0102"))));
	}
}
