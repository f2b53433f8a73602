package fm;

/**
 * A method that takes no arguments and returns a value.
 */
public abstract class EmptyFunction<R>
{
	public abstract R invoke();
}
