/*
 * Declares one callback per HTTP event; each takes the event's text and, where it applies, a
 * server code, a header name and value, or a redirect's error type and description.
 */
package CalvoRa;

/**
 * Events of an HTTP component: connection, transfer, status, headers, cookies and errors.
 */
public interface HttpEventListener {
	void onConnected(String message);
	void onDisconnected(String message);
	void onRedirect(String errorType, String errorDesc, String message, boolean attachBody);
	void onEndTransfer(String message);
	void onError(int serverCode, String message);
	/**
	 * Receives the status code as text together with the response's header lines.
	 */
	void onStatus(String statusCode, String[] headers);
	void onStartTransfer(String message);
	void onTransfer(String message);
	void onLog(String message);
	void onSetCookie(String message, String headerName);
	void onServerAuthentication(String headerName, String serverType, String kind, boolean isResource);
	void onHeader(String headerName, String headerValue);
}
