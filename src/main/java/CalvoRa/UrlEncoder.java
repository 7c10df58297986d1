/*
 * Percent-encodes text through a TextEncoder and then adjusts the result. The class doubles as an
 * HTTP event listener whose only active handler, onError, forwards the server code and message to
 * an optional MessageListener; every other event is ignored.
 */
package CalvoRa;

public class UrlEncoder extends ComponentBase implements HttpEventListener {
	/**
	 * Optional; null until setMessageListener is called.
	 */
	private MessageListener messageListener;
	public void setMessageListener(MessageListener listener) {
		messageListener = listener;
	}
	/**
	 * Post-processes the encoder output: '*' becomes %2a, "%20" goes back to a space, and a final
	 * '.' becomes %2E.
	 */
	public static String encodeUrl(String url) throws StreamException {
		final TextEncoder te = new TextEncoder(null, new Object());
		te.setInput(ByteUtils.toBytes(url));
		te.setFormat(3);
		te.setMode(2);
		byte[] escapeEncoded = te.encode();
		String escapedUrl = ByteUtils.fromBytes(escapeEncoded);
		StringBuffer sb = new StringBuffer();
		// Worked example: encoder output a%20b*. becomes a b%2a%2E. The %20 match needs two
		// characters after the percent sign, and adding 2 to i plus the loop step consumes all
		// three characters.
		for (int i = 0; i < escapedUrl.length(); i++) {
			char ch = escapedUrl.charAt(i);
			if (ch == '*') {
				sb.append("%2a");
			} else if (i < escapedUrl.length() - 2 
					&& ch == '%'
					&& escapedUrl.charAt(i + 1) == '2'
					&& escapedUrl.charAt(i + 2) == '0') {
				sb.append(' ');
				i += 2;
			} else if (i == escapedUrl.length() - 1
					&& ch == '.') {
				sb.append("%2E");
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	@Override
	public void onConnected(String message) { }
	@Override
	public void onDisconnected(String message) { }
	@Override
	public void onRedirect(String errorType, String errorDesc, String message, boolean attachBody) { }
	@Override
	public void onEndTransfer(String message) { }
	@Override
	public void onError(int serverCode, String message) {
		 // With no listener set, errors are dropped.
		 if (messageListener != null) {
			 messageListener.log(serverCode, message);
		 }
	}
	@Override
	public void onStatus(String statusCode, String[] headers) { }
	@Override
	public void onStartTransfer(String message) { }
	@Override
	public void onTransfer(String message) { }
	@Override
	public void onLog(String message) { }
	@Override
	public void onSetCookie(String message, String headerName) { }
	@Override
	public void onServerAuthentication(String headerName, String serverType, String kind, boolean isResource) { }
	@Override
	public void onHeader(String headerName, String headerValue) { }
}
