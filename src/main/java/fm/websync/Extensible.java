package fm.websync;

import fm.Dynamic;

import java.util.HashMap;

/**
 * Base class for objects that carry protocol extensions: a map of extension name to raw JSON.
 */
public abstract class Extensible extends Dynamic
{
	/**
	 * Values are raw JSON; setting null removes the name, so no entry holds null.
	 */
	private HashMap<String, String> extensions = new HashMap<String, String>();

	public String getExtensionValueJson(String name)
	{
		return extensions.get(name);
	}

	public void setExtensionValueJson(String name, String valueJson)
	{
		if (valueJson == null)
			extensions.remove(name);
		else
			extensions.put(name, valueJson);
	}

	public void copyExtensions(Extensible extensible)
	{
		// Names already present are overwritten; others are kept.
		extensions.putAll(extensible.extensions);
	}
}
