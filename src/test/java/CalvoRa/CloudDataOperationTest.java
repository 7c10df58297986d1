/*
 * Runs CloudDataOperation end to end against a local HTTP server that answers the token requests;
 * the server is started once for the class in a temporary folder and closed after all tests. run
 * builds a context the way the host does, with a RestConnection parsed from a connection string
 * and "name=value" inputs, and expects exactly one result item. The tests cover the authorization
 * URL of each provider, token exchange and refresh, which endpoint wins, and how errors are
 * reported.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import standin.StandInServer;

class CloudDataOperationTest {
	static StandInServer server;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		server = StandInServer.start(dir);
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/** Runs CloudDataOperation as the host does; "name=value" inputs. */
	static RSBItem run(String connection, String... inputs) throws Exception {
		RSBContext ctx = new RSBContext();
		ctx.setObject("connection", new RestConnection(ConnectionHelper.parseConnectionString(connection, true)));
		for (String in : inputs) {
			// Only the first '=' splits an input, so a value may itself contain '=' characters.
			ctx.getInputItem().setAttr(in.substring(0, in.indexOf('=')), in.substring(in.indexOf('=') + 1));
		}
		new CloudDataOperation().exec(ctx);
		// Every operation here must yield exactly one result item; none or more fails the test
		// before any attribute is read.
		assertEquals(1, ctx.getResults().size());
		return ctx.getResults().get(0);
	}

	@Test
	void authorizationUrlAndTokenForEachProvider() throws Exception {
		String[][] cases = { { "box://f", "https://account.box.com/api/oauth2/authorize?" },
			{ "gdrive://f", "https://accounts.google.com/o/oauth2/v2/auth?" },
			{ "dropbox://f", "https://www.dropbox.com/oauth2/authorize?" },
			{ "onedrive://f", "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?" } };
		for (String[] c : cases) {
			String cs = "URI=" + c[0] + ";OAuthClientId=cid;CallbackURL=http://localhost/cb";
			String url = run(cs, "operation=GetOAuthAuthorizationURL", "State=st").getAttr("URL");
			// The callback URL is percent-encoded (':' as %3A, '/' as %2F), and the parameters are
			// expected in the order response_type, client_id, redirect_uri, scope.
			assertTrue(url.startsWith(c[1] + "response_type=code&client_id=cid&redirect_uri=http%3A%2F%2Flocalhost%2Fcb&scope="), url);
			assertTrue(url.contains("&state=st"), url);
			RSBItem token = run(cs + ";OAuthAccessTokenURL=" + server.getUrl() + "/token", "operation=GetOAuthAccessToken", "OAuthVerifier=v-" + c[0]);
			assertEquals("at-v-" + c[0], token.getAttr("OAuthAccessToken"), c[0]);
		}
		// The offline access type is checked only on the Google Drive URL, here with no State or
		// CallbackURL given.
		assertTrue(run("URI=gdrive://f;OAuthClientId=cid", "operation=GetOAuthAuthorizationURL").getAttr("URL").endsWith("&access_type=offline"));
	}

	@Test
	void genericPathAndRefresh() throws Exception {
		String cs = "URI=http://host/data.xml;OAuthClientId=cid;OAuthAuthorizationURL=https://idp.test/auth?x=1;OAuthAccessTokenURL=" + server.getUrl() + "/token";
		// An authorization URL that already has a query gets its parameters appended with '&', and
		// the space in the scope becomes %20; with no callback URL there is no redirect_uri.
		assertEquals("https://idp.test/auth?x=1&response_type=code&client_id=cid&scope=a%20b",
			run(cs, "operation=GetOAuthAuthorizationURL", "Scope=a b").getAttr("URL"));
		assertEquals("at-c1", run(cs, "operation=GetOAuthAccessToken", "OAuthVerifier=c1").getAttr("OAuthAccessToken"));
		RSBItem refreshed = run(cs, "operation=GetOAuthAccessToken", "grant_type=REFRESH", "OAuthRefreshToken=r1");
		assertEquals("at-r1", refreshed.getAttr("OAuthAccessToken"));
		// The refresh token that was sent is expected back unchanged on the result.
		assertEquals("r1", refreshed.getAttr("OAuthRefreshToken"));
		// Box refreshes only for grant_type REFRESH, with the stored oauthrefreshtoken
		assertEquals("at-r2", run("URI=box://f;OAuthAccessTokenURL=" + server.getUrl() + "/token", "operation=GetOAuthAccessToken",
			"grant_type=REFRESH", "oauthrefreshtoken=r2").getAttr("OAuthAccessToken"));
		RSBItem dropbox = run("URI=dropbox://f;OAuthRefreshToken=r3;OAuthAccessTokenURL=" + server.getUrl() + "/token", "operation=RefreshOAuthAccessToken");
		assertEquals("at-r3", dropbox.getAttr("OAuthAccessToken"));
		// RefreshOAuthAccessToken takes the refresh token from the connection rather than from an
		// input, and the expiry is expected as the text 3600.
		assertEquals("3600", dropbox.getAttr("OAuthExpiresIn"));
	}

	@Test
	void endpointsTypeAndErrors() throws Exception {
		// an input endpoint wins over the connection's, which wins over the provider's
		String cs = "URI=onedrive://f;OAuthClientId=cid;AzureTenant=t1;OAuthAuthorizationURL=https://conn.test/a";
		assertTrue(run(cs, "operation=GetOAuthAuthorizationURL").getAttr("URL").startsWith("https://conn.test/a?"));
		assertTrue(run(cs, "operation=GetOAuthAuthorizationURL", "OAuthAuthorizationURL=https://in.test/a").getAttr("URL").startsWith("https://in.test/a?"));
		// With no authorization URL given, the OneDrive URL carries the AzureTenant value where
		// "common" appears otherwise.
		assertTrue(run("URI=onedrive://f;OAuthClientId=cid;AzureTenant=t1", "operation=GetOAuthAuthorizationURL").getAttr("URL")
			.startsWith("https://login.microsoftonline.com/t1/oauth2/v2.0/authorize?"));
		// the ConnectionType input overrides the URI's scheme, but must not contradict it
		assertTrue(run("URI=http://h/f;OAuthClientId=cid", "operation=GetOAuthAuthorizationURL", "ConnectionType=Dropbox").getAttr("URL")
			.startsWith("https://www.dropbox.com/"));
		assertThrows(RSBException.class, () -> run("URI=box://f;OAuthClientId=cid", "operation=GetOAuthAuthorizationURL", "ConnectionType=Dropbox"));
		RSBException refused = assertThrows(RSBException.class,
			() -> run("URI=gdrive://f;OAuthClientId=cid;OAuthAccessTokenURL=" + server.getUrl() + "/token", "operation=GetOAuthAccessToken"));
		// With no verifier given, the token request is expected to fail, with the server's HTTP
		// 400 status and its invalid_request error both in the message.
		assertTrue(refused.getMessage().contains("HTTP 400") && refused.getMessage().contains("invalid_request"), refused.getMessage());
	}
}
