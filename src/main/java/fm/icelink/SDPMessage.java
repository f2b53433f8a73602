/*
 * Splits SDP text into session lines and media descriptions in order, and writes them back with
 * CRLF endings, so LF-only input comes out as CRLF.
 */
package fm.icelink;

import java.util.ArrayList;

/**
 * An SDP message (RFC 4566): session lines, then one media description per "m=" line.
 */
public class SDPMessage
{
	private ArrayList<String> sessionLines = new ArrayList<String>();
	private ArrayList<SDPMediaDescription> mediaDescriptions = new ArrayList<SDPMediaDescription>();

	public static SDPMessage parse(String text)
	{
		SDPMessage message = new SDPMessage();
		SDPMediaDescription media = null;
		// Accepts CRLF or LF line endings, and blank lines are dropped.
		for (String line : text.split("\r?\n"))
		{
			if (line.length() == 0)
				continue;
			// Lines before the first "m=" are session lines; after it, "a=" lines become parsed
			// attributes of the latest media and other lines are kept as text.
			if (line.startsWith("m="))
				message.mediaDescriptions.add(media = new SDPMediaDescription(line.substring(2)));
			else if (media == null)
				message.sessionLines.add(line);
			else if (line.startsWith("a="))
				media.addMediaAttribute(SDPAttribute.parse(line.substring(2)));
			else
				media.addLine(line);
		}
		return message;
	}

	public SDPMediaDescription[] getMediaDescriptions()
	{
		// Returns a new array each time; the descriptions in it are the same objects the message
		// holds.
		return mediaDescriptions.toArray(new SDPMediaDescription[0]);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (String line : sessionLines)
			sb.append(line).append("\r\n");
		for (SDPMediaDescription media : mediaDescriptions)
			sb.append(media.toString());
		return sb.toString();
	}
}
