package fm.icelink.webrtc;

/**
 * The bytes of an RTP packet taken out of RED or recovered by FEC.
 */
class FecRawPacket
{
    private byte[] data;
    private int length;

    /**
     * Holds the array as given; readers should use getLength rather than the array size.
     */
    public FecRawPacket(byte[] data, int length)
    {
        this.data = data;
        this.length = length;
    }

    public byte[] getData()
    {
        return data;
    }

    public int getLength()
    {
        return length;
    }
}
