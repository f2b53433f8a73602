package fm.icelink;

/**
 * A media format a stream can carry: RTP payload type, encoding name, clock rate and
 * encoding parameters (the channel count for audio, or null).
 */
public class StreamFormat
{
	private int payloadType;
	private String encodingName;
	/**
	 * The RTP timestamp rate in Hz, such as 48000 for audio or 90000 for video.
	 */
	private int clockRate;
	/**
	 * For example new StreamFormat(111, "opus", 48000, "2") for stereo audio.
	 */
	private String encodingParameters;

	public StreamFormat(int payloadType, String encodingName, int clockRate, String encodingParameters)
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
}
