package fm;

/**
 * Raises an exception that no handler took on a thread of its own, so that it is not lost.
 */
public abstract class AsyncException
{
	public static void asyncThrow(final Exception exception, final String source)
	{
		Log.error(StringExtensions.concat("Unhandled exception in ", source, "."), exception);
		new Thread(new Runnable()
		{
			public void run()
			{
				throw new RuntimeException(source, exception);
			}
		}).start();
	}
}
