package CalvoRa;

/**
 * Takes unparsed content when a loader has no sink, and hands it to the loader's writeText.
 */
public class RawDataHandler {

	private final DocumentLoader loader;

	public RawDataHandler(DocumentLoader loader) {
		this.loader = loader;
	}

	public void write(String text) {
		loader.writeText(text);
	}
}
