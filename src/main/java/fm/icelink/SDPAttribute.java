package fm.icelink;

/**
 * An SDP attribute line ("a=name" or "a=name:value"). rtpmap, rtcp-fb and fmtp are parsed into
 * their own classes; others are kept as text.
 */
public abstract class SDPAttribute
{
	/**
	 * Gets the attribute text after "a=".
	 */
	@Override
	public abstract String toString();

	/**
	 * text comes without the leading "a=".
	 */
	static SDPAttribute parse(final String text)
	{
		int colon = text.indexOf(':');
		String name = (colon < 0) ? text : text.substring(0, colon);
		// Splits into a first token and the rest: "111 opus/48000/2" gives "111" and
		// "opus/48000/2".
		String[] value = (colon < 0) ? new String[0] : text.substring(colon + 1).split(" ", 2);
		try
		{
			if (name.equals("rtpmap"))
			{
				// "opus/48000/2" gives name opus, rate 48000 and parameters "2"; with no third
				// part the parameters are null.
				String[] encoding = value[1].split("/");
				return new SDPRtpMapAttribute(Integer.parseInt(value[0]), encoding[0], Integer.parseInt(encoding[1]), (encoding.length > 2) ? encoding[2] : null);
			}
			if (name.equals("rtcp-fb"))
			{
				String[] feedback = value[1].split(" ", 2);
				// "96 nack pli" gives type nack and subtype pli; "96 nack" has a null subtype.
				return new SDPRtcpFeedbackAttribute(Integer.parseInt(value[0]), feedback[0], (feedback.length > 1) ? feedback[1] : null);
			}
			// A value with no space leaves value[1] out of range; the exception is caught, and the
			// line is kept as text.
			if (name.equals("fmtp"))
				return new SDPFormatParametersAttribute(value[0], value[1]);
		}
		catch (RuntimeException ex)
		{
			// not well formed: kept as text
		}
		// Returns the text unchanged, so unknown and badly formed attributes are written back
		// exactly as they came.
		return new SDPAttribute()
		{
			@Override
			public String toString()
			{
				return text;
			}
		};
	}
}
