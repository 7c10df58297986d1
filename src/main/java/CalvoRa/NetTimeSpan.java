package CalvoRa;

import java.sql.Time;

/**
 * A .NET TimeSpan: signed ticks of 100 ns.
 */
public class NetTimeSpan {
	private final long ticks;

	public NetTimeSpan(long ticks) {
		this.ticks = ticks;
	}

	/** The span as a time of day counted from midnight UTC, like NetDateTime. */
	public Time toTime() {
		return new Time(Math.floorDiv(ticks, 10000L));
	}
}
