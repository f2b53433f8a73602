package fm;

public abstract class MathAssistant
{
	public static int max(int a, int b)
	{
		return Math.max(a, b);
	}

	public static int min(int a, int b)
	{
		return Math.min(a, b);
	}
}
