package fm.icelink;

import java.util.ArrayList;

/**
 * One media description of an SDP message: the "m=" line, its other lines and its attributes.
 */
public class SDPMediaDescription
{
	/**
	 * Held without "m=", for example "audio 9 UDP/TLS/RTP/SAVPF 111".
	 */
	private String mediaLine;
	private ArrayList<String> lines = new ArrayList<String>();
	private ArrayList<SDPAttribute> attributes = new ArrayList<SDPAttribute>();

	SDPMediaDescription(String mediaLine)
	{
		this.mediaLine = mediaLine;
	}

	/**
	 * Gets the media type ("audio", "video", ...).
	 */
	public String getMedia()
	{
		return mediaLine.split(" ")[0];
	}

	/**
	 * Gets a copy of the attributes, so that attributes can be added while going through them.
	 */
	public SDPAttribute[] getMediaAttributes()
	{
		return attributes.toArray(new SDPAttribute[0]);
	}

	public void addMediaAttribute(SDPAttribute attribute)
	{
		attributes.add(attribute);
	}

	/**
	 * Lines other than attributes are kept as text, in the order they came.
	 */
	void addLine(String line)
	{
		lines.add(line);
	}

	@Override
	public String toString()
	{
		// The output is the m= line, then the other lines, then the attributes. Attribute lines
		// that came mixed with other lines end up after them.
		StringBuilder sb = new StringBuilder("m=").append(mediaLine).append("\r\n");
		for (String line : lines)
			sb.append(line).append("\r\n");
		for (SDPAttribute attribute : attributes)
			sb.append("a=").append(attribute.toString()).append("\r\n");
		return sb.toString();
	}
}
