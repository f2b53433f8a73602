package fm;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ArrayListExtensions
{
	public static <T> int getCount(ArrayList<T> list)
	{
		return list.size();
	}

	public static <T> ArrayList<T> getItem(ArrayList<T> list)
	{
		return list;
	}

	public static <T> void addRange(ArrayList<T> list, T[] items)
	{
		list.addAll(Arrays.asList(items));
	}

	public static <T> void removeAt(ArrayList<T> list, int index)
	{
		list.remove(index);
	}
}
