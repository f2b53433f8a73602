/*
 * Carries one received RTP packet with the stream and stream index it came in on, all fixed at
 * construction.
 */
package fm.icelink;

/**
 * Arguments for an RTP packet received on a link.
 */
public class LinkReceiveRTPArgs
{
	private Stream stream;
	private int streamIndex;
	private RTPPacket packet;

	LinkReceiveRTPArgs(Stream stream, int streamIndex, RTPPacket packet)
	{
		this.stream = stream;
		this.streamIndex = streamIndex;
		this.packet = packet;
	}

	public Stream getStream()
	{
		return stream;
	}

	public int getStreamIndex()
	{
		return streamIndex;
	}

	public RTPPacket getPacket()
	{
		return packet;
	}
}
