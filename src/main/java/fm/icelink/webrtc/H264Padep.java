package fm.icelink.webrtc;

/**
 * Reads H.264 RTP payloads (RFC 6184).
 */
class H264Padep
{
    /**
     * Gets whether a payload holds an IDR slice (NAL type 5) or a sequence parameter set (7),
     * directly, in a STAP-A aggregate (24) or as the start of an FU-A fragment (28).
     */
    public static boolean isKeyFrame(byte[] payload)
    {
        if (payload == null || payload.length < 1)
            return false;
        // The low five bits of the first byte are the NAL unit type.
        int type = payload[0] & 0x1F;
        if (type == 24)
        {
            // Each STAP-A unit is a 16-bit big-endian size followed by its NAL header. For
            // example, 00 0A 67 gives a size of 10 and type 7. The loop needs all three bytes.
            for (int offset = 1; offset + 2 < payload.length; )
            {
                int size = ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
                if (isKeyNal(payload[offset + 2] & 0x1F))
                    return true;
                offset += 2 + size;
            }
            return false;
        }
        if (type == 28)
            return payload.length > 1 && (payload[1] & 0x80) != 0 && isKeyNal(payload[1] & 0x1F);
        return isKeyNal(type);
    }

    private static boolean isKeyNal(int type)
    {
        return type == 5 || type == 7;
    }
}
