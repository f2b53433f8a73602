/*
 * Adapts an fm.audio AndroidCapturer to the AudioCaptureProvider contract. initialize and start
 * push the provider's desired device, clock rate and channel count into the capturer, which calls
 * onBufferCaptured with each buffer it records. Each buffer is wrapped as an AudioBuffer,
 * resampled when the capturer's actual clock rate differs from the desired one, and converted to
 * the desired channel count. It is then passed to raiseFrame. The capturer's log callbacks are
 * forwarded to fm.Log at matching levels.
 */
package fm.icelink.webrtc;

import android.content.Context;

import fm.Log;
import fm.audio.AndroidCapturer;
import fm.audio.Buffer;
import fm.audio.CaptureEvent;

public class AndroidAudioCaptureProvider extends AudioCaptureProvider implements CaptureEvent
{
    /**
     * Stays null until a start finds the capturer's actual clock rate differing from its desired
     * one.
     */
    private Resampler resampler;
    private AndroidCapturer capturer;

    /**
     * These statics read and write AndroidCapturer's class-wide defaults, not settings held by
     * this provider instance.
     */
    public static int getDefaultAudioSource()
    {
        return AndroidCapturer.getDefaultAudioSource();
    }

    public static void setDefaultAudioSource(int value)
    {
        AndroidCapturer.setDefaultAudioSource(value);
    }

    public static boolean getDefaultUseAcousticEchoCanceler()
    {
        return AndroidCapturer.getDefaultUseAcousticEchoCanceler();
    }

    public static void setDefaultUseAcousticEchoCanceler(boolean value)
    {
        AndroidCapturer.setDefaultUseAcousticEchoCanceler(value);
    }

    public static boolean getDefaultUseAutomaticGainControl()
    {
        return AndroidCapturer.getDefaultUseAutomaticGainControl();
    }

    public static void setDefaultUseAutomaticGainControl(boolean value)
    {
        AndroidCapturer.setDefaultUseAutomaticGainControl(value);
    }

    public static boolean getDefaultUseNoiseSuppressor()
    {
        return AndroidCapturer.getDefaultUseNoiseSuppressor();
    }

    public static void setDefaultUseNoiseSuppressor(boolean value)
    {
        AndroidCapturer.setDefaultUseNoiseSuppressor(value);
    }

    public int getAudioSource()
    {
        return capturer.getAudioSource();
    }

    public void setAudioSource(int value)
    {
        capturer.setAudioSource(value);
    }

    public boolean getUseAcousticEchoCanceler()
    {
        return capturer.getUseAcousticEchoCanceler();
    }

    public void setUseAcousticEchoCanceler(boolean value)
    {
        capturer.setUseAcousticEchoCanceler(value);
    }

    public boolean getUseAutomaticGainControl()
    {
        return capturer.getUseAutomaticGainControl();
    }

    public void setUseAutomaticGainControl(boolean value)
    {
        capturer.setUseAutomaticGainControl(value);
    }

    public boolean getUseNoiseSuppressor()
    {
        return capturer.getUseNoiseSuppressor();
    }

    public void setUseNoiseSuppressor(boolean value)
    {
        capturer.setUseNoiseSuppressor(value);
    }

    public AndroidAudioCaptureProvider(Context context)
    {
        try
        {
            this.capturer = new AndroidCapturer(context);
        }
        catch (Exception ex)
        {
            // If creation fails, capturer stays null and every instance method that uses it throws
            // NullPointerException.
            Log.error("Could not create Android audio capturer.", ex);
        }
    }

	@Override
	public void initialize(AudioCaptureInitializeArgs args)
	{
        // -1 is passed when no desired device number is set.
        this.capturer.setDesiredDeviceNumber(getDesiredDeviceNumber().getHasValue() ? getDesiredDeviceNumber().getValue() : -1);
        this.capturer.setDesiredClockRate(getDesiredClockRate());
        this.capturer.setDesiredChannels(getDesiredChannels());
        this.capturer.initialize(this);
    }

	@Override
	public void destroy()
	{
        this.capturer.destroy();
    }

	@Override
	public boolean start()
	{
        // Set again here so that a desired device number changed after initialize takes effect on
        // start.
        this.capturer.setDesiredDeviceNumber(getDesiredDeviceNumber().getHasValue() ? getDesiredDeviceNumber().getValue() : -1);
        boolean result = this.capturer.start();
        // Records the device number the capturer reports after starting.
        setDeviceNumber(this.capturer.getDeviceNumber());
        if (this.capturer.getClockRate() != this.capturer.getDesiredClockRate())
        {
            // Resamples from the rate the device delivers to the desired rate, e.g. 44100 to 48000
            // when the capturer reports 44100 but 48000 was desired.
            this.resampler = new Resampler(this.capturer.getClockRate(), this.capturer.getDesiredClockRate());
        }
        return result;
    }

	@Override
	public void stop()
	{
        this.capturer.stop();
    }

    @Override
	public void onBufferCaptured(Buffer buffer)
	{
        try
        {
            fm.icelink.webrtc.AudioBuffer audioBuffer = new fm.icelink.webrtc.AudioBuffer(buffer.getData(), buffer.getIndex(), buffer.getLength());
            // Channel conversion goes from the capturer's actual channel count to the desired
            // count. A false result means the buffer is logged as an error and dropped.
            if (Resampler.resampleAndConvert(audioBuffer, this.resampler, this.capturer.getChannels(), getDesiredChannels()))
            {
                raiseFrame(audioBuffer);
            }
            else
            {
                Log.error("Could not resample/convert captured Android audio.");
            }
        }
        catch (Exception ex)
        {
            // Exceptions are caught so that no failure propagates back into the capturer's
            // callback.
            Log.error("Could not process captured Android audio.", ex);
        }
    }

    @Override
    public String getLabel()
    {
        return this.capturer.getLabel();
    }

    @Override
    public String[] getDeviceNames()
    {
        // Only the capturer's label is reported, so the array always has exactly one entry.
        return new String[] { getLabel() };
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
