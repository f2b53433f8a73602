/*
 * Holds the parsed parts of an rtpmap attribute, reads them through getters and rebuilds the
 * attribute text from them.
 */
package fm.icelink;

/**
 * "a=rtpmap:&lt;payload type&gt; &lt;encoding name&gt;/&lt;clock rate&gt;[/&lt;encoding parameters&gt;]".
 */
public class SDPRtpMapAttribute extends SDPAttribute
{
	private int payloadType;
	private String encodingName;
	private int clockRate;
	private String encodingParameters;

	public SDPRtpMapAttribute(int payloadType, String encodingName, int clockRate, String encodingParameters)
	{
		this.payloadType = payloadType;
		this.encodingName = encodingName;
		this.clockRate = clockRate;
		this.encodingParameters = encodingParameters;
	}

	public int getPayloadType()
	{
		return payloadType;
	}

	public String getEncodingName()
	{
		return encodingName;
	}

	public int getClockRate()
	{
		return clockRate;
	}

	public String getEncodingParameters()
	{
		return encodingParameters;
	}

	@Override
	public String toString()
	{
		// Gives "rtpmap:111 opus/48000/2", or "rtpmap:0 PCMU/8000" when the encoding parameters
		// are null.
		return "rtpmap:" + payloadType + " " + encodingName + "/" + clockRate + ((encodingParameters == null) ? "" : "/" + encodingParameters);
	}
}
