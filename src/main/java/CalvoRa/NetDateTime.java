package CalvoRa;

import java.util.Date;

/**
 * A .NET DateTime: ticks of 100 ns since 0001-01-01T00:00:00 UTC (proleptic Gregorian).
 */
public class NetDateTime {
	/** The ticks of 1970-01-01T00:00:00 UTC. */
	private static final long EPOCH_TICKS = 621355968000000000L;
	private final long ticks;

	public NetDateTime(long ticks) {
		this.ticks = ticks;
	}

	public long getTicks() {
		return ticks;
	}

	/** Floor division, so that a time before 1970 keeps its whole second. */
	public Date toDate() {
		return new Date(Math.floorDiv(ticks - EPOCH_TICKS, 10000L));
	}
}
