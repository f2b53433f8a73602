package fm.websync;

/**
 * A key and a JSON value that a client binds to itself.
 */
public class Record
{
	private String key;
	private String valueJson;

	/**
	 * Key-only form; the value JSON is left null.
	 */
	public Record(String key)
	{
		this(key, null);
	}

	public Record(String key, String valueJson)
	{
		this.key = key;
		this.valueJson = valueJson;
	}

	public String getKey()
	{
		return key;
	}

	public String getValueJson()
	{
		return valueJson;
	}
}
