package CalvoRa;

/**
 * Turns an English message key into the text for a language.
 */
public interface MessageTranslator {
	String translate(String language, String message);
}
