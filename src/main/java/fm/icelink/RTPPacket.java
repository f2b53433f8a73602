package fm.icelink;

import fm.Binary;
import fm.BitAssistant;

/**
 * An RTP packet (RFC 3550): the fixed header and payload (CSRCs and header extensions are skipped when parsed). A sequence number below zero
 * means "not set yet".
 */
public class RTPPacket
{
	private static final int headerLength = 12;

	private boolean marker;
	private byte payloadType;
	/**
	 * -1 marks "not set"; getBytes would write it as 0xFFFF.
	 */
	private int sequenceNumber = -1;
	private long timestamp;
	private long synchronizationSource;
	private byte[] payload;

	public RTPPacket(byte[] payload)
	{
		this.payload = payload;
	}

	/**
	 * Gets the length of the fixed RTP header.
	 */
	public static int getHeaderLength()
	{
		return headerLength;
	}

	/**
	 * Gets how far sequence number a is ahead of b, allowing for the 16-bit wrap.
	 */
	public static int getSequenceNumberDelta(int a, int b)
	{
		// For a = 2 and b = 65535, (2 - 65535) & 0xFFFF = 3, so a is 3 ahead. Swapped, the masked
		// value is 65533, which is at least 0x8000 and becomes -3.
		int delta = (a - b) & 0xFFFF;
		return (delta >= 0x8000) ? delta - 0x10000 : delta;
	}

	public boolean getMarker()
	{
		return marker;
	}

	public void setMarker(boolean value)
	{
		marker = value;
	}

	public byte getPayloadType()
	{
		return payloadType;
	}

	public void setPayloadType(byte value)
	{
		payloadType = value;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(int value)
	{
		sequenceNumber = value;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long value)
	{
		timestamp = value;
	}

	public long getSynchronizationSource()
	{
		return synchronizationSource;
	}

	public void setSynchronizationSource(long value)
	{
		synchronizationSource = value;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public byte[] getBytes()
	{
		byte[] bytes = new byte[headerLength + payload.length];
		// Version 2 with no padding, extension or CSRCs, which matches the 12-byte header written
		// here.
		bytes[0] = (byte)0x80;
		// The payload type has 7 bits, and its top bit is masked off; the marker takes bit 7.
		bytes[1] = (byte)((marker ? 0x80 : 0) | (payloadType & 0x7F));
		// Uses the same byte-order flag as parseBytes, so a packet survives a round trip.
		System.arraycopy(Binary.toBytes16(sequenceNumber & 0xFFFF, false), 0, bytes, 2, 2);
		System.arraycopy(Binary.toBytes32(timestamp, false), 0, bytes, 4, 4);
		System.arraycopy(Binary.toBytes32(synchronizationSource, false), 0, bytes, 8, 4);
		System.arraycopy(payload, 0, bytes, headerLength, payload.length);
		return bytes;
	}

	/**
	 * Parses the first length bytes of data as an RTP packet, or returns null if they are not one.
	 */
	public static RTPPacket parseBytes(byte[] data, int length)
	{
		// Fewer than 12 bytes, or a version other than 2, is not a packet; data must hold at least
		// length bytes.
		if (length < headerLength || (data[0] & 0xC0) != 0x80)
			return null;

		int csrcCount = data[0] & 0x0F;
		// Each CSRC takes 4 bytes; they are skipped, not kept.
		int offset = headerLength + 4 * csrcCount;
		if ((data[0] & 0x10) != 0 && length >= offset + 4)
			offset += 4 + 4 * Binary.fromBytes16(data, offset + 2, false);
		int end = length;
		// With padding, the last byte gives the number of padding bytes, itself included, to drop
		// from the end.
		if ((data[0] & 0x20) != 0 && length > 0)
			end -= data[length - 1] & 0xFF;
		// If CSRCs, the extension and the padding together pass the payload start, the bytes are
		// rejected.
		if (end < offset)
			return null;

		RTPPacket packet = new RTPPacket(BitAssistant.subArray(data, offset, end - offset));
		packet.marker = (data[1] & 0x80) != 0;
		packet.payloadType = (byte)(data[1] & 0x7F);
		packet.sequenceNumber = Binary.fromBytes16(data, 2, false);
		packet.timestamp = Binary.fromBytes32(data, 4, false);
		packet.synchronizationSource = Binary.fromBytes32(data, 8, false);
		return packet;
	}
}
