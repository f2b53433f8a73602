/*
 * Converts 16-bit little-endian PCM to G.711 mu-law bytes and back, so encoding halves the byte
 * count and decoding doubles it. Each sample is handled alone, so no state is kept between calls.
 */
package fm.icelink.webrtc;

/**
 * G.711 mu-law (PCMU): one byte per sample.
 */
public class PcmuCodec extends AudioCodec
{
    @Override
    protected byte[] encode(AudioBuffer frame)
    {
        byte[] data = frame.getData();
        byte[] encoded = new byte[frame.getLength() / 2];
        for (int i = 0; i < encoded.length; i++)
        {
            int pcm = (short)((data[frame.getIndex() + 2 * i] & 0xFF) | (data[frame.getIndex() + 2 * i + 1] << 8));
            int sign = (pcm >> 8) & 0x80;
            if (sign != 0)
                pcm = -pcm;
            // Example: sample 1000 plus bias 132 is 1132, whose top set bit gives exponent 3 and
            // mantissa (1132 >> 6) & 15 = 1, so the inverted byte is 0xCE.
            pcm = Math.min(pcm, 32635) + 0x84;
            int exponent = 7;
            for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1)
                exponent--;
            encoded[i] = (byte)~(sign | (exponent << 4) | ((pcm >> (exponent + 3)) & 0x0F));
        }
        return encoded;
    }

    @Override
    protected AudioBuffer decode(byte[] frame)
    {
        byte[] data = new byte[frame.length * 2];
        for (int i = 0; i < frame.length; i++)
        {
            int u = ~frame[i] & 0xFF;
            int exponent = (u >> 4) & 0x07;
            // Byte 0xCE gives exponent 3 and mantissa 1: ((8 + 132) << 3) - 132 = 988.
            int sample = ((((u & 0x0F) << 3) + 0x84) << exponent) - 0x84;
            if ((u & 0x80) != 0)
                sample = -sample;
            data[2 * i] = (byte)sample;
            data[2 * i + 1] = (byte)(sample >> 8);
        }
        return new AudioBuffer(data);
    }
}
