package CalvoRa;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

import rssbus.RSBException;

/**
 * Reads an ISO-8601 date or date-time ('T' or a space, optional fraction and offset) and writes
 * it with the pattern (a DateTimeFormatter pattern such as "yyyy-MM-dd HH:mm:ss"). Without a
 * pattern the value is returned as given. A bad value or pattern fails.
 */
public class DateTimeValueFormatter extends ValueFormatter {
	@Override
	public String formatValue(String value, String[] parameters) throws RSBException {
		String pattern = parameters == null || parameters.length == 0 ? null : parameters[0];
		if (value == null || pattern == null || pattern.isEmpty()) {
			return value;
		}
		String text = value.trim().replace(' ', 'T');
		TemporalAccessor t;
		try {
			t = OffsetDateTime.parse(text);
		} catch (DateTimeParseException e) {
			try {
				t = LocalDateTime.parse(text);
			} catch (DateTimeParseException e2) {
				t = LocalDate.parse(text).atStartOfDay();
			}
		}
		return DateTimeFormatter.ofPattern(pattern).format(t);
	}
}
