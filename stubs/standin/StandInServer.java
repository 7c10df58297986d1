// Stand-in for the outside servers the library talks to, for tests and runs only: a web server serving files
// from a folder, an OAuth 2 token endpoint (any POST), Amazon S3 (path-style signed GET /<bucket>/<key> from
// the folder) and the EC2 instance-metadata service (/latest/...). Binds 127.0.0.1 on a free port; every answer
// is computed from the request (tokens from the code or refresh token given, objects from the folder).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
	private static final String CREDS = "/latest/meta-data/iam/security-credentials/";
	private static final String ROLE = "standin-role";
	private static final String REGION = "eu-west-3";
	private final HttpServer server;
	private final Path folder;
	private final Set<String> imdsTokens = ConcurrentHashMap.newKeySet();
	private volatile Map<String, List<String>> lastHeaders;

	private StandInServer(HttpServer server, Path folder) {
		this.server = server;
		this.folder = folder;
	}

	public static StandInServer start(Path folder) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StandInServer me = new StandInServer(s, folder);
		s.createContext("/", me::handle);
		s.start();
		return me;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public Map<String, List<String>> getLastRequestHeaders() {
		return lastHeaders;
	}

	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			lastHeaders = ex.getRequestHeaders();
			String path = ex.getRequestURI().getPath();
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (path.startsWith("/latest/")) {
				metadata(ex, path);
			} else if (ex.getRequestMethod().equals("POST")) {
				// A POST to any path lands here, and no client credentials are checked. A real
				// OAuth 2 server also checks that the code or refresh token is one it issued; this
				// one accepts any non-empty value.
				token(ex, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else if (auth != null && auth.startsWith("AWS4-HMAC-SHA256 ")) {
				s3Object(ex, path, auth);
			} else {
				Path f = file(path);
				if (f == null) send(ex, 404, "text/plain", "Not found: " + path);
				else send(ex, 200, path.endsWith(".xml") ? "application/xml" : "application/octet-stream", Files.readAllBytes(f));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// OAuth 2 token endpoint: the token is made from the code, refresh token or API key it was given.
	private void token(HttpExchange ex, Map<String, String> f) throws IOException {
		String grant = f.getOrDefault("grant_type", ""), given;
		if (grant.equals("authorization_code")) given = f.get("code");
		else if (grant.equals("refresh_token")) given = f.get("refresh_token");
		else if (grant.equals("urn:ibm:params:oauth:grant-type:apikey")) given = f.get("apikey");
		else {
			send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\",\"error_description\":\"grant_type '" + grant + "' is not supported\"}");
			return;
		}
		if (given == null || given.isEmpty()) {
			send(ex, 400, "application/json", "{\"error\":\"invalid_request\",\"error_description\":\"no value for grant_type " + grant + "\"}");
			return;
		}
		String refresh = grant.equals("refresh_token") ? given : "rt-" + given;
		send(ex, 200, "application/json", "{\"access_token\":\"at-" + given + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\"}");
	}

	// S3 path-style object: the credential must be one this metadata service handed out, and the signature the
	// one recomputed from the request with that credential's secret.
	private void s3Object(HttpExchange ex, String path, String auth) throws IOException {
		String keyId = auth.replaceFirst(".*Credential=([^/]*)/.*", "$1");
		String token = ex.getRequestHeaders().getFirst("x-amz-security-token");
		// Only the one fixed role's key and session token pass. x-amz-date is never compared with
		// the clock, unlike S3, which rejects requests whose time is too far off.
		if (!keyId.equals(keyId(ROLE)) || !("session-" + ROLE).equals(token) || !auth.contains("/" + REGION + "/s3/aws4_request")) {
			send(ex, 403, "application/xml", s3Error("AccessDenied", "Access Denied", path));
			return;
		}
		if (!signature(ex, auth, secret(ROLE)).equals(auth.replaceFirst(".*Signature=([^,\\s]*).*", "$1"))) {
			send(ex, 403, "application/xml", s3Error("SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.", path));
			return;
		}
		Path f = file(path);
		if (f == null) send(ex, 404, "application/xml", s3Error("NoSuchKey", "The specified key does not exist.", path));
		else send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
	}

	private static String s3Error(String code, String message, String resource) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message + "</Message><Resource>" + resource + "</Resource></Error>";
	}

	// AWS Signature Version 4 of the request, over the headers and the credential scope its Authorization names.
	private static String signature(HttpExchange ex, String auth, String secret) throws IOException {
		String scope = auth.replaceFirst(".*Credential=[^/]*/([^,\\s]*).*", "$1");
		String signed = auth.replaceFirst(".*SignedHeaders=([^,\\s]*).*", "$1");
		String query = ex.getRequestURI().getRawQuery();
		StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n').append(ex.getRequestURI().getRawPath()).append('\n');
		canonical.append(query == null ? "" : Arrays.stream(query.split("&")).map(p -> p.contains("=") ? p : p + "=")
			.sorted(Comparator.comparing((String p) -> p.substring(0, p.indexOf('='))).thenComparing(p -> p)).collect(Collectors.joining("&"))).append('\n');
		for (String h : signed.split(";")) {
			List<String> v = ex.getRequestHeaders().get(h);
			canonical.append(h).append(':').append(v == null ? "" : v.stream().map(x -> x.trim().replaceAll("\\s+", " ")).collect(Collectors.joining(","))).append('\n');
		}
		String given = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
		String payload = "UNSIGNED-PAYLOAD".equals(given) ? given : HexFormat.of().formatHex(sha256(ex.getRequestBody().readAllBytes()));
		canonical.append('\n').append(signed).append('\n').append(payload);
		String toSign = "AWS4-HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("x-amz-date") + "\n" + scope + "\n"
			+ HexFormat.of().formatHex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
		byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
		for (String part : scope.split("/")) key = hmac(key, part);
		return HexFormat.of().formatHex(hmac(key, toSign));
	}

	private static byte[] sha256(byte[] b) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(b);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(byte[] key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// Instance-metadata service: IMDSv2 session tokens are optional (v1), but a token given must be one issued.
	private void metadata(HttpExchange ex, String path) throws IOException {
		if (path.equals("/latest/api/token")) {
			String ttl = ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token-ttl-seconds");
			if (!ex.getRequestMethod().equals("PUT") || ttl == null) {
				send(ex, ttl == null ? 400 : 405, "text/plain", "PUT with X-aws-ec2-metadata-token-ttl-seconds required");
				return;
			}
			// The TTL value is neither range-checked nor enforced, so issued tokens stay valid
			// until the server stops. The real service accepts 1 to 21600 seconds and expires each
			// token after its TTL.
			String t = "imds-" + ttl + "-" + UUID.randomUUID();
			imdsTokens.add(t);
			send(ex, 200, "text/plain", t);
			return;
		}
		String t = ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token");
		if (t != null && !imdsTokens.contains(t)) {
			send(ex, 401, "text/plain", "Unauthorized");
		} else if (path.equals("/latest/meta-data/placement/region")) {
			send(ex, 200, "text/plain", REGION);
		} else if (path.equals(CREDS)) {
			send(ex, 200, "text/plain", ROLE);
		} else if (path.equals(CREDS + ROLE)) {
			// The key, secret and session token are the same on every call, with a far-off
			// expiration. The real service hands out temporary credentials that rotate.
			send(ex, 200, "application/json", "{\"Code\":\"Success\",\"Type\":\"AWS-HMAC\",\"AccessKeyId\":\"" + keyId(ROLE)
				+ "\",\"SecretAccessKey\":\"" + secret(ROLE) + "\",\"Token\":\"session-" + ROLE + "\",\"Expiration\":\"2099-01-01T00:00:00Z\"}");
		} else {
			send(ex, 404, "text/plain", "Not found: " + path);
		}
	}

	private static String keyId(String role) {
		return "ASIA" + Integer.toHexString(role.hashCode()).toUpperCase();
	}

	private static String secret(String role) {
		return "secret-" + role;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<>();
		for (String p : body.split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private Path file(String path) {
		Path f = folder.resolve(path.replaceFirst("^/+", "")).normalize();
		return f.startsWith(folder.normalize()) && Files.isRegularFile(f) ? f : null;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}
}
