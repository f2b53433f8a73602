package fm;

import java.util.HashMap;
import java.util.Set;

public abstract class HashMapExtensions
{
	public static <K, V> HashMap<K, V> getItem(HashMap<K, V> map)
	{
		return map;
	}

	public static <K, V> boolean tryGetValue(HashMap<K, V> map, K key, Holder<V> value)
	{
		if (map.containsKey(key))
		{
			value.setValue(map.get(key));
			return true;
		}
		value.setValue(null);
		return false;
	}

	public static <K, V> int getCount(HashMap<K, V> map)
	{
		return map.size();
	}

	public static <K, V> boolean remove(HashMap<K, V> map, K key)
	{
		if (!map.containsKey(key))
			return false;
		map.remove(key);
		return true;
	}

	public static <K, V> Set<K> getKeys(HashMap<K, V> map)
	{
		return map.keySet();
	}

	public static <K, V> Iterable<V> getValues(HashMap<K, V> map)
	{
		return map.values();
	}
}
