package fm.icelink.webrtc;

/**
 * Converts 16-bit little-endian PCM between clock rates by linear interpolation. It keeps its
 * position and last samples between calls, so one instance serves one continuous stream.
 */
public class Resampler
{
    private int fromRate;
    private int toRate;
    private double position;
    private short[] last;

    public Resampler(int fromRate, int toRate)
    {
        this.fromRate = fromRate;
        this.toRate = toRate;
    }

    /**
     * Converts a buffer in place from one channel count to another (1 or 2 channels: mixed down or
     * copied up), then, if a resampler is given, to the resampler's clock rate.
     */
    public static boolean resampleAndConvert(AudioBuffer buffer, Resampler resampler, int fromChannels, int toChannels)
    {
        if (fromChannels < 1 || toChannels < 1)
            return false;

        // Samples are 16-bit little-endian. An odd trailing byte is ignored.
        short[] samples = new short[buffer.getLength() / 2];
        byte[] data = buffer.getData();
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short)((data[buffer.getIndex() + 2 * i] & 0xFF) | (data[buffer.getIndex() + 2 * i + 1] << 8));

        if (fromChannels != toChannels)
            samples = convert(samples, fromChannels, toChannels);
        if (resampler != null)
            samples = resampler.resample(samples, toChannels);
        else if (fromChannels == toChannels)
            return true;

        byte[] output = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++)
        {
            output[2 * i] = (byte)samples[i];
            output[2 * i + 1] = (byte)(samples[i] >> 8);
        }
        buffer.setData(output, 0, output.length);
        return true;
    }

    private static short[] convert(short[] samples, int fromChannels, int toChannels)
    {
        // A trailing partial frame is dropped. Mixing down averages the channels in an int sum, so
        // it cannot overflow. Copying up repeats the last source channel, so mono becomes two
        // equal channels.
        int frames = samples.length / fromChannels;
        short[] output = new short[frames * toChannels];
        for (int f = 0; f < frames; f++)
        {
            int sum = 0;
            for (int c = 0; c < fromChannels; c++)
                sum += samples[f * fromChannels + c];
            for (int c = 0; c < toChannels; c++)
                output[f * toChannels + c] = (toChannels < fromChannels) ? (short)(sum / fromChannels) : samples[f * fromChannels + Math.min(c, fromChannels - 1)];
        }
        return output;
    }

    private short[] resample(short[] samples, int channels)
    {
        int frames = samples.length / channels;
        // Empty input or equal rates return the input as it is and leave position unchanged.
        if (frames == 0 || fromRate == toRate)
            return samples;

        // Input frames per output frame. For example, 48000 to 16000 gives a step of 3.
        double step = (double)fromRate / toRate;
        // Upper bound on output frames. The extra 2 covers rounding and the frame that bridges
        // from the previous buffer.
        short[] output = new short[(int)((frames - position) / step + 2) * channels];
        int count = 0;
        // position is measured from this buffer's first frame; -1 is the last frame of the previous buffer
        for (; position < frames - 1 || (position < 0 && last != null); position += step)
        {
            int i = (int)Math.floor(position);
            double fraction = position - i;
            for (int c = 0; c < channels; c++)
            {
                double s0 = (i < 0) ? last[c] : samples[i * channels + c];
                double s1 = samples[(i + 1) * channels + c];
                output[count * channels + c] = (short)Math.round(s0 + (s1 - s0) * fraction);
            }
            count++;
        }
        // Carries the leftover position into the next buffer, in [-1, step - 1). A value of -1
        // means interpolating from last.
        position -= frames;
        // The last frame is kept so the next call can interpolate across the buffer boundary.
        last = new short[channels];
        for (int c = 0; c < channels; c++)
            last[c] = samples[(frames - 1) * channels + c];

        short[] result = new short[count * channels];
        System.arraycopy(output, 0, result, 0, result.length);
        return result;
    }
}
