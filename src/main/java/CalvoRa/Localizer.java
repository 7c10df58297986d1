package CalvoRa;

import java.util.Locale;

import rssbus.RSBException;

/**
 * The one exception factory: the key is translated for the current language (the JVM's default
 * locale) and its {n} filled by number.
 */
public final class Localizer {
	/** The language of the table ErrorMessages holds. */
	public static final String LOCALIZED_LANGUAGE = "ja";

	public static String localize(MessageTranslator translator, String key, Object... args) {
		return MessageFormatter.format(translator.translate(Locale.getDefault().getLanguage(), key), args);
	}

	public static RSBException createException(MessageTranslator translator, String code, String key, Object... args) {
		return new RSBException(code, localize(translator, key, args));
	}
}
