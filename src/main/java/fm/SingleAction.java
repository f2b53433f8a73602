package fm;

/**
 * A method that takes one argument and returns nothing.
 */
public abstract class SingleAction<T>
{
	public abstract void invoke(T p);
}
