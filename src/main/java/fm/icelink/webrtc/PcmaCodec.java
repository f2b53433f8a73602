/*
 * Turns each little-endian 16-bit sample into one A-law byte and back, so encoding halves the byte
 * count and decoding doubles it; an odd last byte is dropped.
 */
package fm.icelink.webrtc;

/**
 * G.711 A-law (PCMA): one byte per sample.
 */
public class PcmaCodec extends AudioCodec
{
    @Override
    protected byte[] encode(AudioBuffer frame)
    {
        byte[] data = frame.getData();
        byte[] encoded = new byte[frame.getLength() / 2];
        for (int i = 0; i < encoded.length; i++)
        {
            int pcm = (short)((data[frame.getIndex() + 2 * i] & 0xFF) | (data[frame.getIndex() + 2 * i + 1] << 8));
            // sign is 0x80 for zero and positive samples and 0 for negative ones, which are then
            // negated; -32768 becomes 32768 and is clamped to 32767.
            int sign = (~pcm >> 8) & 0x80;
            if (sign == 0)
                pcm = -pcm;
            pcm = Math.min(pcm, 32767);
            int compressed;
            if (pcm >= 256)
            {
                int exponent = 7;
                for (int mask = 0x4000; (pcm & mask) == 0; mask >>= 1)
                    exponent--;
                // For a sample of 1000, the top set bit is 0x200, which gives exponent 2 and
                // mantissa (1000>>5)&15 = 15. The result 0x2F is sent as 0x2F^0xD5 = 0xFA, and
                // decoding 0xFA gives 1008.
                compressed = (exponent << 4) | ((pcm >> (exponent + 3)) & 0x0F);
            }
            else
            {
                compressed = pcm >> 4;
            }
            encoded[i] = (byte)(compressed ^ (sign ^ 0x55));
        }
        return encoded;
    }

    @Override
    protected AudioBuffer decode(byte[] frame)
    {
        byte[] data = new byte[frame.length * 2];
        for (int i = 0; i < frame.length; i++)
        {
            int a = (frame[i] ^ 0x55) & 0xFF;
            int exponent = (a >> 4) & 0x07;
            int sample = (exponent == 0) ? ((a & 0x0F) << 4) + 8 : (((a & 0x0F) << 4) + 0x108) << (exponent - 1);
            if ((a & 0x80) == 0)
                sample = -sample;
            data[2 * i] = (byte)sample;
            data[2 * i + 1] = (byte)(sample >> 8);
        }
        return new AudioBuffer(data);
    }
}
