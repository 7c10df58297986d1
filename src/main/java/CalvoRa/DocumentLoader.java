/*
 * Loads a document named by a uri input, or literal text, and forwards its content to a
 * ContentSink. Literal text and, when textDecoding is off, local files are written straight to the
 * sink; other sources are opened through a FileLister chosen by connection type and processed as
 * one entry. Sink failures are stored in pendingError and surface at the end of load, while close
 * marks the loader closed, flushes and cancels the open resource.
 */
package CalvoRa;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class DocumentLoader {

	public static String defaultExtension = "pxml";
	public static String pathSeparator = "/";
	protected FileLister resource = null;
	HttpContentHandler contentHandler;
	ContentSink sink;

	/**
	 * writeText overwrites this deferred sink failure; flush keeps the first one.
	 */
	protected RSBException pendingError = null;
	private boolean closed = false;
	protected boolean textDecoding = true;
	protected boolean parsing = false;
	protected String encodingMode = "NONE";
	
	protected void load(RSBContext context) throws RSBException {

		ConnectionSettings connectionSettings = (ConnectionSettings)context.getObject("connection");

		String filelocation = context.getInput("filelocation");
		String uriString = context.getInput("uri");
		String textString = context.getInput("text");
		boolean ignoreContentType = Utils.parseBoolean(context.getInput("ignorecontenttype"), false);
		boolean parsedata = Utils.parseBoolean(context.getInput("parsedata"), true);

		// When both are given, uri wins and text is ignored.
		if(Utils.isEmpty(uriString) && Utils.isEmpty(textString)) {
			throw new DriverException("The uri or text attribute must be specified.");
		}

		boolean returning = false;
		parsing = false;

		if(Utils.isEmpty(uriString)) {
			writeText(textString);
			flush();
			if(pendingError != null) {
				throw(pendingError);
			}
			return;
		}

		try {
			ConnectionType type = ConnectionTypeResolver.resolve(uriString, connectionSettings);

			if(type == ConnectionType.UNKNOWN) {
				throw new DriverException("Could not resolve URI " + uriString + ", check that a file exists there");
			}

			if(type == ConnectionType.LOCAL_FILE) {
				uriString = Utils.combinePath(filelocation, Utils.toLocalPath(uriString));
				// With textDecoding off, a local file bypasses the lister and is decoded and
				// written whole.
				if(!textDecoding) {
					byte[] bytes = Utils.readBytes(context, uriString);

					boolean[] hasPreamble = new boolean[1];
					int[] readOffset = new int[1];
					String encoding = XmlEncodingReader.detectEncoding(bytes, "utf-8", hasPreamble, readOffset);

					// The offset is skipped only after a detected preamble, so a file without one
					// decodes from byte 0.
					if(!hasPreamble[0]) {
						readOffset[0] = 0;
					}
					String text = Utils.decode(bytes, readOffset[0], bytes.length - readOffset[0], encoding);

					// Any other encodingMode, such as the default NONE, leaves the decoded text
					// unchanged.
					if(encodingMode.equals("BASE64")) {
						text = Utils.encodeBase64(text);
					} else if(encodingMode.equals("HTML")) {
						text = Utils.encodeHtml(text);
					} else if(encodingMode.equals("XML")) {
						text = Utils.encodeXml(text);
					}

					writeText(text);
					flush();
					// Returning here still runs finally, which flushes again and throws any
					// pending sink error.
					return;
				}
			}

			RSBItem settings = context.createItem();
			Utils.copyAttrs(context.getInputItem(), settings, false);
			settings.setAttr("URI", uriString);

			ConnectionHelper.applyConnectionAttributes(settings, connectionSettings);
			PathUtil.applyConnection(context, settings, (Connection)connectionSettings);

			FileSearchContext fileContext = new FileSearchContext(context, settings);
			// A sink takes precedence; the raw data handler is installed only without a sink and
			// with parsedata false.
			if(sink != null) {
				fileContext.setSink(sink);
			} else if(!parsedata) {
                fileContext.setRawDataHandler(new RawDataHandler(this));
			}

			// set the appropriate content handler depending on the connection type
			if(type == ConnectionType.HTTP || type == ConnectionType.HTTPS) {
				contentHandler = new HttpContentHandler(fileContext, sink);
				contentHandler.setIgnoreContentType(ignoreContentType);
				resource = ListerFactory.getInstance().openWithHandler(fileContext, contentHandler);
			} else if(type == ConnectionType.LOCAL_FILE) {
				resource = ListerFactory.getInstance().openWithReader(fileContext, new XmlEncodingReader(fileContext));
			} else {
				resource = ListerFactory.getInstance().open(fileContext);
			}
			
			FileEntry entry = new FileEntry(fileContext.getEntryName(), fileContext.getEntryPath());
			resource.process(entry);

		} catch(Exception e) {
			// While not closed, the caught exception propagates and returning keeps finally from
			// replacing it with pendingError; after close the exception is dropped and only a
			// pending sink error is thrown.
			returning = true;
			if(!closed) {
				if(e instanceof RSBException) {
					throw(RSBException)e;
				} else {
					throw new DriverException(e);
				}
			}
			// once closed, a pending sink error is still reported
			returning = false;
		} finally {
			releaseResource();

			// always flush before returning just in case
			// any content needs to be pushed out
			flush();

			if(!returning && pendingError != null) {
				throw(pendingError);
			}
		}
	}

	public void close() {
		if(closed) {
			return;
		}

		try {
			// Set before flushing so a load failing afterwards stops rethrowing; errors from flush
			// or cancel are ignored.
			closed = true;
			flush();

			if(resource != null) {
				resource.cancel();
			}
		} catch(Exception ex) {
			// ignore
		}
	}
	
	public void writeText(String text) {
		try {
			if(sink != null) { sink.write(text); }
		} catch(RSBException err) {
			pendingError = err;
		}
	}	
	
	public void flush() {
		try {
			if(sink != null) { sink.flush(); }
		} catch(RSBException err) {
			if(pendingError == null) {
				pendingError = err;
			}
		} catch(Exception e) {
			if(pendingError == null) {
				pendingError = new DriverException(e);
			}
		}
	}
	
	private void releaseResource() {
		if(resource != null) {
			resource.release();
		}
	}
	
}
