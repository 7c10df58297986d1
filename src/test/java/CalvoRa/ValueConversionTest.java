/*
 * Checks how tick counts, tick spans and hex text become JDBC Timestamp, Date, Time and byte
 * values, and how TypedFormatter formats text by a pattern and a numeric type code. It also checks
 * which errors the formatter raises.
 */
package CalvoRa;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class ValueConversionTest {
	/**
	 * The tests treat this tick value as the Unix epoch. The arithmetic below counts ticks at
	 * 10,000,000 per second, so one tick is 100 ns.
	 */
	static final long EPOCH = 621355968000000000L;

	@Test
	void convertsNetTicksAndHexText() throws Exception {
		// 2024-03-05T14:30:15.1234567Z
		long ticks = EPOCH + Instant.parse("2024-03-05T14:30:15Z").getEpochSecond() * 10000000L + 1234567;
		// The 1234567 extra ticks are 123456700 ns, and the expected Timestamp keeps all seven
		// fractional digits.
		Timestamp t = SqlValueConverter.toTimestamp(new NetDateTime(ticks));
		assertEquals(Instant.parse("2024-03-05T14:30:15.1234567Z"), t.toInstant());
		// toSqlDate keeps millisecond precision and the time of day: the fraction .1234567 is cut
		// to .123, not rounded up.
		assertEquals(Instant.parse("2024-03-05T14:30:15.123Z").toEpochMilli(), SqlValueConverter.toSqlDate(new NetDateTime(ticks)).getTime());
		// 900610000000 ticks are 90061 s, that is 1 day 1 h 1 min 1 s. The expected 90061000 ms
		// shows the span is not reduced to within one day.
		assertEquals(90061000L, SqlValueConverter.toSqlTime(new NetTimeSpan(900610000000L)).getTime());
		// The 0x prefix is optional and case is ignored: 0a is 10, and FF becomes the signed byte
		// -1.
		assertArrayEquals(new byte[] {10, -1}, SqlValueConverter.toBytes("0x0aFF"));
		assertArrayEquals(new byte[] {1}, SqlValueConverter.toBytes("01"));
	}

	@Test
	void ticksBeforeEpochAndBadHex() throws Exception {
		// One tick below EPOCH gives the instant 100 ns before it, so a negative offset borrows a
		// whole second rather than truncating toward zero.
		assertEquals(Instant.parse("1969-12-31T23:59:59.9999999Z"), SqlValueConverter.toTimestamp(new NetDateTime(EPOCH - 1)).toInstant());
		// Odd-length text and non-hex digits both fail with SQLException.
		assertThrows(SQLException.class, () -> SqlValueConverter.toBytes("abc"));
		assertThrows(SQLException.class, () -> SqlValueConverter.toBytes("0xzz"));
	}

	@Test
	void formatsTypedValues() throws Exception {
		// For code 16 the pattern is two texts split at ';', and the input "1" selects the first.
		assertEquals("yes", new TypedFormatter("yes;no", 16).formatValue("1"));
		assertEquals("05/03/2024 14:30", new TypedFormatter("dd/MM/yyyy HH:mm", 93).formatValue("2024-03-05 14:30:00"));
		// A date-only input is formatted with midnight for the hours and minutes the pattern asks
		// for.
		assertEquals("2024-03-05 00:00", new TypedFormatter("yyyy-MM-dd HH:mm", 91).formatValue("2024-03-05"));
		// The offset in the input is printed by Z as +0100, and the .5 seconds are accepted and
		// not printed.
		assertEquals("14:30 +0100", new TypedFormatter("HH:mm Z", 93).formatValue("2024-03-05T14:30:00.5+01:00"));
		assertNull(new TypedFormatter("yes;no", 16).formatValue(null));
	}

	@Test
	void formatterErrors() {
		RSBException e = assertThrows(RSBException.class, () -> new TypedFormatter("x", 12));
		// The message names the unsupported type code as given.
		assertEquals("Unsupported formatter for data type number 12", e.getMessage());
		e = assertThrows(RSBException.class, () -> new TypedFormatter("yes;no", 16).formatValue("maybe"));
		// The error code identifies which formatter rejected the value, here for input that
		// matches neither text.
		assertEquals("BooleanValueFormatter", e.getCode());
		// Input that does not fit the expected date form fails instead of being guessed.
		assertThrows(RSBException.class, () -> new TypedFormatter("dd/MM/yyyy", 91).formatValue("05.03.2024"));
	}
}
