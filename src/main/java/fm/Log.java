package fm;

/**
 * Writes the SDK's log messages to the Android log under the tag "fm".
 */
public abstract class Log
{
	private static final String tag = "fm";

	public static boolean getIsDebugEnabled()
	{
		return android.util.Log.isLoggable(tag, android.util.Log.DEBUG);
	}

	public static void debug(String message)
	{
		android.util.Log.d(tag, message);
	}

	public static void info(String message)
	{
		android.util.Log.i(tag, message);
	}

	public static void infoFormat(String format, String[] args)
	{
		info(StringExtensions.format(format, (Object[])args));
	}

	public static void warn(String message)
	{
		android.util.Log.w(tag, message);
	}

	public static void warnFormat(String format, String[] args)
	{
		warn(StringExtensions.format(format, (Object[])args));
	}

	public static void error(String message)
	{
		android.util.Log.e(tag, message);
	}

	public static void error(String message, Exception ex)
	{
		android.util.Log.e(tag, message, ex);
	}

	public static void fatal(String message)
	{
		android.util.Log.wtf(tag, message);
	}

	public static void fatal(String message, Exception ex)
	{
		android.util.Log.wtf(tag, message, ex);
	}
}
