/*
 * A caller configures an instance through the setters, sets the target with setUrl and calls send,
 * which opens one new HttpURLConnection per call from the stored fields and reads the whole
 * response into memory. The headers and cookies maps keep insertion order and are written onto
 * every send, so entries added once repeat on later calls. When a test file path is set, the
 * network is not used at all, and when a generator is set, each live response is recorded before
 * it is returned.
 */
package CalvoRa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP client that ConnectionHelper.createHttpClient configures. send applies what
 * HttpURLConnection can: url, headers, cookies, Authorization, timeouts, proxy server and port,
 * user agent and keep-alive. With an HTTP test file it answers from that file instead; with a
 * test file generator it records each response it gets. The other settings (Kerberos, firewall,
 * SSL certificates, retries, diagnostics, extra options) are held as given.
 */
public class HttpRequest {
	/** One response: status code, headers (name to values) and body. */
	public static class HttpResponse {
		/**
		 * The code from getResponseCode, or whatever the test file reader supplies.
		 */
		public final int status;
		/**
		 * Name to values, in the order HttpURLConnection reported them, without the status line's
		 * null key.
		 */
		public final Map<String, List<String>> headers;
		/**
		 * For a status of 400 or more this holds the error stream's content, and it is empty when
		 * the connection offers no stream.
		 */
		public final byte[] body;

		public HttpResponse(int status, Map<String, List<String>> headers, byte[] body) {
			this.status = status;
			this.headers = headers;
			this.body = body;
		}

		/** The body as UTF-8 text. */
		public String text() {
			// Any charset named in Content-Type is ignored here, so HttpContentHandler extracts
			// that charset and decodes the body itself.
			return ByteUtils.fromBytes(body);
		}
	}

	/**
	 * True keeps HttpURLConnection's default persistent connection, and false adds a Connection:
	 * close header.
	 */
	private boolean keepAlive = true;
	private String url;
	/**
	 * Seconds allowed for connecting; a value of 0 or less falls back to timeout.
	 */
	private int sendTimeout;
	/**
	 * Seconds allowed for reading; a value of 0 or less falls back to timeout.
	 */
	private int receiveTimeout;
	private String auth;
	/**
	 * Starts at getDefaultTimeout's 60 seconds and backs both specific timeouts whenever either is
	 * 0 or less.
	 */
	private int timeout = getDefaultTimeout();
	private String proxyServer, proxyAutoDetect, proxyUser, proxyPassword, proxySslType, proxyAuthScheme, proxyExceptions;
	/**
	 * A value of 0 or less makes send use port 80 for the proxy.
	 */
	private int proxyPort;
	private String firewallServer, firewallUser, firewallPassword, firewallType;
	private int firewallPort;
	private String sslServerCert, sslClientCert, sslClientCertPassword, sslClientCertSubject, sslClientCertType;
	private String httpVersion;
	private int httpInBufferSize;
	private String localhost;
	private String userAgent;
	private int[] retryStatusCodes, keyNotFoundStatusCodes;
	private String[] platformErrors;
	/**
	 * A second addHeader call with the same exact name replaces the earlier value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();
	/**
	 * Used only to encode a request body, and Charset.forName throws on an unknown name once a
	 * body is sent.
	 */
	private String charset = "UTF-8";
	private boolean retryOnCommonError = true, platformErrorsEnabled = true, encodingSensitiveAttributes, encodingSensitivePostData;
	/**
	 * A non-empty path makes send return TestFileGenerator.read of that file without opening any
	 * connection.
	 */
	private String httpTestFile;
	private boolean httpTestFileIsByteData;
	private TestFileGenerator httpTestFileGenerated;
	private String user, password, authScheme;
	private boolean useNtlmV1;
	private final List<String> authHeaders = new ArrayList<>();
	private String kerberosSpn, kerberosRealm, kerberosKdc, kerberosServiceRealm, kerberosServiceKdc, kerberosToken,
			kerberosTicketCache, kerberosKeytabFile, kerberosEncryptionTypes;
	private boolean kerberosUseTcp;
	/**
	 * A repeated name keeps only its last value.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<>();
	private Logger logger;
	private String logFile, verbosity, sensitiveUrlParams;
	private boolean hidingRequest, hidingResponse;
	private final List<String> extraOptions = new ArrayList<>();

	/**
	 * Sends the request to the url (or answers from the HTTP test file). body may be null; it is
	 * sent in the charset. An error status is returned like any other, with the error body.
	 */
	public HttpResponse send(String method, String body) throws IOException {
		// This check comes first, so proxy, header and timeout settings have no effect once a test
		// file is set, and the generator never records these responses.
		if (httpTestFile != null && !httpTestFile.isEmpty()) {
			return TestFileGenerator.read(httpTestFile);
		}
		// Only an HTTP-type proxy is built, and InetSocketAddress resolves the server name at this
		// point.
		Proxy proxy = proxyServer == null || proxyServer.isEmpty() ? Proxy.NO_PROXY
				: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort > 0 ? proxyPort : 80));
		// A null or malformed url throws MalformedURLException, and a scheme other than http or
		// https makes this cast throw.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		conn.setRequestMethod(method);
		// Settings are in seconds while HttpURLConnection takes milliseconds; for example,
		// sendTimeout 0 with timeout 60 gives 60000 ms, and timeout 0 gives 0, which waits without
		// limit.
		conn.setConnectTimeout(1000 * (sendTimeout > 0 ? sendTimeout : timeout));
		conn.setReadTimeout(1000 * (receiveTimeout > 0 ? receiveTimeout : timeout));
		if (!keepAlive) {
			conn.setRequestProperty("Connection", "close");
		}
		if (userAgent != null && !userAgent.isEmpty()) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		// Only null skips this header, so an empty string is still sent.
		if (auth != null) {
			conn.setRequestProperty("Authorization", auth);
		}
		// These entries are applied after User-Agent and Authorization, so a header with the same
		// name here replaces those values.
		for (Map.Entry<String, String> h : headers.entrySet()) {
			conn.setRequestProperty(h.getKey(), h.getValue());
		}
		// For example, cookies a=1 then b=2 produce the single header "a=1; b=2".
		if (!cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> c : cookies.entrySet()) {
				sb.append(sb.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
			}
			conn.setRequestProperty("Cookie", sb.toString());
		}
		// setDoOutput must come before getOutputStream, and the stream closes before the status is
		// read; a null body sends no content.
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(Charset.forName(charset)));
			}
		}
		// This call performs the exchange and returns 4xx and 5xx codes instead of throwing; only
		// I/O failures throw.
		int status = conn.getResponseCode();
		Map<String, List<String>> responseHeaders = new LinkedHashMap<>();
		// getHeaderFields puts the status line under a null key, and that entry is skipped here.
		conn.getHeaderFields().forEach((k, v) -> {
			if (k != null) {
				responseHeaders.put(k, v);
			}
		});
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// For 400 and above getInputStream would throw, so the error stream is read instead; it
		// may be null, which leaves the body empty.
		try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
			if (in != null) {
				in.transferTo(data);
			}
		}
		HttpResponse response = new HttpResponse(status, responseHeaders, data.toByteArray());
		// The recorded object is the same response that is returned to the caller.
		if (httpTestFileGenerated != null) {
			httpTestFileGenerated.write(response);
		}
		return response;
	}

	public void setKeepAlive(boolean v) { keepAlive = v; }
	public void setUrl(String v) { url = v; }
	public void setSendTimeout(int v) { sendTimeout = v; }
	public void setReceiveTimeout(int v) { receiveTimeout = v; }
	/** The Authorization header value that AuthBuilder.build makes, or null for none. */
	public void setAuth(String v) { auth = v; }
	/** Seconds; 0 waits without a limit. */
	public void setTimeout(int v) { timeout = v; }
	/**
	 * The timeout field takes its starting value from here.
	 */
	public int getDefaultTimeout() { return 60; }
	public void setProxyServer(String v) { proxyServer = v; }
	public void setProxyAutoDetect(String v) { proxyAutoDetect = v; }
	public void setProxyPort(int v) { proxyPort = v; }
	public void setProxyUser(String v) { proxyUser = v; }
	public void setProxyPassword(String v) { proxyPassword = v; }
	public void setProxySslType(String v) { proxySslType = v; }
	public void setProxyAuthScheme(String v) { proxyAuthScheme = v; }
	public void setProxyExceptions(String v) { proxyExceptions = v; }
	public void setFirewallServer(String v) { firewallServer = v; }
	public void setFirewallPort(int v) { firewallPort = v; }
	public void setFirewallUser(String v) { firewallUser = v; }
	public void setFirewallPassword(String v) { firewallPassword = v; }
	public void setFirewallType(String v) { firewallType = v; }
	public void setSslServerCert(String v) { sslServerCert = v; }
	public void setSslClientCert(String v) { sslClientCert = v; }
	public void setSslClientCertPassword(String v) { sslClientCertPassword = v; }
	public void setSslClientCertSubject(String v) { sslClientCertSubject = v; }
	public void setSslClientCertType(String v) { sslClientCertType = v; }
	public void setHttpVersion(String v) { httpVersion = v; }
	public void setHttpInBufferSize(int v) { httpInBufferSize = v; }
	public void setLocalhost(String v) { localhost = v; }
	public void setUserAgent(String v) { userAgent = v; }
	public void setRetryStatusCodes(int[] v) { retryStatusCodes = v; }
	public void setKeyNotFoundStatusCodes(int[] v) { keyNotFoundStatusCodes = v; }
	public void setPlatformErrors(String[] v) { platformErrors = v; }
	public void addHeader(String name, String value) { headers.put(name, value); }
	public void setCharset(String v) { charset = v; }
	public void setRetryOnCommonError(boolean v) { retryOnCommonError = v; }
	public void setPlatformErrorsEnabled(boolean v) { platformErrorsEnabled = v; }
	public void setEncodingSensitiveAttributes(boolean v) { encodingSensitiveAttributes = v; }
	public void setEncodingSensitivePostData(boolean v) { encodingSensitivePostData = v; }
	/**
	 * A null or empty path turns the test file off again.
	 */
	public void setHttpTestFile(String v) { httpTestFile = v; }
	public void setHttpTestFileIsByteData(boolean v) { httpTestFileIsByteData = v; }
	public boolean getDefaultByteData() { return false; }
	public void setHttpTestFileGenerated(TestFileGenerator v) { httpTestFileGenerated = v; }
	public void setUser(String v) { user = v; }
	public void setPassword(String v) { password = v; }
	public void setUseNtlmV1(boolean v) { useNtlmV1 = v; }
	public void setAuthScheme(String v) { authScheme = v; }
	public String getAuthScheme() { return authScheme; }
	/**
	 * Returns the live list, so whatever a caller adds is kept in this instance.
	 */
	public List<String> getAuthHeaders() { return authHeaders; }
	public void setKerberosSpn(String v) { kerberosSpn = v; }
	public void setKerberosRealm(String v) { kerberosRealm = v; }
	public void setKerberosKdc(String v) { kerberosKdc = v; }
	public void setKerberosServiceRealm(String v) { kerberosServiceRealm = v; }
	public void setKerberosServiceKdc(String v) { kerberosServiceKdc = v; }
	public void setKerberosToken(String v) { kerberosToken = v; }
	public void setKerberosTicketCache(String v) { kerberosTicketCache = v; }
	public void setKerberosKeytabFile(String v) { kerberosKeytabFile = v; }
	public void setKerberosEncryptionTypes(String v) { kerberosEncryptionTypes = v; }
	public void setKerberosUseTcp(boolean v) { kerberosUseTcp = v; }
	/**
	 * Adding a name that is already present replaces its value and keeps its original position in
	 * the Cookie header.
	 */
	public void addCookie(String name, String value) { cookies.put(name, value); }
	public void setLogger(Logger v) { logger = v; }
	public void setLogFile(String v) { logFile = v; }
	public void setVerbosity(String v) { verbosity = v; }
	public void setHidingRequest(boolean v) { hidingRequest = v; }
	public void setHidingResponse(boolean v) { hidingResponse = v; }
	public void setSensitiveUrlParams(String v) { sensitiveUrlParams = v; }
	public void addExtraOption(String v) { extraOptions.add(v); }
}
