package CalvoRa;

/**
 * A resource a lister processes: its name and its path or URI.
 */
public class FileEntry {

	public final String name;
	public final String path;

	public FileEntry(String name, String path) {
		this.name = name;
		this.path = path;
	}
}
