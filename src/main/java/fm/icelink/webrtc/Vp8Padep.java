package fm.icelink.webrtc;

/**
 * Reads VP8 RTP payloads (RFC 7741).
 */
class Vp8Padep
{
    /**
     * Gets whether a payload starts a VP8 key frame: the start bit set, partition 0, and the
     * payload header's inverse key frame bit clear.
     */
    public static boolean isKeyFrame(byte[] payload)
    {
        if (payload == null || payload.length < 1)
            return false;
        int offset = 1;
        if ((payload[0] & 0x80) != 0)
        {
            if (payload.length < 2)
                return false;
            int extension = payload[1] & 0xFF;
            offset = 2;
            if ((extension & 0x80) != 0)
                offset += (payload.length > offset && (payload[offset] & 0x80) != 0) ? 2 : 1;
            if ((extension & 0x40) != 0)
                offset++;
            // The T and K flags share one byte, so either flag adds one byte.
            if ((extension & 0x30) != 0)
                offset++;
        }
        boolean start = (payload[0] & 0x10) != 0 && (payload[0] & 0x07) == 0;
        // The P bit of the VP8 payload header is 0 for key frames.
        return start && payload.length > offset && (payload[offset] & 0x01) == 0;
    }
}
