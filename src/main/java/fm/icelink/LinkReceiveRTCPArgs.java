package fm.icelink;

/**
 * Arguments for RTCP packets received on a link.
 */
public class LinkReceiveRTCPArgs
{
	private Stream stream;
	private RTCPPacket[] packets;

	/**
	 * One event can carry several packets, since RTCP packets arrive compounded.
	 */
	LinkReceiveRTCPArgs(Stream stream, RTCPPacket[] packets)
	{
		this.stream = stream;
		this.packets = packets;
	}

	public Stream getStream()
	{
		return stream;
	}

	public RTCPPacket[] getPackets()
	{
		return packets;
	}
}
