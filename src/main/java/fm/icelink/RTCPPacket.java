package fm.icelink;

/**
 * Base class of RTCP packets (RFC 3550).
 */
public abstract class RTCPPacket
{
}
