package fm;

import java.util.Date;

public abstract class DateExtensions
{
	/** Ticks (100 ns) from 0001-01-01 to 1970-01-01. */
	private static final long unixEpochTicks = 621355968000000000L;

	public static Date getUtcNow()
	{
		return new Date();
	}

	/**
	 * Gets a date in ticks: 100-nanosecond intervals since 0001-01-01.
	 */
	public static long getTicks(Date date)
	{
		return unixEpochTicks + date.getTime() * 10000;
	}
}
