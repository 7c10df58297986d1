/*
 * Tests ErrorMessages and Errors, which build RSBExceptions or message text from an English
 * message key and arguments. The key is translated when the default locale is Japanese and
 * formatted as is otherwise. The tests change the JVM-wide default locale, so restore puts the
 * saved one back after each test.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class ErrorMessagesTest {
	private final Locale saved = Locale.getDefault();

	@AfterEach
	void restore() {
		Locale.setDefault(saved);
	}

	@Test
	void translatesForTheCurrentLanguage() {
		Locale.setDefault(Locale.JAPANESE);
		RSBException e = ErrorMessages.newError("HTTP", "Invalid URL: {0}", "x:/y");
		assertEquals("HTTP", e.getCode());
		// The translation may reorder placeholders: {1} comes first in the Japanese text.
		assertEquals("無効なURL: x:/y", e.getMessage());
		assertEquals("tからデータを削除するためには、Idを指定します。",
				ErrorMessages.newError("", "Specify the {0} to delete data from {1}.", "Id", "t").getMessage());
		// A key with no translation comes back unchanged.
		assertEquals("Both a List and an ColumnName must be specified to return GetValidTerms.",
				ErrorMessages.INSTANCE.translate(Localizer.LOCALIZED_LANGUAGE, "Both a List and an ColumnName must be specified to return GetValidTerms."));
		// An argument whose text is "{0}" is not expanded again.
		assertEquals("Unknown {0} key 5", ErrorMessages.newError("", "Unknown {0} key {1}", "{0}", 5).getMessage());
		assertEquals("The \"X\" Stored Procedure", Errors.message("The \"{0}\" Stored Procedure", new Object[] { "X" }));
	}

	@Test
	void otherLanguagesKeepTheKeyAndItsQuotes() {
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("Invalid URL: a", ErrorMessages.newError("", "Invalid URL: {0}", "a").getMessage());
		// The single quotes around the placeholder stay, whereas java.text.MessageFormat would
		// treat them as quoting.
		assertEquals("The 'T' table is not supported in REST API.",
				Errors.create("", "The '{0}' table is not supported in REST API.", new Object[] { "T" }).getMessage());
	}
}
