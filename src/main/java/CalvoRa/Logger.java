package CalvoRa;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Appends "level category message" lines to a file. A line is written when its level is at most
 * the verbosity (0 errors ... 5 everything). A failing write is dropped: logging never fails the
 * caller.
 */
public class Logger implements EventLogger {
	private final String file;
	private final int verbosity;

	public Logger(String file, int verbosity) {
		this.file = file;
		this.verbosity = verbosity;
	}

	@Override
	public synchronized void log(int level, String category, String message) {
		if (level > verbosity) {
			return;
		}
		try (Writer w = new FileWriter(file, StandardCharsets.UTF_8, true)) {
			w.write(level + " " + category + " " + message + System.lineSeparator());
		} catch (IOException e) {
		}
	}

	public void log(int level, String category, Throwable ex) {
		log(level, category, StringUtils.errorMessage(ex));
	}

	@Override
	public void logException(int level, String category, Throwable ex) {
		log(level, category, ex);
	}
}
