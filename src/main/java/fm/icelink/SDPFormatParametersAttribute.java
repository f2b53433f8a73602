/*
 * Holds an fmtp attribute's format and parameter text, written back as "fmtp:" plus both, such as
 * "fmtp:111 minptime=10".
 */
package fm.icelink;

/**
 * "a=fmtp:&lt;format&gt; &lt;format specific parameters&gt;".
 */
public class SDPFormatParametersAttribute extends SDPAttribute
{
	private String format;
	private String parameters;

	public SDPFormatParametersAttribute(String format, String parameters)
	{
		this.format = format;
		this.parameters = parameters;
	}

	@Override
	public String toString()
	{
		return "fmtp:" + format + " " + parameters;
	}
}
