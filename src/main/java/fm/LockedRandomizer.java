package fm;

import java.util.Random;

/**
 * A random number source shared by all threads.
 */
public abstract class LockedRandomizer
{
	private static final Random random = new Random();

	public static int next(int maxValue)
	{
		synchronized (random)
		{
			return random.nextInt(maxValue);
		}
	}
}
