/*
 * Wraps a LocalDateTime that addDays replaces in place.
 */
package CalvoRa;

import java.time.LocalDateTime;

/**
 * A local date-time that changes in place. Months and days count from 1.
 */
public class DateValue {
    LocalDateTime value;

    public DateValue() {
        // Drops fractional seconds.
        value = LocalDateTime.now().withNano(0);
    }

    public DateValue(int year, int month, int day, int hour, int minute, int second) {
        // Out-of-range fields throw a DateTimeException.
        value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    public void addDays(int days) {
        // Crosses month and year ends; a negative count moves back.
        value = value.plusDays(days);
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }
}
