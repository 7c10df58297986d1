/*
 * Collects settings through the setters and config; download then optionally fetches role
 * credentials from the instance-metadata service and builds a path-style URL from the endpoint,
 * bucket and encoded key. It signs the GET when credentials exist and returns the body on any 2xx
 * status. Metadata requests always go direct, while the S3 request uses the firewall, proxy or
 * detected proxy chosen by proxy. Each failure is reported to events through fail before the
 * caller throws the returned exception. Set the region before download, because it feeds both the
 * default host and the signing scope.
 */
package CalvoRa;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

import rssbus.RSBException;

/**
 * Gets one object from Amazon S3: path-style GET /bucket/key signed with AWS Signature Version 4,
 * with the region and the role credentials taken from the EC2 instance-metadata service (IMDSv2
 * session token first, none under IMDSVersion=1). The endpoints come from AWS_ENDPOINT_URL_S3 and
 * AWS_EC2_METADATA_SERVICE_ENDPOINT (a system property of that name, else the environment); the S3
 * endpoint defaults to Amazon's regional host. Events go to the TransferEvents given.
 */
class S3Client
{
    /**
     * Requesting this path lists the role names; appending a role name returns that role's
     * credentials as JSON.
     */
    private static final String CREDENTIALS = "/latest/meta-data/iam/security-credentials/";
    /**
     * Produces lowercase hex, which is the form the signature strings use.
     */
    private static final HexFormat HEX = HexFormat.of();
    private final TransferEvents events;
    /**
     * Names are case-insensitive, so "useec2rolecreds" and "UseEC2RoleCreds" share one entry.
     */
    private final Map<String, String> config = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The region used by the default S3 host and the signing scope unless setRegion replaces it.
     */
    private String bucket, objectName, region = "us-east-1";
    private boolean secure, proxyAutoDetect;
    private String firewallHost, firewallType, firewallUser, firewallPassword, proxyServer, proxyUser, proxyPassword;
    private int firewallPort, proxyPort, timeout;

    /**
     * Receives status messages, request logs and every error raised through fail.
     */
    S3Client(TransferEvents events) { this.events = events; }

    void setBucket(String bucket) { this.bucket = bucket; }
    /** Whether the default S3 endpoint is reached over https; a configured endpoint keeps its own scheme. */
    void setSecure(boolean secure) { this.secure = secure; }
    /** Only Amazon S3 is served. */
    void setServiceProvider(String name) {}
    /** The JDK has one TLS stack, so the security mode changes nothing. */
    void setSecurityMode(int mode) {}
    void setFirewallHost(String host) { firewallHost = host; }
    /** TUNNEL (HTTP CONNECT), SOCKS4 or SOCKS5. */
    void setFirewallType(String type) { firewallType = type; }
    void setFirewallUser(String user) { firewallUser = user; }
    void setFirewallPassword(String password) { firewallPassword = password; }
    void setFirewallPort(int port) throws RSBException { firewallPort = port; }
    void setProxyAutoDetect(boolean auto) throws RSBException { proxyAutoDetect = auto; }
    /** The JDK's authenticator negotiates the proxy's scheme itself. */
    void setProxyAuthScheme(String scheme) {}
    /** The JDK tunnels https through the proxy and sends http plainly (AUTOMATIC). */
    void setProxySsl(String type) {}
    void setProxyServer(String server) { proxyServer = server; }
    void setProxyUser(String user) { proxyUser = user; }
    void setProxyPassword(String password) { proxyPassword = password; }
    void setProxyPort(int port) throws RSBException { proxyPort = port; }
    /** Connect and read timeout in milliseconds; 0 waits without limit. */
    void setTimeout(int millis) throws RSBException { timeout = millis; }
    void setRegion(String region) { this.region = region; }
    void setObjectName(String key) { objectName = key; }

    /** "Name=Value" sets a setting and returns ""; "Name" returns its value, or "" when unset. */
    String config(String setting)
    {
        int eq = setting.indexOf('=');
        // Names and values are trimmed. The split is at the first '=', so "A=B=C" stores "B=C"
        // under A.
        if (eq < 0) { return config.getOrDefault(setting.trim(), ""); }
        config.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
        return "";
    }

    /** The instance's region, from the instance-metadata service. */
    String fetchRegion() throws RSBException
    {
        events.onStatus("Getting the region from the instance-metadata service");
        // Gets a session token first as well, unless IMDSVersion is 1.
        return metadata("GET", "/latest/meta-data/placement/region", metadataToken()).trim();
    }

    byte[] download() throws RSBException
    {
        String keyId = null, secret = null, token = null;
        // Unset or unparsable falls back to false, which sends the request unsigned.
        if (Helpers.parseBoolean(config("UseEC2RoleCreds"), false))
        {
            events.onStatus("Getting the role credentials from the instance-metadata service");
            String session = metadataToken();
            // The listing may hold several names; only the first whitespace-separated one is used.
            String role = metadata("GET", CREDENTIALS, session).trim().split("\\s+")[0];
            Map<String, String> creds = OAuthAccessTokenOperation.parseJson(metadata("GET", CREDENTIALS + role, session));
            keyId = creds.get("AccessKeyId");
            secret = creds.get("SecretAccessKey");
            token = creds.get("Token");
            // The session Token is optional; without it no x-amz-security-token header is signed
            // or sent.
            if (keyId == null || secret == null) { throw fail(0, "No credentials for the role " + role + "."); }
        }
        String endpoint = endpoint("AWS_ENDPOINT_URL_S3");
        // The region becomes part of the host name, and secure picks https or http only for this
        // default.
        if (endpoint == null) { endpoint = (secure ? "https" : "http") + "://s3." + region + ".amazonaws.com"; }
        StringBuilder path = new StringBuilder("/").append(encode(bucket));
        // The limit of -1 keeps empty segments, so "a//b/" stays a//b/ instead of losing slashes.
        // Each segment is encoded alone so the '/' separators stay literal.
        for (String segment : objectName.split("/", -1)) { path.append('/').append(encode(segment)); }
        events.onStatus("Downloading " + bucket + "/" + objectName);
        try
        {
            // Trailing slashes are stripped so the endpoint and the path join with exactly one
            // '/'.
            URL url = new URL(endpoint.replaceAll("/+$", "") + path);
            HttpURLConnection conn = open(url, proxy(url));
            // Without role credentials, the GET goes out with no Authorization header.
            if (keyId != null) { sign(conn, url, path.toString(), keyId, secret, token); }
            // The body is read first; read itself asks for the status to choose the success or
            // error stream.
            byte[] body = read(conn);
            int status = conn.getResponseCode();
            events.onLog(2, "GET " + url + ": " + status, "Info");
            // Any 2xx status counts as success here.
            if (status / 100 == 2) { return body; }
            String xml = new String(body, StandardCharsets.UTF_8);
            // Takes Code and Message from S3's XML error body; tag returns "" for either that is
            // missing.
            throw fail(status, tag(xml, "Code") + ": " + tag(xml, "Message") + " (HTTP " + status + ", " + bucket + "/" + objectName + ")");
        }
        catch (IOException | CryptoException ex)
        {
            // Also covers a failure while hashing or computing the HMAC for the signature.
            throw fail(0, "The S3 request failed: " + Helpers.errorMessage(ex));
        }
    }

    private String metadataToken() throws RSBException
    {
        // Only the exact value "1" skips the PUT for a session token; unset or any other value
        // fetches one.
        return "1".equals(config("IMDSVersion")) ? null : metadata("PUT", "/latest/api/token", null);
    }

    /** One instance-metadata request, never through a proxy. */
    private String metadata(String method, String path, String token) throws RSBException
    {
        // There is no default endpoint; the property or environment variable must be set.
        String endpoint = endpoint("AWS_EC2_METADATA_SERVICE_ENDPOINT");
        if (endpoint == null) { throw fail(0, "The instance-metadata endpoint is not set (AWS_EC2_METADATA_SERVICE_ENDPOINT)."); }
        try
        {
            URL url = new URL(endpoint.replaceAll("/+$", "") + path);
            // NO_PROXY bypasses the firewall and proxy settings, and it also keeps open from
            // installing a proxy authenticator.
            HttpURLConnection conn = open(url, Proxy.NO_PROXY);
            conn.setRequestMethod(method);
            // A token PUT must state the token's lifetime in seconds.
            if (method.equals("PUT")) { conn.setRequestProperty("X-aws-ec2-metadata-token-ttl-seconds", "21600"); }
            if (token != null) { conn.setRequestProperty("X-aws-ec2-metadata-token", token); }
            byte[] body = read(conn);
            int status = conn.getResponseCode();
            events.onLog(2, method + " " + url + ": " + status, "Info");
            // Only 200 is accepted here, unlike the S3 GET, which takes any 2xx.
            if (status != HttpURLConnection.HTTP_OK) { throw fail(status, "The instance-metadata service answered " + status + " to " + method + " " + path + "."); }
            return new String(body, StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            throw fail(0, "The instance-metadata request failed: " + Helpers.errorMessage(ex));
        }
    }

    /** AWS Signature Version 4 for a GET with an empty body. */
    private void sign(HttpURLConnection conn, URL url, String path, String keyId, String secret, String token) throws CryptoException
    {
        // One timestamp feeds both the x-amz-date header and, through its first eight characters,
        // the credential scope.
        String date = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"));
        // The SHA-256 of the empty body; it is signed and also sent as x-amz-content-sha256.
        String payload = HEX.formatHex(ConnectionHelper.hashBytes("SHA-256", new byte[0]));
        // The TreeMap keeps the lowercase header names sorted, the order both the canonical
        // headers and SignedHeaders need.
        Map<String, String> headers = new TreeMap<>();
        int port = url.getPort();
        // The port appears only when it differs from the scheme default; e.g. an endpoint on port
        // 9000 signs "host:9000", while an explicit 443 under https is left out.
        headers.put("host", url.getHost() + (port == -1 || port == url.getDefaultPort() ? "" : ":" + port));
        headers.put("x-amz-content-sha256", payload);
        headers.put("x-amz-date", date);
        if (token != null) { headers.put("x-amz-security-token", token); }
        // E.g. "host;x-amz-content-sha256;x-amz-date", plus x-amz-security-token when a token
        // exists.
        String signed = String.join(";", headers.keySet());
        // The blank line after the path is the empty query string. Each header follows as
        // "name:value", then another blank line, the signed list and the payload hash.
        StringBuilder canonical = new StringBuilder("GET\n").append(path).append("\n\n");
        headers.forEach((k, v) -> canonical.append(k).append(':').append(v).append('\n'));
        canonical.append('\n').append(signed).append('\n').append(payload);
        // The date in the scope must match the date in x-amz-date.
        String scope = date.substring(0, 8) + "/" + region + "/s3/aws4_request";
        String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + scope + "\n" + HEX.formatHex(ConnectionHelper.hashBytes("SHA-256", canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        // The signing key comes from chaining HMACs from "AWS4" plus the secret through the date,
        // region, service and terminator. Each output keys the next step.
        for (String part : new String[] { date.substring(0, 8), region, "s3", "aws4_request" }) { key = hmac(key, part); }
        // Host is signed but not set here, because the connection sends Host itself from the URL.
        headers.remove("host");
        headers.forEach(conn::setRequestProperty);
        // The final HMAC is over the string-to-sign, with the derived key.
        conn.setRequestProperty("Authorization", "AWS4-HMAC-SHA256 Credential=" + keyId + "/" + scope + ", SignedHeaders=" + signed
            + ", Signature=" + HEX.formatHex(hmac(key, toSign)));
    }

    /** The firewall (SOCKS, or TUNNEL as an HTTP proxy), else the proxy server, else the detected proxy. */
    private Proxy proxy(URL url) throws IOException
    {
        if (firewallHost != null)
        {
            // Any type starting with SOCKS, in any case, gives a SOCKS proxy; TUNNEL, null or
            // anything else gives an HTTP proxy that tunnels.
            boolean socks = firewallType != null && firewallType.toUpperCase().startsWith("SOCKS");
            return new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP, new InetSocketAddress(firewallHost, firewallPort));
        }
        // A proxy port of 0 or less falls back to 80.
        if (proxyServer != null) { return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort > 0 ? proxyPort : 80)); }
        if (proxyAutoDetect)
        {
            // Takes the system selector's first choice, which may be DIRECT.
            try { return ProxySelector.getDefault().select(url.toURI()).get(0); }
            catch (Exception ex) { throw new IOException("Proxy detection failed: " + ex.getMessage(), ex); }
        }
        return Proxy.NO_PROXY;
    }

    private HttpURLConnection open(URL url, Proxy proxy) throws IOException
    {
        // Both timeouts share one value, and 0 waits without limit.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        // The credentials follow the source proxy chose: firewall credentials when a firewall host
        // is set, otherwise the proxy credentials, including for a detected proxy.
        final String user = firewallHost != null ? firewallUser : proxyUser;
        final String password = firewallHost != null ? firewallPassword : proxyPassword;
        // The authenticator is added only when a proxy is in use and a user is given; a null
        // password is sent as empty.
        if (proxy != Proxy.NO_PROXY && user != null)
        {
            conn.setAuthenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
                }
            });
        }
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException
    {
        // The error stream is used from 400 upward so S3's XML error body can still be read.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        // getErrorStream can return null, for example when there is no body; that yields an empty
        // array.
        if (in == null) { return new byte[0]; }
        try (InputStream s = in) { return s.readAllBytes(); }
    }

    private RSBException fail(int code, String message)
    {
        // Reports the error before returning the exception, so each caller just throws the result.
        events.onError(code, message);
        return new RSBException("S3Client", message);
    }

    private static String endpoint(String name)
    {
        String value = System.getProperty(name);
        // A system property takes precedence over the environment, and an empty value counts as
        // unset in both.
        if (value == null || value.isEmpty()) { value = System.getenv(name); }
        return value == null || value.isEmpty() ? null : value;
    }

    private static String tag(String xml, String name)
    {
        int start = xml.indexOf("<" + name + ">"), end = xml.indexOf("</" + name + ">");
        // Uses the first occurrence of each tag; adding name.length()+2 skips the opening tag,
        // e.g. 6 characters for <Code>.
        return start < 0 || end < start ? "" : xml.substring(start + name.length() + 2, end);
    }

    /** RFC 3986 encoding of one path segment, as S3's canonical URI wants it. */
    private static String encode(String segment)
    {
        // After urlEncode, '*' becomes %2A and %7E returns to '~'. The same encoded path is both
        // signed and requested, so the two always agree.
        return StringUtils.urlEncode(segment).replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] hmac(byte[] key, String data) throws CryptoException
    {
        // Returns the raw HMAC bytes, so sign can use each result as the next key in its chain.
        return ConnectionHelper.hmacBytes("HmacSHA256", key, data.getBytes(StandardCharsets.UTF_8));
    }
}
