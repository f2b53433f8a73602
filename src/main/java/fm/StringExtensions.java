package fm;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringExtensions
{
	private static final Pattern placeholder = Pattern.compile("\\{(\\d+)\\}");

	public static String concat(String... values)
	{
		StringBuilder sb = new StringBuilder();
		for (String value : values)
			if (value != null)
				sb.append(value);
		return sb.toString();
	}

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static int getLength(String s)
	{
		return s.length();
	}

	public static String toLower(String s)
	{
		return s.toLowerCase(Locale.ENGLISH);
	}

	public static String join(String separator, String[] values)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				sb.append(separator);
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Formats a string with {0}-style placeholders.
	 */
	public static String format(String format, Object... args)
	{
		Matcher m = placeholder.matcher(format);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			int i = Integer.parseInt(m.group(1));
			String value = (i < args.length) ? String.valueOf(args[i]) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
