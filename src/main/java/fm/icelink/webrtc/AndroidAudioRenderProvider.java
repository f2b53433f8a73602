/*
 * Adapts an fm.audio AndroidRenderer to the AudioRenderProvider contract. initialize opens the
 * renderer with the provider's clock rate and channel count, and sets up a resampler when the
 * renderer's actual rate differs from its desired rate. render then resamples and channel-converts
 * each AudioBuffer before handing it to the renderer as an fm.audio Buffer. Renderer log callbacks
 * are forwarded to fm.Log.
 */
package fm.icelink.webrtc;

import fm.Log;
import fm.audio.AndroidRenderer;
import fm.audio.Buffer;
import fm.audio.RenderEvent;

public class AndroidAudioRenderProvider extends AudioRenderProvider implements RenderEvent
{
    private Resampler resampler;
    private AndroidRenderer renderer;

    public static int getDefaultAudioStreamType()
    {
        return AndroidRenderer.getDefaultAudioStreamType();
    }

    public static void setDefaultAudioStreamType(int value)
    {
        AndroidRenderer.setDefaultAudioStreamType(value);
    }

    public int getAudioStreamType()
    {
        return renderer.getAudioStreamType();
    }

    public void setAudioStreamType(int value)
    {
        renderer.setAudioStreamType(value);
    }

    public AndroidAudioRenderProvider()
    {
        this.renderer = new AndroidRenderer();
    }

    @Override
    public void initialize(AudioRenderInitializeArgs args)
    {
        this.renderer.initialize(this, getClockRate(), getChannels());
        if (this.renderer.getClockRate() != this.renderer.getDesiredClockRate())
        {
            // The direction is the reverse of capture: from the desired rate of incoming audio to
            // the rate the renderer actually uses, e.g. 8000 to 48000.
            this.resampler = new Resampler(this.renderer.getDesiredClockRate(), this.renderer.getClockRate());
        }
    }

    @Override
    public void destroy()
    {
        this.renderer.destroy();
    }

    @Override
    public void render(fm.icelink.webrtc.AudioBuffer audioBuffer)
    {
        try
        {
            // Converts from the renderer's desired channel count to its actual count. On a false
            // result the buffer is logged as an error and skipped.
            if (Resampler.resampleAndConvert(audioBuffer, this.resampler, this.renderer.getDesiredChannels(), this.renderer.getChannels()))
            {
                Buffer buffer = new Buffer();
                // The converted buffer's index, length and data array are passed to the renderer's
                // Buffer.
                buffer.setIndex(audioBuffer.getIndex());
                buffer.setLength(audioBuffer.getLength());
                buffer.setData(audioBuffer.getData());

                this.renderer.render(buffer);
            }
            else
            {
                Log.error("Could not resample/convert Android audio to be rendered.");
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process Android audio to be rendered.", ex);
        }
    }

    @Override
	public void onDebugMessageLogged(String message)
	{
        Log.debug(message);
    }

	@Override
    public void onInfoMessageLogged(String message)
	{
        Log.info(message);
    }

	@Override
    public void onWarnMessageLogged(String message)
	{
        Log.warn(message);
    }

	@Override
    public void onErrorMessageLogged(String message)
	{
        Log.error(message);
    }

	@Override
    public void onFatalMessageLogged(String message)
	{
        Log.fatal(message);
    }
}
