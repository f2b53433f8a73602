package fm;

import java.util.HashMap;

/**
 * Writes the members of an object into a map of member name to raw JSON.
 */
public abstract class SerializeCallback<T>
{
	public abstract void invoke(T obj, HashMap<String, String> json);
}
