/*
 * Tests TaggedStructure, which holds RSASSA-PSS parameters and encodes and decodes them as DER.
 * Encodings are compared with the JDK's AlgorithmParameters in both directions. The tests also
 * check the defaults that fill empty input and the rejection of malformed input and unknown hash
 * identifiers.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.security.AlgorithmParameters;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class TaggedStructureTest {
	private static final String SHA256 = "2.16.840.1.101.3.4.2.1";

	/**
	 * encode writes into a DerWriter, and the test returns the bytes it collected.
	 */
	private static byte[] encode(TaggedStructure s) {
		DerWriter w = new DerWriter();
		s.encode(w);
		return w.toByteArray();
	}

	private static AlgorithmParameters jdk(PSSParameterSpec spec) throws Exception {
		AlgorithmParameters p = AlgorithmParameters.getInstance("RSASSA-PSS");
		p.init(spec);
		return p;
	}

	@Test
	void encodesWhatTheJdkReads() throws Exception {
		// The no-argument constructor must produce the same bytes as the JDK's default PSS
		// parameters.
		assertArrayEquals(jdk(PSSParameterSpec.DEFAULT).getEncoded(), encode(new TaggedStructure()));
		// The constructor takes the digest identifier, the mask hash identifier and the salt
		// length; these arguments must match the JDK's SHA-1 encoding with a salt of 30.
		assertArrayEquals(jdk(new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 30, 1)).getEncoded(),
				encode(new TaggedStructure("1.3.14.3.2.26", "1.3.14.3.2.26", 30)));

		AlgorithmParameters p = AlgorithmParameters.getInstance("RSASSA-PSS");
		// With a salt length of -1, the JDK reads back a salt of 32 and a trailer field of 1.
		p.init(encode(new TaggedStructure(SHA256, SHA256, -1)));
		PSSParameterSpec spec = p.getParameterSpec(PSSParameterSpec.class);
		assertEquals("SHA-256", spec.getDigestAlgorithm());
		assertEquals("SHA-256", ((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm());
		assertEquals(32, spec.getSaltLength());
		assertEquals(1, spec.getTrailerField());
	}

	@Test
	void decodesTheJdkEncoding() throws Exception {
		TaggedStructure s = new TaggedStructure();
		s.decode(jdk(new PSSParameterSpec("SHA-384", "MGF1", MGF1ParameterSpec.SHA512, 48, 1)).getEncoded());
		assertEquals("2.16.840.1.101.3.4.2.2", s.digestAlgorithm.algorithm.value);
		// The mask generation identifier holds its own nested hash identifier.
		assertEquals("1.2.840.113549.1.1.8", s.maskGenAlgorithm.algorithm.value);
		assertEquals("2.16.840.1.101.3.4.2.3", s.maskGenAlgorithm.hashAlgorithm.algorithm.value);
		assertEquals(48, s.saltLength.value);
		assertEquals(1, s.trailerField.value);

		s = new TaggedStructure();
		// An empty sequence decodes to the defaults: the SHA-1 identifier, a salt of 20 and a
		// trailer field of 1.
		s.decode(new byte[] { 0x30, 0 });
		assertEquals("1.3.14.3.2.26", s.digestAlgorithm.algorithm.value);
		assertEquals(20, s.saltLength.value);
		assertEquals(1, s.trailerField.value);
	}

	@Test
	void rejectsMalformedInputAndUnknownHashes() {
		HexFormat hex = HexFormat.of();
		// Each of these three malformed inputs must raise StreamException.
		assertThrows(StreamException.class, () -> new TaggedStructure().decode(hex.parseHex("3100")));
		assertThrows(StreamException.class, () -> new TaggedStructure().decode(hex.parseHex("3005a2030201")));
		assertThrows(StreamException.class, () -> new TaggedStructure().decode(hex.parseHex("3003a20100")));
		// An unknown digest identifier is rejected when the structure is constructed.
		assertThrows(IllegalArgumentException.class, () -> new TaggedStructure("1.2.3", SHA256, -1));
	}
}
