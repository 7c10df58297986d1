package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;
import standin.StandInServer;

class HttpRequestTest {
	/**
	 * Builds the client the way a live connection does: parse the string, wrap the result in a
	 * RestConnection, then ask ConnectionHelper for the client.
	 */
	static HttpRequest client(String cs) throws Exception {
		return ConnectionHelper.createHttpClient(new RestConnection(ConnectionHelper.parseConnectionString(cs, true)));
	}

	@Test
	void sendsHeadersCookiesAndAuthToStandInServer(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("data.txt"), "hello");
		StandInServer server = StandInServer.start(dir);
		try {
			HttpRequest.HttpResponse r = client("URL=" + server.getUrl() + "/data.txt;CustomHeaders=X-Test: yes;"
					+ "Cookies=\"a=1; b=2\";User=u;Password=p;UserAgent=CalvoRaTest").send("GET", null);
			assertEquals(200, r.status);
			assertEquals("hello", r.text());
			Map<String, List<String>> h = server.getLastRequestHeaders();
			assertEquals("yes", h.get("X-test").get(0));
			assertEquals("a=1; b=2", h.get("Cookie").get(0));
			// The Basic value is built from the User and Password settings.
			assertEquals("Basic dTpw", h.get("Authorization").get(0));
			assertEquals("CalvoRaTest", h.get("User-agent").get(0));

			// When an OAuth access token is set, the Authorization header carries it as a Bearer
			// token, even though User is also set.
			client("URL=" + server.getUrl() + "/data.txt;OAuthAccessToken=tok;User=u").send("GET", null);
			assertEquals("Bearer tok", server.getLastRequestHeaders().get("Authorization").get(0));
			// AuthScheme=None sends no Authorization header, even when User and Password are both
			// given.
			client("URL=" + server.getUrl() + "/data.txt;AuthScheme=None;User=u;Password=p").send("GET", null);
			assertNull(server.getLastRequestHeaders().get("Authorization"));
		} finally {
			server.close();
		}
	}

	@Test
	void recordsResponseAndReplaysTestFile(@TempDir Path dir) throws Exception {
		Path rec = dir.resolve("rec.txt");
		StandInServer server = StandInServer.start(dir);
		String url = server.getUrl() + "/missing.txt";
		try {
			HttpRequest.HttpResponse r = client("URL=" + url + ";GenerateHTTPTestFile=" + rec).send("GET", null);
			assertEquals(404, r.status);
		} finally {
			server.close();
		}
		// The server is closed by now, so the 404 status, body and content type here must all come
		// from the recorded file.
		HttpRequest.HttpResponse replay = client("URL=" + url + ";HTTPTestFile=" + rec).send("GET", null);
		assertEquals(404, replay.status);
		assertEquals("Not found: /missing.txt", replay.text());
		assertEquals("text/plain", replay.headers.get("Content-type").get(0));
		// An ftp URL is rejected while the client is being built, before anything is sent.
		assertThrows(RSBException.class, () -> client("URL=ftp://127.0.0.1/x"));
	}
}
