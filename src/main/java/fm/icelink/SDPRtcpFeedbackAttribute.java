/*
 * Holds an rtcp-fb attribute and writes it back, such as "rtcp-fb:96 nack pli" or "rtcp-fb:96
 * nack".
 */
package fm.icelink;

/**
 * "a=rtcp-fb:&lt;payload type&gt; &lt;type&gt; [&lt;subtype&gt;]" (RFC 4585).
 */
public class SDPRtcpFeedbackAttribute extends SDPAttribute
{
	private int payloadType;
	private String type;
	private String subtype;

	public SDPRtcpFeedbackAttribute(int payloadType, String type, String subtype)
	{
		this.payloadType = payloadType;
		this.type = type;
		this.subtype = subtype;
	}

	@Override
	public String toString()
	{
		// A null subtype is left out together with its space.
		return "rtcp-fb:" + payloadType + " " + type + ((subtype == null) ? "" : " " + subtype);
	}
}
