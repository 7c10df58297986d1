/*
 * Tests UrlEncoder's static encodeUrl, and checks that error reports reach a message listener only
 * once one has been set.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UrlEncoderTest {
	@Test
	void encodesUrlText() {
		// Spaces are kept, including leading and trailing ones.
		assertEquals("a b", UrlEncoder.encodeUrl("a b"));
		assertEquals("a b ", UrlEncoder.encodeUrl("a b "));
		assertEquals(" ", UrlEncoder.encodeUrl(" "));
		// "*" and a final "." are escaped, while the dots, hyphen and underscore in "file.txt-_"
		// are kept; the expected hex case differs between %2a and %2E.
		assertEquals("x%2ay%2E", UrlEncoder.encodeUrl("x*y."));
		assertEquals("file.txt-_", UrlEncoder.encodeUrl("file.txt-_"));
		assertEquals("100%25", UrlEncoder.encodeUrl("100%"));
		// Non-ASCII characters become their UTF-8 bytes, and "/?&=+~" are all escaped.
		assertEquals("%C3%A9%2F%C3%BC%3F%26%3D%2B%7E", UrlEncoder.encodeUrl("é/ü?&=+~"));
	}

	@Test
	void errorsReachTheListenerOnly() {
		UrlEncoder e = new UrlEncoder();
		// With no listener set, the error is dropped without failing.
		e.onError(500, "ignored without a listener");
		List<String> seen = new ArrayList<>();
		e.setMessageListener((level, message) -> seen.add(level + " " + message));
		e.onError(404, "not found");
		// onLog is not passed to the listener, so only the 404 error reaches it.
		e.onLog("not forwarded");
		assertEquals(List.of("404 not found"), seen);
	}
}
