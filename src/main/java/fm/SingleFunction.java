package fm;

/**
 * A method that takes one argument and returns a value.
 */
public abstract class SingleFunction<T, R>
{
	public abstract R invoke(T p);
}
