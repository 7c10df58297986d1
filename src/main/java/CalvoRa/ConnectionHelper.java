/*
 * Static helpers that turn connection settings into HTTP configuration, inspect parsed SQL,
 * describe tables and columns, and build API script text. Connection settings reach HTTP code by
 * two routes: applyConnectionAttributes copies them onto an RSBItem as attributes, and
 * createHttpClient sets them directly on a new HttpRequest. Both routes read the same setting
 * names and apply the same intconfig, cookie, custom-header and Kerberos ticket-cache rules. The
 * WHERE-clause helpers walk Comparison and BinaryExpr trees to pull out column values, operators
 * and IN lists. The metadata helpers look tables and columns up through the connection, and
 * buildApiScript renders them as aligned XML rows.
 */
package CalvoRa;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * All members are static and the class keeps no fields of its own; callers pass in the connection,
 * context, hashtables or lists that each method reads or fills.
 */
public class ConnectionHelper {
	
	/**
	 * Trims and lowercases before matching, so " YES " gives true. Null, empty input and anything
	 * outside the eight recognised words give false, the same answer as an explicit no.
	 */
	public static boolean isTruthy(String val) {
		if (val != null && val.length() > 0) {
			val = val.trim();
			val = val.toLowerCase();
			if (val.equals("1") || val.equals("y") || val.equals("yes") || val.equals("true")) {
				return true;
			}
			else if (val.equals("0") || val.equals("n") || val.equals("no") || val.equals("false")) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Parses without expanding Other entries. parseConnectionString uses this for a nested Other
	 * value, so expansion goes one level deep and an Other inside it is stored as a plain key.
	 */
	public static Hashtable parseConnectionStringDefault(String str) throws Exception {
		return parseConnectionString(str, false);
	}

	/**
	 * @param str
	 * @param pullOthers whether we expand the "Other" column into the connection string.
	 * @return
	 * @throws Exception
	 */
	public static Hashtable parseConnectionString(String str, boolean pullOthers) throws Exception {
		Hashtable ht = new Hashtable();
		ListParser lp = new ListParser(str);
		ListEntry le;
		while ((le = lp.next()) != null) {
			// With pullOthers set, a non-empty Other entry is parsed as a connection string of its
			// own and its pairs are merged with put. They therefore replace an earlier entry of
			// the same name, and later plain entries of that name are then dropped by the
			// first-wins rule. Example: A with 1, then Other holding A with 2, then A with 3 ends
			// with A mapped to 2. An empty Other value falls to the plain branch and is stored as
			// Other.
			if (pullOthers && StringUtils.equalsIgnoreCase("other", le.name) && !StringUtils.isEmpty(le.value)) {
				Hashtable others = parseConnectionStringDefault(le.value);
				Enumeration othersKeys = others.keys();
				while (othersKeys.hasMoreElements()) {
					String key = (String)othersKeys.nextElement();
					ht.put(key, others.get(key));
				}
			}
			else {
				// The first occurrence of a name wins.
				if (le.name != null && !ht.containsKey(le.name)) {
					// A name without a value is stored as an empty string, so every value in the
					// table is non-null.
					ht.put(le.name,  le.value == null ? "" : le.value);
				}
			}
		}

		return ht;
	}

	/**
	 * Copies connection settings onto the item as attributes, mostly one setting to one attribute
	 * and only when the setting is non-empty, so an unset setting leaves whatever the item already
	 * had. Some names change on the way, for example FirewallServer becomes firewall_server and
	 * UseHTTPLight becomes UsePlatformHTTP, and a few values are uppercased. The intconfig step
	 * can throw partway through, leaving the attributes set before it in place.
	 */
	public static void applyConnectionAttributes(RSBItem item, ConnectionSettings connection) throws RSBException {
		// keep alive defaults to true unless UseHTTPKeepAlive is set below
		item.setAttr("usehttpkeepalive", "true");

		// Set without an emptiness check, unlike most settings below.
		item.setAttr("connectionid", connection.getSetting("_userconnection"));
		if (connection instanceof LoggingConnection) {
			// Only a LoggingConnection carries a pool config, so other ConnectionSettings get no
			// connectionpoolkey.
			item.setAttr("connectionpoolkey", ((LoggingConnection) connection).getPoolConfig().getKey());
		}
		
		if (connection.getSetting(ConnectionProperty.HttpInBufferSize) != null) {
			// The buffer size is held as an Integer setting rather than a string, hence the cast
			// and the concatenation to text.
			item.setAttr("HttpInBufferSize", "" + (Integer) connection.getSetting(ConnectionProperty.HttpInBufferSize));
		}

		// SSL
		if (! StringUtils.isEmpty(connection.getSetting("UsePlatformSSLValidator"))) {
			// Trust store settings pass through under their own names when non-empty.
			item.setAttr("UsePlatformSSLValidator", connection.getSetting("UsePlatformSSLValidator"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("JavaTrustStorePath"))) {
			item.setAttr("JavaTrustStorePath", connection.getSetting("JavaTrustStorePath"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("JavaTrustStoreType"))) {
			item.setAttr("JavaTrustStoreType", connection.getSetting("JavaTrustStoreType"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("JavaTrustStoreProvider"))) {
			item.setAttr("JavaTrustStoreProvider", connection.getSetting("JavaTrustStoreProvider"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("JavaTrustStorePassword"))) {
			item.setAttr("JavaTrustStorePassword", connection.getSetting("JavaTrustStorePassword"));
		}
		
		// the item's own PageSize takes precedence
		if (StringUtils.isEmpty(item.getAttr("PageSize"))) {
			if (! StringUtils.isEmpty(connection.getSetting("PageSize"))) {
				item.setAttr("PageSize", connection.getSetting("PageSize"));
			}
		}
		// HTTP
		if (! StringUtils.isEmpty(connection.getSetting("SSLCert"))) {
			item.setAttr("SSLCert", connection.getSetting("SSLCert"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("SSLServerCert"))) {
			// SSLServerCert writes the same SSLCert attribute after the SSLCert setting has, so
			// when both are set SSLServerCert wins.
			item.setAttr("SSLCert", connection.getSetting("SSLServerCert"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("Logfile"))) {
			item.setAttr("Logfile", connection.getSetting("Logfile"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("Verbosity"))) {
			item.setAttr("Verbosity", connection.getSetting("Verbosity"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("charset"))) {
			item.setAttr("charset", connection.getSetting("charset"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("FirewallServer"))) {
			item.setAttr("firewall_server", connection.getSetting("FirewallServer"));
		}
		String firewallType = connection.getSetting("FirewallType");
		// A FirewallType of NONE, in any case, counts as unset; other values are uppercased, so
		// socks5 is stored as SOCKS5.
		if (! StringUtils.isEmpty(firewallType) && ! firewallType.toUpperCase().equals("NONE")) {
			item.setAttr("firewall_type", firewallType.toUpperCase());
		}
		if (! StringUtils.isEmpty(connection.getSetting("FirewallUser"))) {
			item.setAttr("firewall_user", connection.getSetting("FirewallUser"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("FirewallPassword"))) {
			item.setAttr("firewall_password", connection.getSetting("FirewallPassword"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("FirewallPort"))) {
			item.setAttr("firewall_port", connection.getSetting("FirewallPort"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxyAutoDetect"))) {
			// ProxyAutoDetect and ProxyAuthScheme are uppercased before being stored; the other
			// proxy settings pass through unchanged.
			item.setAttr("proxy_auto", connection.getSetting("ProxyAutoDetect").toUpperCase());
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxyAuthScheme"))) {
			item.setAttr("proxy_authscheme", connection.getSetting("ProxyAuthScheme").toUpperCase());
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxySSLType"))) {
			item.setAttr("proxy_ssltype", connection.getSetting("ProxySSLType"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxyServer"))) {
			item.setAttr("proxy_server", connection.getSetting("ProxyServer"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxyUser"))) {
			item.setAttr("proxy_user", connection.getSetting("ProxyUser"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxyPassword"))) {
			item.setAttr("proxy_password", connection.getSetting("ProxyPassword"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxyPort"))) {
			item.setAttr("proxy_port", connection.getSetting("ProxyPort"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ProxyExceptions"))) {
			item.setAttr("proxy_exceptions", connection.getSetting("ProxyExceptions"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("Timeout"))) {
			item.setAttr("timeout", connection.getSetting("Timeout"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("HTTPTestFile"))) {
			// The three HTTP test file settings map to double-underscore attributes;
			// usesHttpTestFile checks both the setting names and these attribute names.
			item.setAttr("__httptestfile", connection.getSetting("HTTPTestFile"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("GenerateHTTPTestFile"))) {
			item.setAttr("__genhttptestfile", connection.getSetting("GenerateHTTPTestFile"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("GenerateHTTPTestFileParams"))) {
			item.setAttr("__genhttptestfileparams", connection.getSetting("GenerateHTTPTestFileParams"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("UseHTTPLight"))) {
			item.setAttr("UsePlatformHTTP", connection.getSetting("UseHTTPLight"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("UseManagedSecurityAPI"))) {
			item.setAttr("usemanagedsecurityapi", connection.getSetting("UseManagedSecurityAPI"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("UseInternalSecurityAPI"))) {
			item.setAttr("useinternalsecurityapi", connection.getSetting("UseInternalSecurityAPI"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("UseNTLMv1"))) {
			item.setAttr("usentlmv1", connection.getSetting("UseNTLMv1"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("UseHTTPKeepAlive"))) {
			// Replaces the default set at the top only when non-empty, so an empty
			// UseHTTPKeepAlive keeps keep-alive on.
			item.setAttr("usehttpkeepalive", connection.getSetting("UseHTTPKeepAlive"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("RecordToFile"))) {
			item.setAttr("recordtofile", connection.getSetting("RecordToFile"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("kerberosspn"))) {
			item.setAttr("kerberosspn", connection.getSetting("kerberosspn"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("kerberostoken"))) {
			item.setAttr("kerberostoken", connection.getSetting("kerberostoken"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("kerberoskeytabfile"))) {
			item.setAttr("kerberoskeytabfile", connection.getSetting("kerberoskeytabfile"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosTicketCache"))) {
			item.setAttr("KerberosTicketCache", connection.getSetting("KerberosTicketCache"));
		}
		else {
			// else lookup KRB5CCNAME and use that as a kerberos ticket cache value
			String kerTicket = getEnvOrDefault("KRB5CCNAME", null, connection.getLogger());
			if (!StringUtils.isEmpty(kerTicket) && StringUtils.fileExists(kerTicket)) {
				item.setAttr("KerberosTicketCache", kerTicket);
			}
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosKDC"))) {
			item.setAttr("KerberosKDC", connection.getSetting("KerberosKDC"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosKDCPort"))) {
			item.setAttr("KerberosKDCPort", connection.getSetting("KerberosKDCPort"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosRealm"))) {
			item.setAttr("KerberosRealm", connection.getSetting("KerberosRealm"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosServiceKDC"))) {
			item.setAttr("KerberosServiceKDC", connection.getSetting("KerberosServiceKDC"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosServiceKDCPort"))) {
			item.setAttr("KerberosServiceKDCPort", connection.getSetting("KerberosServiceKDCPort"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosServiceRealm"))) {
			item.setAttr("KerberosServiceRealm", connection.getSetting("KerberosServiceRealm"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosIntermediateRealms"))) {
			item.setAttr("KerberosIntermediateRealms", connection.getSetting("KerberosIntermediateRealms"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosIntermediateKDCHosts"))) {
			item.setAttr("KerberosIntermediateKDCHosts", connection.getSetting("KerberosIntermediateKDCHosts"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosIntermediateKDCPorts"))) {
			item.setAttr("KerberosIntermediateKDCPorts", connection.getSetting("KerberosIntermediateKDCPorts"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KerberosUseTCP"))) {
			item.setAttr("KerberosUseTCP", connection.getSetting("KerberosUseTCP"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("OAuthTokenLeaseTime"))) {
			item.setAttr("OAuthTokenLeaseTime", connection.getSetting("OAuthTokenLeaseTime"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("webservertimeout"))) {
			item.setAttr("webservertimeout", connection.getSetting("webservertimeout"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("SSLClientCertType"))) {
			item.setAttr("SSLClientCertType", connection.getSetting("SSLClientCertType"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("SSLClientCert"))) {
			item.setAttr("SSLClientCert", connection.getSetting("SSLClientCert"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("SSLClientCertPassword"))) {
			item.setAttr("SSLClientCertPassword", connection.getSetting("SSLClientCertPassword"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("SSLClientCertSubject"))) {
			item.setAttr("SSLClientCertSubject", connection.getSetting("SSLClientCertSubject"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("SupportEnhancedSQL"))) {
			item.setAttr("SupportEnhancedSQL", connection.getSetting("SupportEnhancedSQL"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ReturnCatalog"))) {
			item.setAttr("ReturnCatalog", connection.getSetting("ReturnCatalog"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("ReturnSchema"))) {
			item.setAttr("ReturnSchema", connection.getSetting("ReturnSchema"));
		}
		
		
		if (! StringUtils.isEmpty(connection.getSetting("cookies"))) {
			// This is a list of cookie names and values delimited by a ';' character
			addCookies(connection.getSetting("cookies"), item);
		}
		
		// oauthpasswordgrantmode controls how the credentials are passed when generating a token.
		if (! StringUtils.isEmpty(connection.getSetting("oauthpasswordgrantmode"))) {
			// Basic, in any case, asks for basic auth when getting a token; any other non-empty
			// value selects post data. Either branch replaces other_options.
			if (StringUtils.equalsIgnoreCase(connection.getSetting("oauthpasswordgrantmode"), "Basic")) {
				item.setAttr("other_options","useBasicAuthToGetToken");
			}
			else {
				item.setAttr("other_options","sendAuthViaPostData");
			}
		}
		
		if (! StringUtils.isEmpty(connection.getSetting("OEMOAuthSuccess"))) {
			item.setAttr("OEMOAuthSuccess", connection.getSetting("OEMOAuthSuccess"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("OEMOAuthFailure"))) {
			item.setAttr("OEMOAuthFailure", connection.getSetting("OEMOAuthFailure"));
		}
		
		if (! StringUtils.isEmpty(connection.getSetting("UserAgent"))) {
			item.setAttr("UserAgent", connection.getSetting("UserAgent"));
		}		
		
		// intconfig<name> settings are passed on as internalconfig# name/value pairs
		for (String settingName : connection.getSettingNames()) {
			// Strips the nine-character prefix: a setting named intconfigmaxpages with value 5 is
			// stored as internalconfig# with the value maxpages=5. A setting named exactly
			// intconfig, or one with an empty value, throws.
			if (settingName != null && settingName.startsWith("intconfig")) {
				String name = settingName.substring("IntConfig".length());
				String value = connection.getSetting(settingName);
				if (StringUtils.isEmpty(name) || StringUtils.isEmpty(value)) {
					throw new RSBException("Connection Exception",
							"Internal config name and value cannot be empty.");
				}
				item.setAttr("internalconfig#", name + "=" + value);
			}
		}
		
		
		if (! StringUtils.isEmpty(connection.getSetting("RetryStatusCodes"))) {

			item.setAttr("RetryStatusCodes", connection.getSetting("RetryStatusCodes"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("KeyNotFoundStatusCodes"))) {

			item.setAttr("KeyNotFoundStatusCodes", connection.getSetting("KeyNotFoundStatusCodes"));
		}
		if (! StringUtils.isEmpty(connection.getSetting("PlatformErrors"))) {

			item.setAttr("PlatformErrors", connection.getSetting("PlatformErrors"));
		}
		
		if (! StringUtils.isEmpty(connection.getSetting("customheaders"))) {
			// One "name: value" header per line
			String[] headers = StringUtils.split(StringUtils.replaceAll(connection.getSetting("customheaders"), "\\r\\n", "\n"), '\n');
			for (int i = 0; i < headers.length; i++) {
				// Strips any carriage return still left in the line so it does not end up in the
				// header value.
				headers[i] = headers[i].replace("\r", "");
				int index = headers[i].indexOf(':');
				if (index > 0 && headers[i].length() > index + 1) {
					item.setAttr("header:name#",headers[i].substring(0, index));
					// Only a single space is skipped: Accept: text/plain gives the value
					// text/plain, but X: followed by two spaces and a keeps one leading space
					// before the a.
					if (headers[i].charAt(index + 1) == ' ') {
						index++;
					}
					item.setAttr("header:value#", headers[i].substring(index + 1));
				}
			}
		}
		
		if (! StringUtils.isEmpty(connection.getSetting("customurlparams"))) {
			item.setAttr("customurlparams", connection.getSetting("customurlparams"));
		}
		
		// Builds one comma-separated list, URL parameters first and then body parameters, and
		// always sets the attribute, to an empty string when both sources are empty.
		StringBuilder sensitiveUrlFullParams = new StringBuilder();
		for (String s : SensitiveParams.getUrlParams()) {
			if (sensitiveUrlFullParams.length() > 0) {
				sensitiveUrlFullParams.append(",");
			}
			sensitiveUrlFullParams.append(s);
		}
		for (String s : SensitiveParams.getBodyParams()) {
			if (sensitiveUrlFullParams.length() > 0) {
				sensitiveUrlFullParams.append(",");
			}
			sensitiveUrlFullParams.append(s);
		}
		item.setAttr("sensitiveurlparams", sensitiveUrlFullParams.toString());
		
		String cdataApp = connection.getSetting("CDataApp");
		// Case-insensitive match against four application names. The flag and the name are copied
		// only on a match, so any other value leaves both attributes unset here.
		if (StringUtils.equalsIgnoreCase(cdataApp,"CloudHub") || 
				StringUtils.equalsIgnoreCase(cdataApp,"DataSync") || 
				StringUtils.equalsIgnoreCase(cdataApp,"ArcESB") || 
				StringUtils.equalsIgnoreCase(cdataApp,"APIServer")) {
			item.setAttr("IsCDataApp", "true");
			item.setAttr("CDataApp", cdataApp);
		}
	}
	
	/**
	 * Looks only at the two file settings, not at GenerateHTTPTestFileParams or item attributes;
	 * usesHttpTestFile checks more keys.
	 */
	public static boolean hasHttpTestFile(ConnectionSettings connection) {
		return ! StringUtils.isEmpty(connection.getSetting("HTTPTestFile")) ||
				! StringUtils.isEmpty(connection.getSetting("GenerateHTTPTestFile"));
	}
	
	/**
	 * Example: a=1; b=; c adds a with 1 and b with an empty value, and skips c because it has no
	 * '='. Only the first '=' splits, so a value may itself contain '='. The index passed on is
	 * the entry's position in the split list, so skipped entries leave gaps in the numbering.
	 */
	public static void addCookies(String cookies, RSBItem item) throws RSBException {
		// This is a list of cookie names and values delimited by a ';' character
		String[] cookiepairs = StringUtils.split(cookies, ';');
		for (int i = 0; i < cookiepairs.length; i++) {
			String cookie = cookiepairs[i].trim();
			int index = cookie.indexOf('=');
			if (index > -1) {
				String cookiename = cookie.substring(0, cookie.indexOf('='));
				String cookievalue = "";
				if (cookie.indexOf('=') < cookie.length() - 1) {
					cookievalue = cookie.substring(cookie.indexOf('=') + 1);
				}
				setCookieAttribute(item, cookiename, cookievalue, i);
			}
		}
	}
	
	/**
	 * addCookies always passes an index of zero or more, so it takes the indexed branch; a
	 * negative index falls back to the # attributes.
	 */
	private static void setCookieAttribute(RSBItem item, String name, String value, int i) throws RSBException {
		if (i > -1) {
			item.setAttr("cookiename",name,i);
			item.setAttr("cookievalue", value, i);
		}
		else {
			item.setAttr("cookiename#", name);
			item.setAttr("cookievalue#", value);			
		}
	}
	
	
	/**
	 * Wraps the value in double quotes and doubles any embedded quotes, but only when it holds '='
	 * or ';'. Example: a="b" becomes "a=""b""". Null, empty values and values without either
	 * character come back unchanged, even when they contain quotes.
	 */
	public static String quoteValue(String value) {
		if (value != null && value.length() > 0 &&
				(value.indexOf('=') > -1 || value.indexOf(';') > -1 )) {
			StringBuilder sb = new StringBuilder();
			sb.append('"');
			sb.append(value.replaceAll("\"", "\"\""));
			sb.append('"');
			return sb.toString();
		}
		return value;
	}


	/**
	 * Kind that the setColumnExpression, setValueExpression and setListExpression helpers record
	 * on an ExprInfo; resolveBinaryOperands treats UNKNOWN as unresolved.
	 */
	public enum ValueKind {
		STRING, DATETIME, NUMBER, BOOLEAN, FORMULA, COLUMN, PSEUDOCOLUMN, LIST, NULL, UNKNOWN
	}
	
	/**
	 * Breadth-first walk of the WHERE tree, using the Vector as a queue. Every Comparison with the
	 * column on its left adds its right side, and an IN comparison adds each list item separately,
	 * so col = 1 OR col IN (2, 3) yields three values. Both sides of every BinaryExpr are visited
	 * whatever its logical operator. Returns null for a null clause and an empty array when
	 * nothing matches.
	 */
	static Expression[] collectComparisonValues(WhereClause where, String sColumn) throws Exception {
		if (where == null) {
			return null;
		}
		Vector v = new Vector<Expression>();
		v.add(where);
		List<Expression> values = new ArrayList<Expression>();
		while (v.size() > 0) {
			Expression e = (Expression)v.remove(0);
			if (e instanceof Comparison) {
				Comparison c =  (Comparison)e;
				if (c.getLeft() instanceof ColumnRef &&
						((Identifier)c.getLeft()).matches(sColumn)) {
					if (c.getOperator() == Operator.IN) {
						// An IN comparison is expected to hold an ExprList on its right.
						Expression[] exprs = ((ExprList)c.getRight()).getItems();
						for (int i = 0; i < exprs.length; i++) {
							values.add(exprs[i]);
						}
					}
					else {
						values.add(c.getRight());
					}
				}
			}
			else if (e instanceof BinaryExpr) {
				BinaryExpr be = (BinaryExpr)e;
				v.add(be.getLeft());
				v.add(be.getRight());
			}
		}
		return values.toArray(new Expression[values.size()]);
	}

	/**
	 * The first match in breadth-first order is returned. With likeOnly set, only LIKE
	 * comparisons count.
	 */
	public static Expression findComparisonValue(WhereClause where, String sColumn, boolean likeOnly) throws Exception {
		if (where == null) {
			return null;
		}
		Vector<Expression> v = new Vector<Expression>();
		v.add(where);
		while (v.size() > 0) {
			Expression e = v.remove(0);
			if (e instanceof Comparison) {
				Comparison c =  (Comparison)e;
				// Like collectComparisonValues, this matches only a column on the left and
				// descends through every BinaryExpr, so a match under an OR is returned as well.
				if (c.getLeft() instanceof ColumnRef &&
						((Identifier)c.getLeft()).matches(sColumn) &&
						(!likeOnly || 
						likeOnly && c.getOperator() == Operator.LIKE)) {
					// Returns the right-hand expression unevaluated; for an IN comparison, when
					// likeOnly is off, that is the whole list.
					return c.getRight(); 
				}
			}
			else if (e instanceof BinaryExpr) {
				BinaryExpr be = (BinaryExpr)e;
				v.add(be.getLeft());
				v.add(be.getRight());
			}
		}
		return null;
	}
	
	public static ParamInfo findParameterMatch(ParamList params, ParamRef p) {
		int iLen = (params == null ? 0 : params.size());
		for (int i = 0; i < iLen; i++) {
			ParamInfo param = params.get(i);
			String sCName = p.getName();
			String sPName = param.getName();
			if (sCName.length() > 1 && '@' == sCName.charAt(0)) {
				//Try matching the names from the beginning without the @
				if (StringUtils.regionMatches(sCName, 1, sPName, 0)) {
					return param;
				}				
			}
			else {
				//Try matching the names from the beginning.
				if (StringUtils.regionMatches(sCName, 0, sPName, 0)) {
					return param;
				}
			}
		}
		return null;
	}
	
	/**
	 * Binds each unbound parameter of the statement to the matching entry of the parameter list.
	 * 
	 * @param statement
	 * @param params
	 * @param bindings
	 * @throws Exception
	 */
	public static void bindStatementParameters(ParsedStatement statement, ParamList params, BindContext bindings) throws Exception {

		// Nothing happens without a statement or a query.
		if (statement == null || statement.getQuery() == null) {
			return;
		}
		ItemList unbound = statement.getQuery().getParameters();
		if (unbound != null) {
			for (ParamRef p : (ItemList<ParamRef>) unbound) {
				// Parameters that are already bound are left alone, so a second call binds only
				// what is still open.
				if (!p.isUnbound()) {
					continue;
				}
				// Uses findParameterByName, which ignores a leading @ on both names, unlike
				// findParameterMatch.
				ParamInfo info = findParameterByName(params, p.getName());
				if (info == null) {
					// A missing entry stops binding with an error that names the parameter;
					// parameters bound earlier in the loop stay bound.
					throw new RSBException("AcmeStatement",
							Errors.message("Unable to bind the parameter: {0}.", new Object[] { p.getName() }));
				}
				// The bound Value combines the entry's value and data type with the given bind
				// context.
				p.bind(new Value(info.getValue(), info.getDataType(), bindings));
			}
		}
	}
	
	/**
	 * Elapsed time is measured here from start, so start must be a System.currentTimeMillis
	 * reading taken when the page began. The next-page token is shortened with
	 * StringUtils.abbreviate and left out when null. The message is logged at level 2.
	 */
	public static void logPageSuccess(Connection connection, String nextPage, long rowCount, long start) {
		StringBuilder sb = new StringBuilder();
		sb.append(MessageFormatter.format("Page successful: {0} results ({1} ms)", 
				new Object[] { rowCount, 
				System.currentTimeMillis() - start, }));
		if (nextPage != null) {
			sb.append(" ");
			sb.append(MessageFormatter.format("NextPage: [{0}]", new Object[] { StringUtils.abbreviate(nextPage) }));
		}
		connection.log(2, Messages.PAGE_SUCCESS, sb.toString());
	}
	
	/**
	 * Skips all formatting when the connection has no logger. Only one mode is reported, checked
	 * in the order schema only, key info, single row, so a prefer value with several flags shows
	 * the first of these.
	 */
	public static void logQueryExecuting(LoggingConnection connection, String sql, int prefer) {
		if (connection.getLogger() == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(MessageFormatter.format("Executing query: [{0}]", 
			new Object[] { sql }));
		if (QueryModes.isSchemaOnly(prefer)) {
			sb.append(" ");
			sb.append(MessageFormatter.format("Mode: [Schema Only]"));
		}
		else if (QueryModes.isKeyInfo(prefer)) {
			sb.append(" ");
			sb.append(MessageFormatter.format("Mode: [Key Info]"));
		}
		else if (QueryModes.isSingleRow(prefer)) {
			sb.append(" ");
			sb.append(MessageFormatter.format("Mode: [Single Row]"));
		}
		connection.log(2, Messages.QUERY_EXECUTING, sb.toString());
	}

	/**
	 * Row counts appear only for statements with a SELECT and a non-negative rows value; otherwise
	 * only the milliseconds since start are logged, as when rows is -1.
	 */
	public static void logQueryExecuted(LoggingConnection connection, ParsedStatement statement, int prefer, long rows, long start) {
		if (connection.getLogger() == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Uses getStatementText, so a statement without stored text is logged from its query's
		// toString.
		String sOriginal = ConnectionHelper.getStatementText(statement);
		sb.append(MessageFormatter.format("Executed query: [{0}]", new Object[] { sOriginal }));
		if (QueryModes.isSchemaOnly(prefer)) {
			sb.append(" ");
			sb.append(MessageFormatter.format("Mode: [Schema Only]"));
		}
		else if (QueryModes.isKeyInfo(prefer)) {
			sb.append(" ");
			sb.append(MessageFormatter.format("Mode: [Key Info]"));
		}
		else if (QueryModes.isSingleRow(prefer)) {
			sb.append(" ");
			sb.append(MessageFormatter.format("Mode: [Single Row]"));
		}
		if (statement.getSelect() != null && rows >= 0) {
			sb.append(" ");
			sb.append(MessageFormatter.format("Success: {0} results ({1} ms)", 
					new Object[] { rows, 
					System.currentTimeMillis() - start, }));
		}
		else {
			sb.append(" ");
			sb.append(MessageFormatter.format("Success: ({0} ms)", 
					new Object[] { System.currentTimeMillis() - start, }));				
		}
		connection.log(2, Messages.QUERY_EXECUTED, sb.toString());		
	}
	
	/**
	 * Prefers the stored text. A null or empty text falls back to the query's toString, and stays
	 * as it was when there is no query.
	 */
	public static String getStatementText(ParsedStatement statement) {
		String sOriginal = statement.getText();
		if (StringUtils.isEmpty(sOriginal) && statement.getQuery() != null) {
			sOriginal = statement.getQuery().toString();
		}
		return sOriginal;
	}
	
	public static ParamInfo findParameterByName(ParamList params, String sPName) {
		for (int i = 0; i < params.size(); i++) {
			ParamInfo info = params.get(i);
			if (info != null) {
				int iStart1 = sPName.startsWith("@") ? 1 : 0;
				String sInfoName = info.getName();
				int iStart2 = sInfoName.startsWith("@") ? 1 : 0;
				if (StringUtils.regionMatches(sPName, iStart1, sInfoName, iStart2)) {
					return info;
				}
			}
		}
		return null;
	}
	
	/**
	 * <p>Sums the character codes of a string.</p>
	 * @param data
	 * @return
	 */
	public static String sumChars(String data) {
		// Adds the UTF-16 code units as numbers and returns the decimal text: ab gives 97 + 98 =
		// 195. The long sum cannot overflow, because a string holds at most Integer.MAX_VALUE
		// chars of value 65535 or less. Strings with equal sums give the same result, so ab and ba
		// both give 195.
		long sum = 0;
		for (int i = 0; i < data.length(); i++) {
			sum += data.charAt(i);
		}
		return "" + sum;
	}

	/**
	 * Joins the function name and its arguments with underscores. A result over 15 characters is
	 * replaced by rsbexpr followed by its sumChars value; a result of 15 characters or fewer is
	 * kept as built.
	 */
	public static String buildExpressionName(FunctionCall fc) {
		StringBuffer sb = new StringBuffer();
		appendExpressionParts(fc, sb);
		String sExprField = sb.toString();
		// names longer than 15 characters are replaced by the sum of their characters
		if (sExprField.length() > 15) {
			sExprField = "rsbexpr" + sumChars(sExprField);
		}
		return sExprField;
	}

	/**
	 * Recurses into nested calls, prefixing each part with an underscore once the buffer is
	 * non-empty, so f(g(x)) yields f_g_x when formatKey leaves x unchanged. Identifiers contribute
	 * their name, other arguments their evaluated string value, and Placeholder arguments nothing.
	 */
	private static void appendExpressionParts(FunctionCall fc, StringBuffer sb) {
		if (sb.length() > 0) {
			sb.append("_");
		}
		sb.append(fc.getName());
		for (Expression e : fc.getArguments()) {
			if (e instanceof FunctionCall) {
				FunctionCall fc2 = (FunctionCall) e;
				appendExpressionParts(fc2, sb);
			} else if (!(e instanceof Placeholder)) {
				String sTemp = "";

				if (e instanceof Identifier) {
					sTemp = ((Identifier) e).getName();
				} else {
					// Evaluation failures are swallowed and leave an empty string, so such an
					// argument still adds an underscore followed by formatKey of the empty string.
					try {
						sTemp = e.getValue().asString("");
					} catch (Exception ex) {
						/* ignored */
					}
				}
				sb.append("_" + formatKey(sTemp));
			}
		}
	}

	private static String formatKey(String key) {
		return StringUtils.toSafeName(key);
	}

	public static boolean isNumber(Object o) {
		return o instanceof Number;
	}
	
	/**
	 * Any parse failure, including null, surrounding blanks and values outside the int range such
	 * as 3000000000, is rethrown as an RSBException that names the value and keeps the original
	 * exception as its cause.
	 */
	public static int parseIntValue(String sLimit) throws RSBException {
		try {
			return Integer.parseInt(sLimit);
		} catch (Exception e) {
			throw new RSBException("rsb:parseint",
					Errors.message("The value {0} is not a valid integer.",
							new Object[] { sLimit }), e);
		}
	}
	

	/**
	 * Uses the default temp directory layout of buildTempCsvPath.
	 */
	public static String getTempCsvPath(String tableName) throws RSBException {
	    return buildTempCsvPath(null, tableName);
	}
	
    /**
     * With no directory given, the file goes under the system temp directory inside two nested
     * folders that are created when missing. A given directory is used as is and must already end
     * with a separator. The file name is a fixed prefix, the table name and .csv.
     */
    public static String buildTempCsvPath(String tempDir, String tableName) throws RSBException {
        final String sSlash = File.separator;
        if (tempDir == null) {
            tempDir = EnvUtils.getTempDir() + sSlash;
            if (!tempDir.endsWith(sSlash)) {
                tempDir += sSlash;
            }
            // The inner call creates the outer folder first, and the outer call then creates the
            // nested folder inside it.
            tempDir = joinAndCreateDir("REST Data Provider", joinAndCreateDir("Acme", tempDir, sSlash), sSlash);
            return tempDir + "ACME_" + "Temp_" + tableName + ".csv";
        } else {
            return tempDir + "ACME_" + "Temp_" + tableName + ".csv";
        }
    }
	
	/**
	 * Appends child and a separator to parent, which must already end with a separator, and
	 * creates the folder when it is missing. The returned path ends with a separator, so calls can
	 * be chained.
	 */
	private static String joinAndCreateDir(String child, String parent, String sSlash) throws RSBException {
		StringBuilder sb = new StringBuilder();
			sb.append(parent);
			sb.append(child);
			sb.append(sSlash);
			String path = sb.toString();
			// create the folder if it doesn't already exist
			if (!StringUtils.fileExists(path)) {
				StringUtils.createDirectory(path);
			}
		return path;
	}
	
	/**
	 * Types that are not listed, such as NUMERIC, REAL, CHAR and TIMESTAMP_WITH_TIMEZONE, fall
	 * through to STRING along with the explicit binary and text cases.
	 */
	public static DataType mapSqlTypeToColumnType(int iSqlType) {
		switch (iSqlType) {
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				return DataType.NUMBER;
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.VARCHAR:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
				return DataType.STRING;
			case Types.BOOLEAN:
				return DataType.BOOLEAN;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return DataType.DATETIME;
			default:
				return DataType.STRING;
		}
	}

	/**
	 * Drops from an explicit select list every column whose name, ignoring case, matches a column
	 * in the given set, and keeps the rest. The same info object comes back when columns is null,
	 * when there is no SELECT, when the select is * or has no column list, and when nothing was
	 * dropped. Otherwise the result is a new StatementInfo around a clone of the statement that
	 * carries over table count, mode, options and context.
	 */
	public static StatementInfo filterStatementColumns(StatementInfo info, ColumnSet columns) throws RSBException {
		if (columns == null) {
			return info;
		}
		ParsedStatement selectStatement = info.getStatement();
		if (selectStatement.getSelect() == null) {
			//no select, no need to filter
			return info;
		}
		if (!selectStatement.getSelect().isSelectAll() && selectStatement.getSelect().getColumns() != null) {
			ItemList columnSelection = selectStatement.getSelect().getColumns();
			ItemList newColumnSelection = new ItemList();
			for (Identifier column : (ItemList<Identifier>) columnSelection) {
				boolean columnFound = false;
				for (int i = 0; i < columns.size(); i++) {
					if (StringUtils
							.equalsIgnoreCase(columns.get(i).getName(), column.getName())) {
						columnFound = true;
						break;
					}
				}
				if (columnFound == false) {
					newColumnSelection.add(column);
				}
			}
			if (columnSelection.size() != newColumnSelection.size()) {
				//at least one of the columns was removed
				ParsedStatement modifiedSelectStatement = (ParsedStatement) selectStatement.clone();
				modifiedSelectStatement.getSelect().setColumns(newColumnSelection);
				StatementInfo newDescription = new StatementInfo(modifiedSelectStatement, info.getTableCount(), info.getMode(), info.getOptions());
				newDescription.setContext(info.getContext());
				return newDescription;
			}
		}
		return info;
	}

	public static int identity(int i) {
		return i;
	}

	/**
	 * Maps a Java class to a type name. Byte, short and int all become int, Timestamp and
	 * LocalDateTime become datetime, and byte arrays and any InputStream subclass become binary.
	 * Every other class, including String and Character, becomes string, and null gives null.
	 */
	public static String sqlTypeName(Class sqlType) {
		if (sqlType == null) {
			return null;
		}
		if (sqlType.equals(int.class) || sqlType.equals(Integer.class)) {
			return "int";
		} else if (sqlType.equals(byte.class) || sqlType.equals(Byte.class)) {
			return "int";
		} else if (sqlType.equals(long.class) || sqlType.equals(Long.class)) {
			return "long";
		} else if (sqlType.equals(float.class) || sqlType.equals(Float.class)) {
			return "float";
		} else if (sqlType.equals(double.class) || sqlType.equals(Double.class)) {
			return "double";
		} else if (sqlType.equals(Date.class)) {
			return "date";
		} else if (sqlType.equals(Time.class)) {
			return "time";
		} else if (sqlType.equals(Timestamp.class) || sqlType.equals(LocalDateTime.class)) {
			return "datetime";
		} else if (sqlType.equals(short.class) || sqlType.equals(Short.class)) {
			return "int";
		} else if (sqlType.equals(boolean.class)
				|| sqlType.equals(Boolean.class)) {
			return "boolean";
		} else if (sqlType.equals(BigDecimal.class)) {
			return "decimal";
		} else if (sqlType.equals(byte[].class)) {
			return "binary";
		} else if (InputStream.class.isAssignableFrom(sqlType)) {
			return "binary";
		} else {
			return "string";
		}
	}

	
	/**
	 * The overloads all end in the four-argument ConnectionSettings form; the context versions
	 * read the connection stored under the name connection.
	 */
	public static ColumnMetadata[] listColumns(RSBContext context, String sTableName) throws RSBException {
		return listColumns(context, null, null, sTableName);
	}	
	
	public static ColumnMetadata[] listColumns(RSBContext context, String sCatalog, String sSchema, String sTableName) throws RSBException {
		// The stored object must be a Connection as well as ConnectionSettings, because the inner
		// cast runs first.
		ConnectionSettings connection = (ConnectionSettings) (Connection) context.getObject("connection");
        return listColumns(connection, sCatalog, sSchema, sTableName);
	}
	
	public static ColumnMetadata[] listColumns(ConnectionSettings connection, String sTableName) throws RSBException {
		return listColumns(connection, null, null, sTableName);
	}

	/**
	 * Wraps any lookup failure in an RSBException with the code ListColumns and treats a null or
	 * empty result as an unknown table, so callers either get at least one column or an exception.
	 */
	public static ColumnMetadata[] listColumns(ConnectionSettings connection, String sCatalog, String sSchema, String sTableName)
			throws RSBException {
		ColumnMetadata[] aColumns = null;
		try {
			aColumns = connection.getColumns(sCatalog, sSchema, sTableName);
		} catch (Exception e) {
			throw new RSBException("ListColumns", StringUtils.errorMessage(e),
					e);
		}
		if (aColumns == null || aColumns.length == 0) {
			throw Errors.create("ListColumns", "A table could not be found that matches {0}.",
					new Object[] { sTableName });
		}
		return aColumns;
	}
	
	public static ColumnSet listColumnSet(RSBContext context, String sTableName) throws RSBException {
		return listColumnSet(context, null, null, sTableName);
	}

	public static ColumnSet listColumnSet(RSBContext context, String sCatalog, String sSchema, String sTableName) throws RSBException {
		Connection connection = (Connection) context.getObject("connection");
	    return listColumnSet(connection, sCatalog, sSchema, sTableName);
	}

	public static ColumnSet listColumnSet(ConnectionSettings connection, String sCatalog, String sSchema, String sTableName) throws RSBException {
		return new ColumnSet(listColumns(connection, sCatalog, sSchema,
				sTableName));
	}

	/**
	 * Context form with no catalog or schema and with system tables excluded.
	 */
	public static TableInfo listTables(RSBContext context, String sTableName, boolean includeViews) throws RSBException {
		return listTables((ConnectionSettings) context.getObject("connection"), null, null, sTableName, includeViews, false);
	}
    
    /**
	 * Looks up the single table or view matching the given name.
	 */
	public static TableInfo listTables(ConnectionSettings connection, String sCatalog, String sSchema, String sTableName, boolean includeViews, boolean includeSystemTables)
			throws RSBException {
		// For a Connection, views stays empty: getTableInfo with includeViews returns tables and
		// views in one list, and getTableList returns tables only. For other ConnectionSettings,
		// tables and views are fetched separately, and a name found in both is reported as
		// ambiguous. A name found in neither throws the not-found error.
		TableList tables = new TableList();
		TableList views = new TableList();
		if (connection instanceof Connection) {
			Connection rconnection = (Connection) connection;
			if (includeViews) {
				tables = rconnection.getTableInfo(sCatalog, sSchema, sTableName, true);
				if (!includeSystemTables) {
					tables.addMessage(1001, "");
				}
			} else {
				tables = rconnection.getTableList(sCatalog, sSchema, sTableName);
				if (!includeSystemTables) {
					tables.addMessage(1001, "");
				}
			}
		} else {
			try {
				tables = new TableList(connection.getTables(sCatalog, sSchema, sTableName));
				views = (includeViews ? new TableList(connection.getViews(sCatalog, sSchema, sTableName)) : new TableList());
			} catch (Exception e) {
				throw new RSBException("ListTables", StringUtils
						.errorMessage(e), e);
			}
		}
		if (!tables.containsTable(sTableName)
				&& (!includeViews || !views.containsTable(sTableName))) {
			throw Errors.create("ListTables", "A table could not be found that matches {0}.",
					new Object[] { sTableName });
		} else if (tables.containsTable(sTableName)
				&& views.containsTable(sTableName)) {
			throw Errors.create("ListTables",
					"Only one table was requested, yet information for multiple tables was returned when searching for {0}",
					new Object[] { sTableName });
		} else {
			if (tables.containsTable(sTableName)) {
				return tables.getTable(sTableName);
			} else {
				return views.getTable(sTableName);
			}
		}
	}

    
	/**
	 * The not-found error thrown inside the try is caught by the same handler and rewrapped with
	 * the code GetProcedureName and its message text, just like any error from getProcedure.
	 */
	public static String getProcedureName(ParsedStatement statement) throws RSBException {
		try {
			TableName tn = statement.getProcedure();
			if (tn == null) {
				throw Errors.create("GetProcedureName",
						"The \"{0}\" Stored Procedure is not found.",
						new Object[] { statement.getText() });
			}
			return tn.getName();
		} catch (Exception e) {
			throw new RSBException("GetProcedureName", StringUtils
					.errorMessage(e), e);
		}
	}
	
	public static ColumnMetadata findColumn(String sColumnName, ColumnSet columns) throws RSBException {
		return findColumnInTable(null, sColumnName, columns);
	}
	/**
	 * First asks the set for the index of the column qualified by table, then falls back to find
	 * by name alone, so a table qualifier with no exact hit can still resolve to a column of that
	 * name. Returns null for a null or empty set or when neither lookup finds the column. Only an
	 * exception from the set becomes the Unrecognized column error, which names the set's first
	 * table when no table was given.
	 */
	public static ColumnMetadata findColumnInTable(String sTableName, String sColumnName, ColumnSet columns) throws RSBException {
		ColumnMetadata column = null;
		if (columns != null && !columns.isEmpty()) {
			try {
				int tableColumn = columns.indexOf(sTableName, null, sColumnName, null);
				if (tableColumn > -1) {
					column = columns.get(tableColumn);
				}
				if (column == null) {
					column = columns.find(sColumnName);
				}
			} catch (Exception e) {
				throw Errors.create(
						"SQLParser",
						"Unrecognized column [{0}] in query for table [{1}].",
						new Object[] { sColumnName,
								StringUtils.defaultString(sTableName,
										columns.getTableName(0)) });
			}
		}
		return column;
	}
	
	
	/**
	 * Marks result as COLUMN even when no column is found; in that case the column and value stay
	 * as they came in. The value is the column attribute named by sPath when both are non-empty,
	 * otherwise the column name.
	 */
	public static ExprInfo setColumnExpression(ColumnRef ref, ExprInfo result, ColumnSet columns, String sPath) throws RSBException {
		result.setKind(ValueKind.COLUMN);
		ColumnMetadata column = null;
		TableName tn = ref.getTable();
		if (tn != null) {
			column = findColumnInTable(tn.getName(), ref.getName(), columns);
		} else {
			column = findColumn(ref.getName(),
					columns);
		}
		if (column != null) {
			result.setColumn(column);
			String sLabel = (!StringUtils.isEmpty(sPath) ? column.getAttribute(sPath)
					: "");
			if (StringUtils.isEmpty(sLabel)) {
				sLabel = column.getName();
			}
			result.setValue(sLabel);
		}
		return result;
	}
	
	/**
	 * Maps the parameter's data type to a kind: STRING, DATETIME, NUMBER and BOOLEAN set their own
	 * kinds, and NULL sets NULL and clears the value. Any other type leaves the kind as it came
	 * in, which may be UNKNOWN. The value is the parameter as a string, with null as the default.
	 */
	public static ExprInfo setValueExpression(ParamRef param, ExprInfo result) {
		Value paramvalue = param.getValue();
		if (paramvalue.getType() == DataType.STRING) {
			result.setKind(ValueKind.STRING);
		}
		if (paramvalue.getType() == DataType.DATETIME) {
			result.setKind(ValueKind.DATETIME);
		} else if (paramvalue.getType() == DataType.NUMBER) {
			result.setKind(ValueKind.NUMBER);
		} else if (paramvalue.getType() == DataType.BOOLEAN) {
			result.setKind(ValueKind.BOOLEAN);
		}
		result.setValue(paramvalue.asString((String) null));
		if (paramvalue.getType() == DataType.NULL) {
			result.setKind(ValueKind.NULL);
			result.setValue((String) null);
		}
		return result;
	}

	/**
	 * Evaluates each item to a string. Items whose evaluation throws are skipped, so the list can
	 * be shorter than the IN list, and the kind becomes LIST even when every item failed.
	 */
	public static ExprInfo setListExpression(ExprList list, ExprInfo result) {
		List<String> list2 = new ArrayList<String>();
		for (Expression e : list.getItems()) {
			Value value;
			try {
				value = e.getValue();
				list2.add(value.asString(""));
			} catch (Exception ex) {
			}
		}
		result.setList(list2);
		result.setKind(ValueKind.LIST);
		return result;
	}

	/**
	 * The context must hold a Connection under connection and may hold a StatementContext under
	 * statement.
	 */
	public static boolean shouldLogQuery(RSBContext context) throws RSBException {
		Connection connection = (Connection) context.getObject("connection");
		StatementContext statementContext = (StatementContext) context.getObject("statement");
		return shouldLogStatement(connection, statementContext);
	}
		
	/**
	 * A statement context can only widen logging: either one being unrestricted is enough.
	 */
	public static boolean shouldLogStatement(Connection connection, StatementContext context) {
		if (context != null) {
			return (connection.isUnrestricted() || context.isUnrestricted());
		} else {
			return connection.isUnrestricted();
		}
	}
	
	/**
	 * Defaults: values encoded, leading question mark included, spaces not written as plus.
	 */
	public static String buildQueryString(List<QueryParam> params) {
		return buildQueryString(params, true);
	}
	
	public static String buildQueryString(List<QueryParam> params, boolean encode) {
		return buildQueryString(params, encode, true); //default to including the ? character
	}
	
	public static String buildQueryString(List<QueryParam> params, boolean encode, boolean includeQuestionMark) {
		return buildQueryString(params, encode, includeQuestionMark, false);
	}
	
	/**
	 * Joins name=value pairs with & in list order, prefixed by ? only when the list is non-empty
	 * and includeQuestionMark is set, so an empty list gives an empty string. Names are never
	 * encoded and values only when encode is set. With encode off, a=1 and b=2 give ?a=1&b=2, and
	 * a null value is written as the text null.
	 */
	public static String buildQueryString(List<QueryParam> params, boolean encode, boolean includeQuestionMark, boolean spacesAsPlus) {
		StringBuilder output = new StringBuilder("");
		int size = params.size();
		if (size > 0 && includeQuestionMark) {
			output.append("?");
		}
		for (int i = 0; i < size; i++) {
			output.append(params.get(i).name + "=");
			if (encode) {
				if (spacesAsPlus) {
					output.append(StringUtils.urlEncodePlus(params.get(i).value));
				} else {
					output.append(StringUtils.urlEncode(params.get(i).value));
				}
			} else {
				output.append(params.get(i).value);
			}
			if (i != size - 1) {
				output.append("&");
			}
		}
		return output.toString();
	}
	
	public static boolean resolveBinaryOperands(Comparison c, 
			ExprInfo lhs, 
			ExprInfo rhs,
			ColumnSet columns,
			Operator op,
			String path) throws RSBException {
		// lhs always receives the column, and the operator as seen from the column: @p < col gives
		// BIGGER. When the column is on the right, the parameter is still stored in rhs. Shapes
		// other than these three leave both infos' kinds and values as they came in.
		if (c.getLeft() instanceof ColumnRef
				&& c.getRight() instanceof ParamRef) {
			setColumnExpression((ColumnRef) c.getLeft(), lhs,  columns, path);
			setValueExpression((ParamRef) c.getRight(), rhs);
		} else if (c.getLeft() instanceof ColumnRef
				&& c.getRight() instanceof ExprList) {
			setColumnExpression((ColumnRef) c.getLeft(), lhs, columns, path);
			setListExpression((ExprList) c.getRight(), rhs);
		} else if (c.getRight() instanceof ColumnRef
				&& c.getLeft() instanceof ParamRef) {
			setColumnExpression((ColumnRef) c.getRight(), lhs, columns, path);
			setValueExpression((ParamRef) c.getLeft(), rhs);
			op = invertOperator(op);
		}
		// The operator is stored on lhs for every shape and is inverted only when the parameter is
		// on the left.
		lhs.setOperator(op);
		// Success needs a kind on both sides. A column that is not found still counts, because
		// setColumnExpression sets COLUMN regardless, while a parameter of an unmapped type leaves
		// rhs with whatever kind it came in with.
		return lhs.getKind() != ValueKind.UNKNOWN
				&& rhs.getKind() != ValueKind.UNKNOWN;
	}
	
   

	/**
	 * Returns the constant's name for the listed types, and an empty string for null or any
	 * unlisted type.
	 */
	public static String statementTypeName(StatementType type) {		
		if (type==StatementType.UNPARSED){
			return "UNPARSED";
		} else if (type==StatementType.SELECT){			
			return "SELECT";
		} else if (type==StatementType.SELECTINTO){			
			return "SELECTINTO";
		} else if (type==StatementType.DELETE){			
			return "DELETE";
		} else if (type==StatementType.INSERT){			
			return "INSERT";
		} else if (type==StatementType.UPSERT){			
			return "UPSERT";
		} else if (type==StatementType.UPDATE){			
			return "UPDATE";
		} else if (type==StatementType.CACHE){			
			return "CACHE";
		} else if (type==StatementType.CHECKCACHE){			
			return "CHECKCACHE";
		} else if (type==StatementType.REPLICATE){			
			return "REPLICATE";
		} else if (type==StatementType.KILL){			
			return "KILL";
		} else if (type==StatementType.GETDELETED){			
			return "GETDELETED";
		} else if (type==StatementType.METAQUERY){			
			return "METAQUERY";
		} else if (type==StatementType.MEMORYQUERY){			
			return "MEMORYQUERY";			
		} else if (type==StatementType.LOADMEMORYQUERY){			
			return "LOADMEMORYQUERY";			
		} else if (type==StatementType.QUERYCACHE){			
			return "QUERYCACHE";
		} else if (type==StatementType.RESET){			
			return "RESET";
		} else if (type==StatementType.EXEC){			
			return "EXEC";
		} else if (type==StatementType.CALL){			
			return "CALL";
		} else if (type==StatementType.CREATE){			
			return "CREATE";
		} else if (type==StatementType.DROP){			
			return "DROP";
		} else if (type==StatementType.COMMIT){			
			return "COMMIT";
		} else if (type==StatementType.XML){			
			return "XML";
		} else if (type==StatementType.ALTERTABLE){			
			return "ALTERTABLE";
		} else if (type==StatementType.UNKNOWN){			
			return "UNKNOWN";
		} else if (type==StatementType.SP){			
			return "SP";
		}
		return "";
	}

 	
	public static Operator invertOperator(Operator op) {
		if (op == Operator.BIGGER) {
			op = Operator.SMALLER;
		} else if (op == Operator.SMALLER) {
			op = Operator.BIGGER;
		} else if (op == Operator.BIGGER_EQUAL) {
			op = Operator.SMALLER_EQUAL;
		} else if (op == Operator.SMALLER_EQUAL) {
			op = Operator.BIGGER_EQUAL;
		}
		return op;
	}

	/**
	 * Returns the name made safe when identifiers is true, otherwise the escaped name.
	 * @param identifiers
	 * @param name
	 * @return
	 */
	private static String formatIdentifier(boolean identifiers, String name) {
	    // Null or empty names are returned as they are, so a missing catalog or schema drops out
	    // of the script header.
	    if (StringUtils.isEmpty(name)) {
	        return name;
	    }
	    return identifiers ? StringUtils.toSafeName(name) : StringUtils.escapeName(name, false, true);
	}

	/**
	 * Generates the API script representation of a table.
	 * @param table
	 * @param columns
	 * @param item
	 * @param selectScript
	 * @param insertScript
	 * @param updateScript
	 * @param deleteScript
	 * @param checkCacheScript
	 * @param identifiers Whether to explicitly not enclose it in escape chars.
	 * @return
	 */
	public static String buildApiScript(TableInfo table, 
			ColumnMetadata[] columns, 
			RSBItem item, 
			String selectScript, 
			String insertScript, 
			String updateScript, 
			String deleteScript, 
			String checkCacheScript, 
			boolean identifiers) {
		// The output is an api:script document: an api:info header with one attr row per column
		// and one input row per pseudo column, one api:set per item attribute, then a method block
		// for each non-empty script name. Rows are padded into aligned slots using widths gathered
		// while building every row, so all rows are built before any is written.
		String catalog = formatIdentifier(identifiers, table.getCatalog());
		String schema = formatIdentifier(identifiers, table.getSchema());
		String tableName = formatIdentifier(identifiers, table.getName());
		StringBuilder sbColumnOther = new StringBuilder();
		appendOtherAttributes(table, sbColumnOther);
		// Separates the table's other: attributes from the version attribute that is always
		// appended.
		if (sbColumnOther.length() > 0) {
			sbColumnOther.append(" ");
		}

		// always emit the script version
		sbColumnOther.append(" other:version=\"").append("20").append("\"");

		// The starting capacity of 200 characters per column only sizes the buffer.
		final StringBuilder sb = new StringBuilder(columns.length * 200);
		sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" " + "xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" "
				+ "xmlns:other=\"http://apiscript.com/ns?v1\">\r\n");

		sb.append("  <api:info title=\"" + tableName + "\" ");
		if (!StringUtils.isEmpty(catalog)) {
			sb.append("other:catalog=\"" + catalog + "\" ");
		}
		if (!StringUtils.isEmpty(schema)) {
			sb.append("other:schema=\"" + schema + "\" ");
		}
		// The table description is XML-escaped twice, as are the other: column attributes, while
		// column descriptions and the table's own other: attributes are escaped once.
		sb.append("description=\"" + StringUtils.escapeXml(StringUtils.escapeXml(table.getDescription())) + "\"" + sbColumnOther.toString()
				+ ">\r\n");

		// maximum length of each attribute, used for aligning the output
		Hashtable<String, Integer> htMaxLength = new Hashtable<String, Integer>();

		ArrayList<Hashtable<String, String>> columnElements = new ArrayList<Hashtable<String, String>>();
		ArrayList<Hashtable<String, String>> pseudoColumnElements = new ArrayList<Hashtable<String, String>>();
		for (ColumnMetadata column : columns) {
			boolean isPseudoColumn = false;
			// A missing or unparsable IsPseudoColumn attribute counts as a regular column.
			try {
				isPseudoColumn = StringUtils.parseBoolean(column.getAttribute("IsPseudoColumn"),
						false);
			} catch (Exception e) {
			}
			if (isPseudoColumn) {
				// Both lists share htMaxLength, so pseudo rows line up with regular rows.
				pseudoColumnElements.add(buildColumnAttributes(htMaxLength, column, table.getTableType(), identifiers));
			} else {
				columnElements.add(buildColumnAttributes(htMaxLength, column, table.getTableType(), identifiers));
			}
		}

		// fixed order of the known attributes, the others follow
		ArrayList<String> attrPriorities = new ArrayList<String>();
		attrPriorities.add("name");
		attrPriorities.add("xs:type");
		attrPriorities.add("key");
		attrPriorities.add("isrequired");
		attrPriorities.add("columnsize");
		attrPriorities.add("precision");
		attrPriorities.add("scale");
		attrPriorities.add("readonly");
		attrPriorities.add("references");
		attrPriorities.add("description");
		attrPriorities.add("isnullable");
		// Keys beyond the fixed ones can only be other: keys and follow the fixed list in the
		// order keyList returns them.
		for (String key : StringUtils.keyList(htMaxLength)) {
			if (!attrPriorities.contains(key)) {
				attrPriorities.add(key);
			}
		}

		// Each attribute slot is followed by at least three spaces before the next.
		int iColumnPad = 3;
		for (int i = 0; i < columnElements.size(); i++) {
			sb.append(formatAttributeRow(iColumnPad, htMaxLength, attrPriorities, columnElements.get(i), false));
		}

		// A blank line separates pseudo column rows from regular rows and is left out when there
		// are no pseudo columns.
		if (pseudoColumnElements.size() > 0) {
			sb.append("\r\n");
			for (int i = 0; i < pseudoColumnElements.size(); i++) {
				sb.append(formatAttributeRow(iColumnPad, htMaxLength, attrPriorities, pseudoColumnElements.get(i), true));
			}
		}
		sb.append("  </api:info>\r\n\r\n");

		if (item != null) {
			for (String attr : item.listAttrs()) {
				// A failing getAttr leaves the text NULL as the value.
				String value = "NULL";
				try {
					value = item.getAttr(attr);
				} catch (RSBException e) {
				}
				// need to escape "\" characters too, to "\\"
				String sValue = escapeBackslashes(value);
				// Attribute names go through escapeName; values go only through escapeBackslashes.
				sb.append("  <api:set attr=\"").append(StringUtils.escapeName(
						attr, false, true)).append("\" value=\"").append(sValue).append("\" />\r\n");
			}
		}

		// GET is written for every table type when a select script is given; buildMethodScript
		// returns nothing for an empty script name.
		sb.append(buildMethodScript("GET", selectScript));
		// Views are read-only. Skip the write methods.
		if (!StringUtils.equalsIgnoreCase(table.getTableType(), "VIEW")) {
			sb.append(buildMethodScript("POST", insertScript));
			sb.append(buildMethodScript("MERGE", updateScript));
			sb.append(buildMethodScript("DELETE", deleteScript));
			sb.append(buildMethodScript("GETDELETED", checkCacheScript));
		}
		sb.append("</api:script>");
		return sb.toString();
	}

	/**
	 * Builds the attributes of a column element. 
	 * @param htMaxLength
	 * @param column
	 * @param tableType
	 * @param identifiers 
	 * @return
	 */
	private static Hashtable<String, String> buildColumnAttributes(Hashtable<String, Integer> htMaxLength, ColumnMetadata column,
			String tableType, boolean identifiers) {
		// Each entry holds the complete key="value" text, and each stored entry widens htMaxLength
		// for its key. name, xs:type, description and other: attributes are stored even when
		// empty; the rest only when non-empty, so a column that is not a key gets no key
		// attribute.
		Hashtable<String, String> htAttributes = new Hashtable<String, String>();
		final boolean emptyOutput = true;
		final boolean nonemptyOutput = false;

		putAttribute(htMaxLength, htAttributes, "name", identifiers ? StringUtils.toSafeName(column.getName()) : StringUtils.escapeName(
                column.getName(), false, true), emptyOutput);

		putAttribute(htMaxLength, htAttributes, "xs:type", TypeMapper.getTypeName(column.getDataType()), emptyOutput);
		putAttribute(htMaxLength, htAttributes, "key", column.isKey() ? "true" : "", nonemptyOutput);

		putAttribute(htMaxLength, htAttributes, "isrequired", StringUtils.defaultString(column.getAttribute("IsRequired"), ""),
				nonemptyOutput);

		// fill out columnsize, precision, and scale depending on data type
		String[] aColumnSize = getColumnSizes(column);
		putAttribute(htMaxLength, htAttributes, "columnsize", aColumnSize[0], nonemptyOutput);
		putAttribute(htMaxLength, htAttributes, "precision", aColumnSize[1], nonemptyOutput);
		putAttribute(htMaxLength, htAttributes, "scale", aColumnSize[2], nonemptyOutput);

		// Views get no readonly attribute at all, because an empty value is not stored.
		putAttribute(htMaxLength, htAttributes, "readonly", readonlyFlag(column, tableType), nonemptyOutput);

		putAttribute(htMaxLength, htAttributes, "references", StringUtils.defaultString(column.getReferences(), ""), nonemptyOutput);

		putAttribute(htMaxLength, htAttributes, "description", StringUtils
				.escapeXml(StringUtils.defaultString(column.getDescription(), "")), emptyOutput);

		putAttribute(htMaxLength, htAttributes, "isnullable", column.isNullable() ? "true" : "", nonemptyOutput);

		// other: keys are lowercased, so two source names that differ only in case collapse into
		// one entry, and the later one replaces the earlier.
		for (String key : column.getAttributeNames()) {
			String sLowerKey = key.toLowerCase();
			if (sLowerKey.startsWith("other:")) {
				// escaped twice
				putAttribute(htMaxLength, htAttributes, sLowerKey, StringUtils.escapeXml(StringUtils.escapeXml(column.getAttribute(key))),
						emptyOutput);
			}
		}
		return htAttributes;
	}

	/**
	 * Example: the key name with the value id stores name="id" and raises the width for name to at
	 * least 9. sValue must be non-null, because its length is read first.
	 */
	private static void putAttribute(Hashtable<String, Integer> htMaxLength, Hashtable<String, String> htAttributes, String sKey,
			String sValue, boolean includeEmpty) {
		if (sValue.length() > 0 || includeEmpty) {
			// need to escape "\" characters too, to "\\"
			String sEscapedValue = escapeBackslashes(sValue);
			String sFinal = sKey + "=\"" + sEscapedValue + "\"";
			updateMaxLength(htMaxLength, sKey, sFinal);
			htAttributes.put(sKey, sFinal);
		}
	}

	/**
	 * Keeps the longest full entry seen for each key, starting from 0 for a new key.
	 */
	private static void updateMaxLength(Hashtable<String, Integer> htMaxLength, String sKey, String sFinal) {
		Integer iMaxLength = 0;
		if (htMaxLength.containsKey(sKey)) {
			iMaxLength = htMaxLength.get(sKey);
		}
		htMaxLength.put(sKey, java.lang.Math.max(sFinal.length(), iMaxLength));
	}

	/**
	 * Pads out the "input" and "attr" elements.
	 * 
	 * @param iInsetPad
	 * @param htMax
	 *            lengths
	 * @param attrPriorities
	 * @param htAttributes
	 * @return
	 */
	private static String formatAttributeRow(int iInsetPad, Hashtable<String, Integer> htMax, ArrayList<String> attrPriorities, Hashtable<String, String> htAttributes,
			boolean bPsuedo) {
		// An attribute missing from this column is replaced by blank padding of its full slot width,
		// so later attributes stay aligned.
		StringBuilder sb = new StringBuilder();
		// Both openings are twelve characters wide, so pseudo and regular rows align. Example:
		// with a name width of 12 and a pad of 3, the entry name="id" (9 characters) is followed
		// by 6 spaces and fills 15.
		sb.append(bPsuedo ? "    <input  " : "    <attr   ");
		for (String s : attrPriorities) {
			if (htAttributes.containsKey(s)) {
				String sItem = htAttributes.get(s);
				sb.append(sItem).append(spaces(htMax.get(s) + iInsetPad - sItem.length()));
			} else {
				// A key with no recorded width adds no padding.
				if (htMax.containsKey(s) && htMax.get(s) > 0) {
					sb.append(spaces(htMax.get(s) + iInsetPad));
				}
			}
		}
		sb.append("/>\r\n");
		return sb.toString();
	}

	/**
	 * Returns column size, precision and scale as strings, leaving empty strings for the parts a
	 * type does not use. Integer and floating types give size and precision; the listed binary,
	 * text, boolean and DATE types give size only; NUMERIC and DECIMAL give all three; TIME and
	 * TIMESTAMP give size and scale; any other type gives all three.
	 */
	private static String[] getColumnSizes(ColumnMetadata column) {
		int iDataType = column.getDataType();
		String[] result = new String[] { "", "", "" };
		switch (iDataType) {
			// numeric types
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				result[0] = column.getColumnSize() + "";
				result[1] = column.getPrecision() + "";
				break;
				
			// binary, text, boolean and date types
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.BLOB:
				result[0] = column.getColumnSize() + "";
				break;
				
			case Types.NUMERIC:
			case Types.DECIMAL:
				result[0] = column.getColumnSize() + "";
				result[1] = column.getPrecision() + "";
				result[2] = column.getScale() + "";
				break;
				
			case Types.TIME:
			case Types.TIMESTAMP:
				result[0] = column.getColumnSize() + "";
				result[2] = column.getScale() + "";
				break;
				
			default:
				result[0] = column.getColumnSize() + "";
				result[1] = column.getPrecision() + "";
				result[2] = column.getScale() + "";
				break;
		}
		return result;
	}

	/**
	 * Views get no readonly value; table columns get an explicit true or false.
	 * 
	 * @param column
	 * @param tableType
	 * @return
	 */
	private static String readonlyFlag(ColumnMetadata column, String tableType) {
		String output = "";
		if (!StringUtils.equalsIgnoreCase(tableType, "VIEW")) {
			output = column.isReadOnly() ? "true" : "false";
		}
		return output;
	}

	/**
	 * Builds a string of n blanks, and n must not be negative. formatAttributeRow keeps it
	 * non-negative, because each width is at least the length of every entry under that key.
	 */
	private static String spaces(int n) {
		return new String(new char[n]).replace('\0', ' ');
	}

	private static void appendOtherAttributes(TableInfo table,
			StringBuilder sb) {
		// Clears the builder first, so anything already in it is lost. Each other: attribute is
		// written lowercased, with a leading space, and escaped once.
		sb.setLength(0);
		for (String s : StringUtils.nameList(table.getAttributeNames())) {
			if (s.toLowerCase().startsWith("other:")) {
				String value = table.getAttribute(s);
				sb.append(" " + s.toLowerCase() + "=\"" + StringUtils.escapeXml(value) + "\"");
			}
		}
	}

	/**
		<api:script method="DELETE">
			<api:call op="./CheckCache">
 				<api:push/>
			</api:call>
		</api:script>
	*/
	
	private static String buildMethodScript(String sMethod, String sContent) {
		// Returns an empty string when either the method or the operation name is empty, so
		// callers can append the result unconditionally.
		String sReturn = "";
		if (!StringUtils.isEmpty(sMethod) && !StringUtils.isEmpty(sContent)) {
			sReturn = String.format(
					"\r\n  <api:script method=\"%1$s\">\r\n" + 
							"    <api:call op=\"%2$s\">\r\n" + 
							"      <api:push/>\r\n" + 
							"    </api:call>\r\n" + 
							"  </api:script>\r\n"
					, sMethod, sContent);
		}
		return sReturn;
	}	
	
	/**
	 * Recurses through every BinaryExpr whatever its logical operator. From each IN comparison on
	 * sKeyName (column on the left, name compared ignoring case) it collects the string value of
	 * every ParamRef item. Null values and non-parameter items are skipped, and values are added
	 * with single quotes doubled but without surrounding quotes.
	 */
	public static void collectInValues(Expression expr, List<String> values, String sKeyName) {
		if (expr instanceof BinaryExpr) {
			BinaryExpr ba = (BinaryExpr) expr;
			collectInValues(ba.getLeft(), values, sKeyName);
			collectInValues(ba.getRight(), values, sKeyName);
		} else if (expr instanceof Comparison) {
			Comparison c = (Comparison) expr;
			if (c.getLeft() instanceof ColumnRef && StringUtils
					.equalsIgnoreCase(((ColumnRef) c.getLeft()).getName(), sKeyName)
					&& c.getRight() instanceof ExprList
					&& c.getOperator() == Operator.IN){
				ExprList list = ((ExprList) c.getRight());
				for (Expression expr2 : list.getItems()) {
					if (expr2 instanceof ParamRef) {
						String s = ((ParamRef) expr2).getValue().asString((String) null);
						if (s != null && !values.contains(s)) {
							s = escapeSqlString(s);
							values.add(s);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same walk as collectInValues, but each entry added is a comma-joined batch of quoted,
	 * escaped values. Example: IN ('a', 'b', 'c') with a batchSize of 2 adds 'a','b' and then 'c'
	 * as two entries. Batches never span IN lists, because leftovers are flushed at the end of
	 * each list.
	 */
	public static void collectInValuesBatched(Expression expr, List<String> values, String sKeyName, int batchSize) {
		if (expr instanceof BinaryExpr) {
			BinaryExpr ba = (BinaryExpr) expr;
			collectInValuesBatched(ba.getLeft(), values, sKeyName, batchSize);
			collectInValuesBatched(ba.getRight(), values, sKeyName, batchSize);
		} else if (expr instanceof Comparison) {
			Comparison c = (Comparison) expr;
			if (c.getLeft() instanceof ColumnRef && StringUtils
					.equalsIgnoreCase(((ColumnRef) c.getLeft()).getName(), sKeyName)
					&& c.getRight() instanceof ExprList
					&& c.getOperator() == Operator.IN){
				ExprList list = ((ExprList) c.getRight());
				List<String> batchData = new ArrayList<String>();
				for (Expression expr2 : list.getItems()) {
					if (expr2 instanceof ParamRef) {
						String s = ((ParamRef) expr2).getValue().asString((String) null);
						if (s != null && !values.contains(s)) {
							batchData.add("'" + escapeSqlString(s) + "'");
						}
						if (batchData.size() == batchSize) {
							values.add(StringUtils.join(",", StringUtils.toArray(batchData)));
							batchData.clear();
						}
					}
				}
				if (batchData.size() > 0) {
					values.add(StringUtils.join(",", StringUtils.toArray(batchData)));
				}
			}
		}
	}
	
	/**
	 * @param value
	 * @return value with escaped single quotes
	 */
	public static String escapeSqlString(String value){
		// Doubles single quotes, so it's becomes it''s; null stays null.
		if(value == null) return null;
		return StringUtils.replaceAll(value, "'", "''");
	}

	/**
	 * Returns the constant's name for the listed operators, and an empty string for null or any
	 * other operator.
	 */
	public static String operatorName(Operator op) {
		if (op == Operator.NONE) {
			return "NONE";
		}
		if (op == Operator.EQUAL) {
			return "EQUAL";
		}
		if (op == Operator.BIGGER_EQUAL) {
			return "BIGGER_EQUAL";
		}
		if (op == Operator.BIGGER) {
			return "BIGGER";
		}
		if (op == Operator.SMALLER_EQUAL) {
			return "SMALLER_EQUAL";
		}
		if (op == Operator.SMALLER) {
			return "SMALLER";
		}
		if (op == Operator.NOT_EQUAL) {
			return "NOT_EQUAL";
		}
		if (op == Operator.IS_NOT) {
			return "IS_NOT";
		}
		if (op == Operator.IS) {
				return "IS";
		}
		if (op == Operator.FALSE) {
				return "FALSE";
		}
		if (op == Operator.LIKE) {
				return "LIKE";
		}
		if (op == Operator.IN) {
			return "IN";
		}
		if (op == Operator.NOT_IN) {
			return "NOT_IN";
		}
		if (op == Operator.CONTAINS) {
			return "CONTAINS";
		}
		if (op == Operator.CUSTOM) {
			return "CUSTOM";
		}
		return "";
	}

	/**
	 * Searches depth-first, left before right, and descends only through AND nodes; an OR node or
	 * any other expression type yields null. So col = 1 OR x = 2 gives null, while col = 1 AND x =
	 * 2 gives the value of col. The column may be on either side of =, matched ignoring case, and
	 * the other side must be a parameter. The value comes back as a string, or null when the
	 * parameter has none.
	 */
	public static String findEqualityValue(Expression where, String sColumn) {
		String s = null;
		if (where == null) {
			return s;
		}

		if (where instanceof BinaryExpr) {
			BinaryExpr be = (BinaryExpr) where;
			if (be.getLogicalOperator() == LogicalOperator.And) {
				// Visit both sides of the ANDed expression.
				s = findEqualityValue(be.getLeft(), sColumn);
				if (s == null) {
					s = findEqualityValue(be.getRight(), sColumn);
				}
			}
		} else if (where instanceof Comparison) {
			Comparison c = (Comparison) where;
			if (c.getOperator() == Operator.EQUAL && c.getLeft() instanceof ColumnRef &&
					StringUtils.equalsIgnoreCase(((ColumnRef) c.getLeft()).getName(), sColumn) && c.getRight() instanceof ParamRef) {
				// column = value
				s = ((ParamRef) c.getRight()).getValue().asString((String) null);
			} else if (c.getOperator() == Operator.EQUAL && c.getRight() instanceof ColumnRef && StringUtils
					.equalsIgnoreCase(
					((ColumnRef) c.getRight()).getName(), sColumn)
					&& c.getLeft() instanceof ParamRef) {
				// value = column
				s = ((ParamRef) c.getLeft()).getValue().asString((String) null);
			}
		}
		return s;
	}

    

	/**
	 * The key is the user connection id and the query id joined by a colon, each defaulting to 0,
	 * so it can be 0:0. As a side effect, the item's iterator@key is set to the query id when it
	 * was empty.
	 */
	public static String buildCacheKey(RSBContext context, RSBItem item) throws RSBException {
		ConnectionSettings connection = (ConnectionSettings)context.getObject("connection");
		String sItem = StringUtils.defaultString((String)context.getObject("queryid"), "0");
		// ensure the iterator has its key attribute set
		if (StringUtils.isEmpty(item.getAttr("iterator@key"))) {
			item.setAttr("iterator@key", sItem);
		}
		return StringUtils.defaultString(connection.getSetting("_userconnection"), "0") + ":" + sItem;
	}
	
    /**
     * Adds the given columns to the list that result.getColumns returns, hands that whole list to
     * the writer, and writes one row per item with values read by column name. With no columns, a
     * single id column of type VARCHAR and size 32 is used. Writer failures become an RSBException
     * with an empty code.
     */
    public static void fillResultRows(ColumnMetadata[] columns, ResultSet result, Vector<RSBItem> rows) throws RSBException {
        if (columns == null || columns.length == 0) {
            columns = new ColumnMetadata[] { new ColumnMetadata("id", Types.VARCHAR, 32) };
        }
        List<ColumnMetadata> cols = result.getColumns();
        for (ColumnMetadata column : columns) {
            cols.add(column);
        }
        RowWriter writer = result.getWriter();
        writer.setColumns(cols.toArray(new ColumnMetadata[0]));
        final int colSize = cols.size();
        for (RSBItem item : rows) {
            Vector row = new Vector(colSize);
            for (ColumnMetadata column : cols) {
                String sColumnName = column.getName();
                String sColumnValue = item.getAttr(sColumnName);
                // AffectedRows is computed, not read. It is "1" when Success is true (true if
                // missing) and no error attribute is set, and "0" otherwise.
                if (sColumnName.equals("AffectedRows")) {
                    boolean isRowSuccessRow = StringUtils.parseBoolean(item.getAttr("Success"), true);
                    if (isRowSuccessRow && StringUtils.isEmpty(item.getAttr("ErrorMessage")) && StringUtils.isEmpty(item.getAttr("ErrorStatusCode")) && StringUtils.isEmpty(item.getAttr("ErrorDescription"))) {
                        sColumnValue = "1";
                    } else {
                        sColumnValue = "0";
                    }
                }
                row.add(sColumnValue);
            }
            try {
                writer.addRow(row);
            } catch (Exception e) {
                throw new RSBException("", ExceptionMessages.format(e), e);
            }
        }
    }

	/**
	 * True only for one of the four source kinds with a non-null source; null and any other kind
	 * give false.
	 */
	public static boolean hasValueSource(ValueSource from) {
		boolean bHasTable = false;

		if (from instanceof SourceExpr && ((SourceExpr) from).getSource() != null) {
			bHasTable = true;
		}
		if (from instanceof SourceCall && ((SourceCall) from).getSource() != null) {
			bHasTable = true;
		}
		if (from instanceof SourceTable && ((SourceTable) from).getSource() != null) {
			bHasTable = true;
		}
		if (from instanceof SourceQuery && ((SourceQuery) from).getSource() != null) {
			bHasTable = true;
		}

		return bHasTable;
	}
	
	/**
	 * Bypasses the cache when the statement is itself a query-cache statement, or when it is not
	 * cacheable and has no query. Example: a two-table statement that has a query is not
	 * cacheable, but it is not bypassed either.
	 */
	public static boolean shouldBypassCache(StatementInfo selectResults, Connection connection) {
		boolean bIsCachable = isCacheable(connection, selectResults);
		boolean bIsQueryCache = selectResults.getStatement().isQueryCache();
		if (!bIsQueryCache) {
			bIsQueryCache = (!bIsCachable && selectResults.getStatement().getQuery() == null);
		}
		return bIsQueryCache;
	}

	/**
	 * True for a single table when the connection is unrestricted or the query is a table metadata node.
	 * 
	 * @param connection
	 * @param selectResults
	 * @return
	 */
	public static boolean isCacheable(Connection connection, StatementInfo selectResults) {
		return selectResults.getTableCount() == 1 && (connection.isUnrestricted() || //
				selectResults.getStatement().getQuery() instanceof TableMetadataNode);
	}

	/**
	 * Combines the ReplicateTimeCheckColumns setting with the ReplicationTimeCheckColumns
	 * property, joined by commas; the property is read from the connection when it is a Connection
	 * and from the default settings otherwise.
	 */
	public static String[] getReplicationColumns(ConnectionSettings connection, TableName name, Logger logger) {
		String sTimeCheckColumns = StringUtils.defaultString(connection.getSetting("ReplicateTimeCheckColumns"), "");
		String sPropTimeCheckColumns = StringUtils.join(",",  connection instanceof Connection ? 
			 ((Connection)connection).getSettingArray(ConnectionProperty.ReplicationTimeCheckColumns, new String[] { "" }) :
			 DefaultSettings.instance.getSettingArray(ConnectionProperty.ReplicationTimeCheckColumns, new String[] { "" }));
		return getReplicationColumns(connection, name, logger, sTimeCheckColumns, sPropTimeCheckColumns);
	}

	public static String[] getReplicationColumns(ConnectionSettings connection, TableName name, Logger logger, String sTimeCheckColumns,
			String sPropTimeCheckColumns) {
		// A name without a catalog or schema falls back to the connection's own.
		String sCatalog = name.getCatalog();
		if (sCatalog == null) {
			sCatalog = connection.getCatalog();
		}
		String sSchema = name.getSchema();
		if (sSchema == null) {
			sSchema = connection.getSchema();
		}
		String sTableName = name.getName();
		
		List<String> result = new ArrayList<String>();
		// Both lists are parsed before either is added, so a parse error in either leaves the
		// result empty. The error is logged as a warning when there is a logger and is not
		// rethrown.
		try {
			List<String> list1 = parseKeyColumns(sTimeCheckColumns, sCatalog, sSchema, sTableName, ',');
			List<String> list2 = parseKeyColumns(sPropTimeCheckColumns, sCatalog, sSchema, sTableName, ',');
			result.addAll(list1);
			result.addAll(list2);
		} catch (Exception e) {
			if (logger != null) {
			logger.log(2, Messages.REPLICATION_WARNING, MessageFormatter.format("Warning: {0}", new Object[] { StringUtils.errorMessage(e) }));
			}
		}
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Get columns from the list by checking source catalog, schema, table and return columns if exists; otherwise returns the columns which has no location qualifier
	 * @param listParserData
	 * @param catalog
	 * @param schema
	 * @param tableName
	 * @param valueSeparator
	 * @return columns
	 * @throws Exception
	 */
	public static List<String> parseKeyColumns(String listParserData, String catalog, String schema, String tableName, char valueSeparator) throws Exception {
		// Works in key-value mode with the given separator. An entry without a value is a plain
		// column that applies to any table; an entry with a value maps a table name to one or more
		// columns split on ';'.
		ListParser lp = new ListParser(listParserData);
		lp.setKeyValueMode(true);
		lp.setSeparator(valueSeparator);
		
		ListEntry le = lp.next();
		List<String> list = new ArrayList<String>();
		Hashtable<String, String> table = new Hashtable<String, String>();
		NameFormatter l = NameFormatter.getInstance();
		while (le != null) {
			if (le.value == null) {
				list.add(le.text);
			} else {
				// key - value. [table]=[columns]
				TableName t = NameParser.parseName(new Tokenizer(le.text));
				// Use a normalized formatted name as the lookup key.
				table.put(
						StringUtils.normalizeKey(l.format(
								new TableName(t.getCatalog(), t.getSchema(), t.getName()))), le.value);
			}
			le = lp.next();
		}
		// Look for the fully qualified table name first
		boolean bFound = false;
		// Lookup goes from the most to the least qualified name, and the first hit wins. Its
		// columns replace the unqualified list rather than extend it: with a mapping for Orders to
		// A;B and a plain entry C, Orders gets [A, B] and any other table gets [C].
		String values = StringUtils.normalizeKey(l.format(new TableName(catalog, schema, tableName)));
		
		if (table.containsKey(values)) {
		    bFound = true;
		}
		// If not found, try schema.table
		if (!bFound) {
			values = StringUtils.normalizeKey(l.format(
					new TableName(null, schema, tableName)));
			if (table.containsKey(values)) {
				bFound = true;
			}
		}
		// If not found, try the table name alone
		if (!bFound) {
			values = StringUtils.normalizeKey(l.format(new TableName(tableName)));
			if (table.containsKey(values)) {
				bFound = true;
			}
		}                                
		if (bFound) {
			List<String> tableColumns = new ArrayList<String>();
			values = table.get(values);
			// A value without ';' is returned as a one-element list.
			if (values.contains(";")) {
				String[] as = StringUtils.split(values, true, ";");
				if (as != null) {
					for (int i = 0; i < as.length; i++) {
						tableColumns.add(as[i]);
					}
				} 
			} else {
				// Add the column directly.
				tableColumns.add(values);
			}
			return tableColumns;
		}
		return list;
	}
	
	/**
	 * Returns the qualified name of the first matching source kind, or an empty string when none
	 * applies or its source is null.
	 */
	public static String getSourceName(ValueSource column) {
		String sFinalName = "";
		if (column instanceof SourceTable
				&& ((SourceTable) column).getSource() != null) {
			sFinalName = ((SourceTable) column).getSource().getQualifiedName();
		} else if (column instanceof SourceCall
				&& ((SourceCall) column).getSource() != null) {
			sFinalName = ((SourceCall) column).getSource().getQualifiedName();
		} else if (column instanceof SourceExpr
				&& ((SourceExpr) column).getSource() != null) {
			sFinalName = ((SourceExpr) column).getSource().getQualifiedName();
		} else if (column instanceof SourceQuery
				&& ((SourceQuery) column).getSource() != null) {
			sFinalName = ((SourceQuery) column).getSource().getQualifiedName();
		}
		return sFinalName;
	}
	
	/**
	 * Each name maps to one bit, from ddl = 1 up to diskio = 8192, and all maps to -1, which has
	 * every bit set. Names are matched case-sensitively, so ALL or Insert fall back to
	 * defaultMask, as do empty and unknown names.
	 */
	public static int parseOperationMask(String  value, int defaultMask) {
		if (StringUtils.isEmpty(value))  {
			return defaultMask;
		}
		else if ("all".equals(value)) {
			return -1;
		}
		else if ("ddl".equals(value)) {
			return 1;
		}
		else if ("insert".equals(value)) {
			return 2;
		}
		else if ("update".equals(value)) {
			return 4;
		}
		else if ("upsert".equals(value)) {
			return 8;
		}
		else if ("delete".equals(value)) {
			return 16;
		}
		else if ("execute".equals(value)) {
			return 32;
		}
		else if ("replicate".equals(value)) {
			return 64;
		}
		else if ("cache".equals(value)) {
			return 128;
		}
		else if ("sysconnectionprops".equals(value)) {
			return 256;
		}	
		else if ("selectinto".equals(value)) {
			return 512;
		}	
		else if ("loggingtofile".equals(value)) {
			return 1024;
		}	
		else if ("createschema".equals(value)) {
			return 2048;
		}	
		else if ("localviewddl".equals(value)) {
			return 4096;
		}	
		else if ("diskio".equals(value)) {
			return 8192;
		}
		return defaultMask;
	}

	
	public static boolean hasTableType(RSBContext context) throws RSBException {
		return hasTableTypeInput(context, "TABLE");
	}

	public static boolean hasViewType(RSBContext context) throws RSBException {
		return hasTableTypeInput(context, "VIEW");
	}

	/**
	 * With no TableType inputs every type counts as present; otherwise only an input equal to
	 * sTableType, ignoring case, counts.
	 */
	public static boolean hasTableTypeInput(RSBContext context,
			String sTableType) throws RSBException {
		boolean bHasTableType = false;
		int iTableTypeCount = context.getInputCount("TableType");
		if (iTableTypeCount > 0) {
			for (int i = 0; i < iTableTypeCount; i++) {
				String sTableTypeVal = (String) context.getInput("TableType", i);
				if (StringUtils.equalsIgnoreCase(sTableType, sTableTypeVal)) {
					return true;
				}
			}
		} else {
			// no TableType input matches every type
			bHasTableType = true;
		}
		return bHasTableType;
	}

    /**
     * Fetches columns including read-only ones but without pseudo columns, and turns each key
     * column into a KeyIndex. All key columns of a table get the same index name, because
     * buildIndexName uses PRIMARYKEY for keys, and their positions count up from 0 in column
     * order: keys Id and Line get offsets 0 and 1.
     */
    public static KeyIndex[] buildPrimaryKeyIndexes(Connection connection, String sCatalog, String sSchema, String sTable) throws Exception {
		FetchOptions options = new FetchOptions();
		options.includeReadonly = true;
		options.includePseudoColumns = false;
		options.includeKeys = false;
		ColumnMetadata[] metaColumns = connection.getColumnsWithOptions(sCatalog, sSchema, sTable, options);
		KeyIndexList listPrimaryKeys = new KeyIndexList();
		Hashtable htPrimaryKeys = new Hashtable();
		for (int i = 0; i < metaColumns.length; i++) {
			ColumnMetadata column = metaColumns[i];
			if (column.isKey()) {
				String sInfoSchemaIdx = buildIndexName(column);
				// position of this key column within its index
				int iCurrentKeyOffset = (htPrimaryKeys.containsKey(sInfoSchemaIdx) ? ((Integer) htPrimaryKeys.get(sInfoSchemaIdx)).intValue() + 1 : 0);
				htPrimaryKeys.put(sInfoSchemaIdx, iCurrentKeyOffset);
				listPrimaryKeys.add(new KeyIndex(column.getCatalog(), column.getSchema(), column.getTableName(), sInfoSchemaIdx, column.getName(), true, true, 3, "A", iCurrentKeyOffset, null));
			}
		}
		return listPrimaryKeys.toArray();
	}

	/**
	 * Creates a HttpRequest from a completely initialized connection.
	 * @param connection
     * @return
	 * @throws RSBException
	 */
	public static HttpRequest createHttpClient(Connection connection) throws RSBException {
	    // Applies custom headers by default.
	    return createHttpClient(connection, true);
	}
	
	public static HttpRequest createHttpClient(Connection connection, boolean overrideHeaders) throws RSBException {
		HttpRequest client = new HttpRequest();
		
		client.setKeepAlive(StringUtils.parseBoolean(connection.getSetting("UseHTTPKeepAlive"), true)); 

		// HTTP options
		String url = connection.getSetting("url");
		if (! StringUtils.isEmpty(url)) {
			if (url.toLowerCase().startsWith("http://") || 
					url.toLowerCase().startsWith("https://"))	{
					client.setUrl(url);
			} else {
				throw HttpErrors.create("HttpException", "The url must begin with http:// or https://", new Object[0]); 
			}
		}		
		client.setSendTimeout(connection.getSendTimeout());
		client.setReceiveTimeout(connection.getReceiveTimeout());
		client.setAuth(AuthBuilder.build(connection));		
		// Timeout is parsed with the client's default as the fallback; the ports below use 0 as
		// theirs.
		client.setTimeout(StringUtils.parseIntOr(connection.getSetting("Timeout"), client.getDefaultTimeout()));
		
		client.setProxyServer(connection.getSetting("ProxyServer"));
		client.setProxyAutoDetect(connection.getSetting("ProxyAutoDetect"));
		client.setProxyPort(StringUtils.parseIntOr(connection.getSetting("ProxyPort"), 0));
		client.setProxyUser(connection.getSetting("ProxyUser"));
		client.setProxyPassword(connection.getSetting("ProxyPassword"));
		client.setProxySslType(StringUtils.defaultString(connection.getSetting("ProxySSLType"), "auto"));
		client.setProxyAuthScheme(connection.getSetting("ProxyAuthScheme"));
		client.setProxyExceptions(connection.getSetting("ProxyExceptions"));
		client.setFirewallServer(connection.getSetting("FirewallServer"));
		client.setFirewallPort(StringUtils.parseIntOr(connection.getSetting("FirewallPort"), 0));
		client.setFirewallUser(connection.getSetting("FirewallUser"));
		client.setFirewallPassword(connection.getSetting("FirewallPassword"));
		client.setFirewallType(StringUtils.defaultString(connection.getSetting("FirewallType"), ""));
		// SSLServerCert falls back to SSLCert
		String sSslServerCert = connection.getSetting("SSLServerCert");
		if (StringUtils.isEmpty(sSslServerCert)) {
            sSslServerCert = connection.getSetting("SSLCert");
        }
		client.setSslServerCert(sSslServerCert);
		client.setSslClientCert(connection.getSetting("SSLClientCert"));
		client.setSslClientCertPassword(connection.getSetting("SSLClientCertPassword"));
		
		// "*" is used when no client certificate subject is set
		client.setSslClientCertSubject(StringUtils.isEmpty(connection.getSetting("SSLClientCertSubject")) ? "*" : connection.getSetting("SSLClientCertSubject"));
		client.setSslClientCertType(connection.getSetting("SSLClientCertType"));
		client.setHttpVersion(connection.getSetting("httpversion"));
		if (connection.getSetting(ConnectionProperty.HttpInBufferSize) != null) {
			client.setHttpInBufferSize(((Integer) connection.getSetting(ConnectionProperty.HttpInBufferSize)).intValue());
		}
		client.setLocalhost(connection.getSetting("localhost"));
		client.setUserAgent(connection.getSetting("UserAgent"));
		if (! StringUtils.isEmpty(connection.getSetting("RetryStatusCodes"))) {
		    // Comma-separated codes are parsed to ints, so 429,503 gives 429 and 503.
		    String[] aRetryStatusCodes = StringUtils.splitValues(connection.getSetting("RetryStatusCodes"), ",");
		    int[] aStatusCodes = new int[aRetryStatusCodes.length];
		    for (int i = 0; i < aRetryStatusCodes.length; i++) {
		    	aStatusCodes[i] = StringUtils.parseInt(aRetryStatusCodes[i]);
		    }
		    client.setRetryStatusCodes(aStatusCodes);
		}		
		
		if (! StringUtils.isEmpty(connection.getSetting("KeyNotFoundStatusCodes"))) {
			String[] aKeyNotFoundStatusCodes = StringUtils.splitValues(connection.getSetting("KeyNotFoundStatusCodes"), ",");
			int[] aKeyStatusCodes = new int[aKeyNotFoundStatusCodes.length];
			for (int i = 0; i < aKeyNotFoundStatusCodes.length; i++) {
				aKeyStatusCodes[i] = StringUtils.parseInt(aKeyNotFoundStatusCodes[i]);
			}
			client.setKeyNotFoundStatusCodes(aKeyStatusCodes);
		}		
		
		
		// Error handling.
		if (! StringUtils.isEmpty(connection.getSetting("PlatformErrors"))) {
		    client.setPlatformErrors(StringUtils.splitValues(connection.getSetting("PlatformErrors"), ","));
		}		
		
		if (! StringUtils.isEmpty(connection.getSetting("customheaders"))) {
		    // With overrideHeaders false, custom headers are left off the client altogether; the
		    // parsing is the same as in applyConnectionAttributes.
		    if (overrideHeaders) {
                String[] headers = StringUtils.split(StringUtils.replaceAll(connection.getSetting("customheaders"), "\\r\\n", "\n"), '\n');
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = headers[i].replace("\r", "");
                    int index = headers[i].indexOf(':');
                    if (index > 0 && headers[i].length() > index + 1) {
                        String sName = headers[i].substring(0, index);
                        if (headers[i].charAt(index + 1) == ' ') {
                            index++;
                        }
                        client.addHeader(sName, headers[i].substring(index + 1));
                    }
                }
		    }
		}

		// character encoding options:
		if (! StringUtils.isEmpty(connection.getSetting("charset"))) {
			client.setCharset(connection.getSetting("charset"));
		}
		
		if (! StringUtils.isEmpty(connection.getSetting("retryoncommonerror"))) {
			client.setRetryOnCommonError(StringUtils.parseBoolean(connection.getSetting("retryoncommonerror"), true));
		}
		if (! StringUtils.isEmpty(connection.getSetting("platformerrors"))) {
			client.setPlatformErrorsEnabled(StringUtils.defaultBool(connection.getSetting("platformerrors"), true));
		}
		if (! StringUtils.isEmpty(connection.getSetting("encodingsensitiveattributes"))) {
			client.setEncodingSensitiveAttributes(StringUtils.parseBoolean(connection.getSetting("encodingsensitiveattributes"), false));
		}
		if (! StringUtils.isEmpty(connection.getSetting("encodingsensitivepostdata"))) {
			client.setEncodingSensitivePostData(StringUtils.parseBoolean(connection.getSetting("encodingsensitivepostdata"), false));
		}			

		client.setHttpTestFile(connection.getSetting("HTTPTestFile"));
		client.setHttpTestFileIsByteData(StringUtils.parseBoolean(connection.getSetting("HttpTestFileIsByteData"), client.getDefaultByteData()));
		
		String sFileType = connection.getSetting("GenerateHTTPTestFile");
		String sParams = connection.getSetting("GenerateHTTPTestFileParams");
		// GenerateHTTPTestFileParams is used only when a file type is given.
		if (! StringUtils.isEmpty(sFileType)) {
			client.setHttpTestFileGenerated(TestFileGenerator.generate(sFileType, sParams));
		}
		
		client.setUser(connection.getSetting("user"));
		client.setPassword(connection.getSetting("password"));
		client.setUseNtlmV1(connection.getSetting("UseNTLMv1", false));
	
		client.setAuthScheme(connection.getSetting("authscheme"));
		// Kerberos authentication.
		client.setKerberosSpn(connection.getSetting("kerberosspn"));
		client.setKerberosRealm(connection.getSetting("KerberosRealm"));
		client.setKerberosKdc(connection.getSetting("KerberosKDC"));
		client.setKerberosServiceRealm(connection.getSetting("KerberosServiceRealm"));
		client.setKerberosServiceKdc(connection.getSetting("KerberosServiceKDC"));
		client.setKerberosToken(connection.getSetting("kerberostoken"));
		if (! StringUtils.isEmpty(connection.getSetting("KerberosTicketCache"))) {
			client.setKerberosTicketCache(connection.getSetting("KerberosTicketCache"));
		} else {
			// else lookup KRB5CCNAME and use that as a kerberos ticket cache value
			String kerTicket = getEnvOrDefault("KRB5CCNAME", null, connection.getLogger());
			if (!StringUtils.isEmpty(kerTicket) && StringUtils.fileExists(kerTicket)) {
				client.setKerberosTicketCache(kerTicket);
			}
		}
		client.setKerberosKeytabFile(connection.getSetting("kerberoskeytabfile"));
		// When KerberosEncryptionTypes is unset, a fixed list of four types is used.
		client.setKerberosEncryptionTypes(StringUtils.defaultString(connection.getSetting("KerberosEncryptionTypes"), "aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5"));
		client.setKerberosUseTcp(StringUtils.toBoolean(connection.getSetting("KerberosUseTCP"), true));
		
		// cookies are a list of name=value pairs delimited by ';'
		if (! StringUtils.isEmpty(connection.getSetting("cookies"))) {
			// Unlike addCookies, this adds each cookie to the client directly, in list order, with
			// the same split at the first '='.
			String[] cookiepairs = StringUtils.split(connection.getSetting("cookies"), ';');
			for (int i = 0; i < cookiepairs.length; i++) {
				String cookie = cookiepairs[i].trim();
				int index = cookie.indexOf('=');
				if (index > -1) {
					String key = cookie.substring(0, cookie.indexOf('='));
					String value = "";
					if (cookie.indexOf('=') < cookie.length() -1) {						
						value = cookie.substring(cookie.indexOf('=') +1);
					}
					client.addCookie(key, value);
				}
			}
		}	

		// Diagnostics
		if (! StringUtils.isEmpty(connection.getSetting("Verbosity"))) {
		    client.setLogger(connection.getLogger());
		    client.setLogFile(connection.getSetting("Logfile")); 
			client.setVerbosity(connection.getSetting("Verbosity"));

			client.setHidingRequest(StringUtils.parseBoolean(connection.getSetting("hidingrequest"), false));
			client.setHidingResponse(StringUtils.parseBoolean(connection.getSetting("hidingresponse"), false));
			// Create a full list of sensitive params
			StringBuilder sbSensitive = new StringBuilder();
			for (String s : SensitiveParams.getUrlParams()) {
				if (sbSensitive.length() > 0) {
					sbSensitive.append(",");
				}
				sbSensitive.append(s);
			}
			for (String s : SensitiveParams.getBodyParams()) {
				if (sbSensitive.length() > 0) {
					sbSensitive.append(",");
				}
				sbSensitive.append(s);
			}
 			// if we are using Basic Auth make sure Authorization header is included in param list.
			if (! StringUtils.isEmpty(sbSensitive.toString())) {
				client.setSensitiveUrlParams(sbSensitive.toString());
				// Authorization is added to the auth headers only for basic auth and only when the
				// sensitive list is non-empty.
				if (client.getAuthScheme() != null && StringUtils.equalsIgnoreCase(client.getAuthScheme(),"basic")) {
					client.getAuthHeaders().add("Authorization");
				}
			}
		}
		
		String recordFile = connection.getSetting("recordtofile");
		if (!StringUtils.isEmpty(recordFile)) {
			// The record file path is wrapped in double quotes inside the option text.
			client.addExtraOption("RecordToFile=\"" + recordFile + "\"");
		}
		
		// The internal security API takes precedence; the managed one is added only when the
		// internal one is off.
		if (StringUtils.parseBoolean(connection.getSetting("UseInternalSecurityAPI"), false)) {
			client.addExtraOption("UseInternalSecurityAPI=true");
		}
		else if (StringUtils.parseBoolean(connection.getSetting("UseManagedSecurityAPI"), false)) {
			client.addExtraOption("UseManagedSecurityAPI=true");
		}
		
		if (StringUtils.parseBoolean(connection.getSetting("UsePlatformHTTP"), false)) {
			client.addExtraOption("UsePlatformHTTPClient=true");
		}
		
		if (!StringUtils.isEmpty(connection.getSetting("SSLEnabledProtocols"))) {
		    client.addExtraOption("SSLEnabledProtocols=" + connection.getSetting("SSLEnabledProtocols"));
		}
		
		if (StringUtils.parseBoolean(connection.getSetting("PreAuthenticate"), false)) {
			client.addExtraOption("PreAuthenticate=true");
		}
		
		if (!StringUtils.isEmpty(connection.getSetting("PostDataAfterNegotiate"))) {
		    // This option is added only when the setting is non-empty, while
		    // AlwaysFireStartTransfer below is always added and defaults to true.
		    client.addExtraOption("PostDataAfterNegotiate=" + StringUtils.parseBoolean(connection.getSetting("PostDataAfterNegotiate"), true));
		}
		
		client.addExtraOption("AlwaysFireStartTransfer=" + StringUtils.parseBoolean(connection.getSetting("AlwaysFireStartTransfer"), true));
		
		// intconfig<name> settings are passed on as extra options
		for (String sKey : connection.getSettingNames()) {
			// Same intconfig rule as in applyConnectionAttributes, but each setting becomes an
			// extra option such as maxpages=5.
			if (sKey != null && sKey.startsWith("intconfig")) {
				String sSubName = sKey.substring("IntConfig".length());
				String sValue = connection.getSetting(sKey);
				if (StringUtils.isEmpty(sSubName) || StringUtils.isEmpty(sValue))  {
					throw new RSBException("Connection Exception", "Internal config name and value cannot be empty.");
				}
				client.addExtraOption(sSubName + "=" + sValue);
			}
		}
		
		return client;
	}
	
	/**
	 * Every comma-separated name in filteredOps must share a bit with the connection's allowed
	 * operations, or the call throws an error naming opName. Example: with allowed operations 2
	 * and filteredOps insert,delete, insert passes (2 & 2) and delete fails (2 & 16 = 0). An
	 * unknown name parses to -1 and passes whenever any operation is allowed, and a null
	 * filteredOps checks nothing.
	 */
	public static void checkOperationAllowed(LoggingConnection connection, String filteredOps, String opName)
			throws RSBException {
		int ops = connection.getAllowedOperations();		
		if (filteredOps != null ){
		    String[] operationNames = StringUtils.splitValues(filteredOps, ",");
            for (String operation : operationNames) {
                if ((ops & ConnectionHelper.parseOperationMask(operation, -1)) == 0) {
                    throw Errors.create("CheckConstraint",
                            "The provider does not allow the \"{0}\" operation.",
                            new Object[] { opName });
                }
            }
        }
	}
	
	/**
	 * True only when the QueryFullMetadata setting lists this table name, as found by
	 * StringUtils.indexOfIn.
	 */
	public static boolean hasQueryFullMetadata(LoggingConnection connection, String tableName) {
		final String[] aTableNames = connection.getSettingArray(ConnectionProperty.QueryFullMetadata, (String[]) null);
		if (aTableNames != null && aTableNames.length > 0) {
			return StringUtils.indexOfIn(aTableNames, tableName) > -1;
		}
		return false;
	}
		
	/**
	 * Key columns all map to one PRIMARYKEY index name per table; other columns get an index named
	 * after themselves.
	 */
	public static String buildIndexName(ColumnMetadata c) {
		return buildIndexName(c.getCatalog(), c.getSchema(), c.getTableName(), c.isKey() ? "PRIMARYKEY" : c.getName());
	 }

	/**
	 * Joins the non-empty catalog and schema, the table and the column with underscores, adds
	 * _INDEX, uppercases, and turns dots into underscores. Example: no catalog, schema dbo, table
	 * Orders and column PRIMARYKEY give DBO_ORDERS_PRIMARYKEY_INDEX.
	 */
	public static String buildIndexName(String sCatalog, String sSchema, String sTable, String sColumn) {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(sCatalog)) {
			sb.append(sCatalog).append("_");
		}
		if (!StringUtils.isEmpty(sSchema)) {
			sb.append(sSchema).append("_");
		}
		sb.append(sTable).append("_").append(sColumn).append("_INDEX");
		String sIdx = sb.toString().toUpperCase();
		if (StringUtils.contains(sIdx, ".", false)) {
			sIdx = StringUtils.replaceAll(sIdx, ".", "_");
		}
		return sIdx;
	}	
	
	/**
	 * Returns the raw digest bytes, not hex text.
	 */
	public static byte[] md5(byte[] data) throws CryptoException {
		return hashBytes("MD5", data);
	}

	/**
	 * Hyphenated names are rewritten, so SHA-256 becomes SHA256 and SHA3-256 becomes SHA3_256;
	 * other names, such as MD5, pass unchanged. The digest is returned as raw bytes, and any
	 * failure, including an unknown algorithm, is wrapped in a CryptoException.
	 */
	public static byte[] hashBytes(String alg, byte[] data) throws CryptoException {
		try {
			Digest d = new Digest();
			// Accept the hyphenated algorithm names too.
			if (StringUtils.equalsIgnoreCase(alg, "SHA-1")) {
				alg = "SHA1";
			} else if (StringUtils.equalsIgnoreCase(alg, "SHA-256")) {
				alg = "SHA256";
			} else if (StringUtils.equalsIgnoreCase(alg, "SHA-384")) {
				alg = "SHA384";
			} else if (StringUtils.equalsIgnoreCase(alg, "SHA-512")) {
				alg = "SHA512";
			} else if (StringUtils.equalsIgnoreCase(alg, "SHA3-224")) {
				alg = "SHA3_224";
			} else if (StringUtils.equalsIgnoreCase(alg, "SHA3-256")) {
				alg = "SHA3_256";
			} else if (StringUtils.equalsIgnoreCase(alg, "SHA3-384")) {
				alg = "SHA3_384";
			} else if (StringUtils.equalsIgnoreCase(alg, "SHA3-512")) {
				alg = "SHA3_512";
			}

			d.setHex(false);
			d.setAlgorithm(alg);
			d.update(data);
			d.finish();
			return d.result();
		} catch (Exception ex) {
			throw new CryptoException(ex);
		}
	}

	/**
	 * Works like hashBytes with a key set, but the algorithm name is passed through without
	 * rewriting, so callers must use the Digest naming directly.
	 */
	public static byte[] hmacBytes(String alg, byte[] key, byte[] data) throws CryptoException {
		try {
			Digest d = new Digest();
			d.setHex(false);
			d.setAlgorithm(alg);
			d.setKey(key);
			d.update(data);
			d.finish();
			return d.result();
		} catch (Exception ex) {
			throw new CryptoException(ex);
		}
	}

    /**
     * Writes the count as an int followed by a single byte of value 3, then returns the encoder's
     * bytes.
     */
    public static byte[] encodeLength(int iCount) {
		ByteEncoder encoder = new ByteEncoder();
		encoder.writeInt(iCount);
		encoder.writeByte(3);
		encoder.finish();
		return encoder.toBytes();
	}	
	
    /**
     * Parses the foreign key references of a column.
     * @param column
     * @param htPrimaryKeys
     * @return
     * @throws Exception
     */
    public static IndexEntry[] parseIndexColumns(ColumnMetadata column, Hashtable htPrimaryKeys)
			throws Exception {
		// References are a comma-separated list of dotted names, each optionally prefixed by
		// indexname=. The last dotted part is the referenced column, and the parts before it are
		// table, schema and catalog from right to left, so Orders.Id refers to column Id of table
		// Orders. Each reference becomes one IndexEntry, with this column as the referencing side.
		String sReferences = column.getReferences();
		if (StringUtils.isEmpty(sReferences)) {
			return TypeMapper.EMPTY;
		}
		IndexEntryList list = new IndexEntryList();
		Tokenizer tok = new Tokenizer(sReferences);
		// One pass per reference; the loop ends when the token after a reference is missing or is
		// not a comma.
		while (true) {
			String sIndexName = null;
			ItemList tableName = new ItemList(4);
			Token start = tok.next();
			// the reference may be prefixed with "indexname="
			Token nextToken = tok.peek();
			if (nextToken.type == TokenType.Operator && nextToken.text.equals("=")) {
				sIndexName = start.text;
				tok.skip();
				start = tok.next();
			}
			// Collects name parts while they are joined by dots; start ends as the peeked token
			// after the last part.
			do {
				tableName.add(start.text);
				start = tok.peek();
				// The name parts are separated by dots; a comma ends this reference.
				if (!start.equals(Token.DOT)) {
					break;
				}
				tok.skip();
				start = tok.next();
			} while (start != null && !start.isEnd());
			// The last parts are column, table, schema and catalog
			String sCatalog = null;
			String sSchema = null;
			String sTable = null;
			String sColumn = null;
			int iCount = tableName.size();
			if (iCount > 0) {
				sColumn = (String) tableName.get(iCount - 1);
			}
			if (iCount > 1) {
				sTable = (String) tableName.get(iCount - 2);
			}
			if (iCount > 2) {
				sSchema = (String) tableName.get(iCount - 3);
			}
			if (iCount > 3) {
				sCatalog = (String) tableName.get(iCount - 4);
			}
			String sInfoSchemaRef = TypeMapper.buildKeyName(sCatalog, sSchema, sTable, sColumn);			
			if (StringUtils.isEmpty(sIndexName)) {
				// If not there, the name is assigned by the table/col.
				sIndexName = TypeMapper.buildKeyName(column, sCatalog, sSchema, sTable, sColumn);
			}
			// Positions start at 1 and go up by one for each further reference under the same
			// index name. The table passed in carries these counts between calls and must hold
			// Short values for these names, or the cast fails.
			short iCurrentKeyOffset = 1;
			if (htPrimaryKeys.containsKey(sIndexName)) {
				iCurrentKeyOffset += ((Short) htPrimaryKeys.get(sIndexName)).shortValue();
			}
			htPrimaryKeys.put(sIndexName, iCurrentKeyOffset);
			IndexEntry foreign = new IndexEntry(iCurrentKeyOffset, sCatalog, sSchema, sTable,
					sColumn, column.getCatalog(), column.getSchema(), column.getTableName(), column
							.getName(), sInfoSchemaRef, sIndexName,
							7, null);
			list.add(foreign);
			// another reference follows a ","
			if (start == null || !start.text.equals(",")) {
				return list.toArray();
			}
			tok.skip();
		}
	}
	
	/**
	 * Checks each key first as a connection setting and then as an attribute of the input item, so
	 * a test file requested either way counts. The context must hold an input item.
	 */
	public static boolean usesHttpTestFile(RSBContext context) throws RSBException {
		String[] keys = {
				"HTTPTestFile",
				"GenerateHTTPTestFile",
				"GenerateHTTPTestFileParams",
				"__httptestfile",
				"__genhttptestfile",
				"__genhttptestfileparams"
		};
		ConnectionSettings conn = (ConnectionSettings) context.getObject("connection");
		RSBItem inputItem = context.getInputItem(); 
		for (String key : keys) {
			if (!StringUtils.isEmpty(conn.getSetting(key))) {
				return true;
			}
			else if (! StringUtils.isEmpty(inputItem.getAttr(key)))
			{
			    return true;
			}
		}
		return false;
	}

	 /**
     * Gets the FileUtil stored in the connection's state store.
     */
    public static FileUtil getFileUtil(RSBContext context) throws RSBException {
            // Reads the fileutil entry from the connection's state store as is, not through
            // getStateValue, so that entry must hold a FileUtil directly.
            Connection connection = (Connection) context.getObject("connection");
            return (FileUtil) connection.getStateStore().get("fileutil");
    }

    public static FileUtil getFileUtil(Connection connection) {
        return (FileUtil) connection.getStateStore().get("fileutil");
    }
    
    
    public static StateStore getStateStoreFromConnection(RSBContext context) throws RSBException {
        Connection connection = (Connection) context.getObject("connection");
        return connection.getStateStore();
    }
    
	/**
	 * Looks up a store placed in the context under statestore, which is a separate lookup from
	 * getStateStoreFromConnection.
	 */
	public static StateStore getStateStore(RSBContext context) throws RSBException {
		return (StateStore) context.getObject("statestore");
	}
	
	/**
	 * Gets the value stored under the key.
	 * @param store
	 * @param key
	 * @return
	 * @throws RSBException
	 */
	public static Object getStateValue(StateStore store, String key) throws RSBException  {
        // Null both when the key is absent and when the holder's value is null, as after reset.
        // Any stored entry must be a StateValue.
        StateValue stateValue = (StateValue) store.get(key);
        if (stateValue != null) {
            return stateValue.value;
        }
        return null;  
	}	

	/**
	 * Stores a value under the key.
	 * @param store
	 * @param key
	 * @param object
	 * @throws RSBException
	 */
    public static void setStateValue(StateStore store, String key, Object object) throws RSBException  {
        // Reuses an existing holder for the key and puts it back, so the same object stays in the
        // store; a new holder is created only for a new key.
        StateValue stateValue = (StateValue) store.get(key);
        if (stateValue == null) {
            stateValue = new StateValue();
        }
        stateValue.value = object;
        store.put(key, stateValue);
    }
	
    /**
     * Holder for a value kept in the state store.
     */
    static class StateValue implements Resettable {
        /**
         * Public so the helpers above can read and write it directly; reset sets it to null while
         * the holder stays in the store.
         */
        public Object value;

        /**
         * Private constructor, so only code in the enclosing class creates holders.
         */
        private StateValue() {}

        @Override
        public void reset() throws Exception {
            value = null;
        }
    }
    
	public static Logger getConnectionLogger(RSBContext context) throws RSBException {
		ConnectionSettings connection = (ConnectionSettings)context.getObject("connection");
		// Null when the context has no connection object.
		return connection == null ? null : connection.getLogger();
	}
	
	/**
     * Gets the environment variable specified by the sEnvVar parameter, or the default value if it cannot be read
     * @param sEnvVar the name of the environment variable
     * @param sDefaultVal value returned when reading the environment variable fails
     * @return the environment variable value
     */
    public static String getEnvOrDefault(String sEnvVar, String sDefaultVal, Logger logger) {
    	// The default is returned only when System.getenv throws, for example a SecurityException;
    	// an unset variable gives null, not sDefaultVal.
    	String envVar = sDefaultVal;
    	try {
    		envVar = System.getenv(sEnvVar);
        } catch (Exception e) {
			if (logger != null) {
	    	logger.log(2, Messages.ENV_WARNING, MessageFormatter.format("Warning: {0}", new Object[] { StringUtils.errorMessage(e) }));
	        }
        } 
        return envVar;
    }
	
    /**
     * Doubles each backslash, so a\b becomes a\\b; null and empty values come back unchanged.
     */
    private static String escapeBackslashes(String value) {
    	if(StringUtils.isEmpty(value)) return value;
		StringBuilder builder = new StringBuilder();
		for (int i=0; i< value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				builder.append('\\');
			}
			builder.append(c);
		}
		return builder.toString();
	}
}
