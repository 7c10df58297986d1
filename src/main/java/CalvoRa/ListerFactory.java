package CalvoRa;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Opens the lister that reads a document request's URI: over HTTP(S) through a content handler,
 * from the local disk or Amazon S3 through an encoding reader.
 */
public class ListerFactory {

	private static final ListerFactory INSTANCE = new ListerFactory();

	public static ListerFactory getInstance() {
		return INSTANCE;
	}

	public FileLister openWithHandler(FileSearchContext context, HttpContentHandler handler) {
		return new Lister(context, handler, null);
	}

	public FileLister openWithReader(FileSearchContext context, XmlEncodingReader reader) {
		return new Lister(context, null, reader);
	}

	/** A cloud URI: Amazon S3 is read with the S3 client; other providers have no client here and are refused. */
	public FileLister open(FileSearchContext context) throws RSBException {
		ConnectionType type = ConnectionTypeResolver.detect(context.getEntryPath(), null);
		if (type != ConnectionType.AMAZON_S3) {
			throw new RSBException("ListerFactory", "Cannot load " + context.getEntryPath() + ": " + type.displayName
					+ " is not supported. Documents load from local files, HTTP(S) URLs and Amazon S3 (s3://bucket/key).");
		}
		return new Lister(context, null, new XmlEncodingReader(context));
	}

	private static final class Lister implements FileLister {
		private final FileSearchContext context;
		private final HttpContentHandler handler;
		private final XmlEncodingReader reader;
		private InputStream stream;

		Lister(FileSearchContext context, HttpContentHandler handler, XmlEncodingReader reader) {
			this.context = context;
			this.handler = handler;
			this.reader = reader;
		}

		@Override
		public void process(FileEntry entry) throws Exception {
			if (handler != null) {
				handler.process(entry.path);
				return;
			}
			if (ConnectionTypeResolver.detect(entry.path, null) == ConnectionType.AMAZON_S3) {
				stream = new ByteArrayInputStream(downloadS3(entry.path));
			} else {
				stream = new FileInputStream(entry.path);
			}
			reader.copy(stream, null);
		}

		/** S3Downloader reads its proxy, firewall and timeout inputs from the request settings. */
		private byte[] downloadS3(String uri) throws RSBException {
			RSBContext s3Context = new RSBContext();
			s3Context.setObject("logger", context.context.getObject("logger"));
			for (String name : context.settings.listAttrs()) {
				s3Context.getInputItem().setAttr(name, context.settings.getAttr(name, 0));
			}
			return new S3Downloader(s3Context, uri).download();
		}

		@Override
		public void cancel() {
			context.cancel();
			release();
		}

		@Override
		public void release() {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				// closing is best effort
			}
			stream = null;
		}
	}
}
