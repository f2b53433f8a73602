package fm;

import java.util.HashMap;

/**
 * Base class for objects that carry named values set at run time.
 */
public abstract class Dynamic
{
	private HashMap<String, Object> dynamicProperties;

	public synchronized HashMap<String, Object> getDynamicProperties()
	{
		if (dynamicProperties == null)
			dynamicProperties = new HashMap<String, Object>();
		return dynamicProperties;
	}

	public synchronized void setDynamicProperties(HashMap<String, Object> value)
	{
		dynamicProperties = value;
	}

	public Object getDynamicValue(String key)
	{
		return getDynamicProperties().get(key);
	}

	public void setDynamicValue(String key, Object value)
	{
		getDynamicProperties().put(key, value);
	}

	public boolean unsetDynamicValue(String key)
	{
		HashMap<String, Object> properties = getDynamicProperties();
		if (!properties.containsKey(key))
			return false;
		properties.remove(key);
		return true;
	}
}
