package fm;

/**
 * Reads one member (name and raw JSON value) into an object.
 */
public abstract class DeserializeCallback<T>
{
	public abstract void invoke(T obj, String name, String json);
}
