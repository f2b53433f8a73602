/*
 * Opens the microphone by trying clock rates and channel counts in a fixed order until an
 * AudioRecord initializes, then attaches the chosen audio effects to its session and starts a
 * thread that reads 20 ms frames and hands each one to the CaptureEvent. initialize must come
 * before start, because start, the capture thread and effect failures all report through that
 * event. Each instance copies the static defaults when it is created, so changing a default
 * affects only capturers made afterwards. stop ends the loop, waits up to one second for the
 * thread, then releases the effects and the record; destroy does the same.
 */
package fm.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import java.util.ArrayList;

/**
 * Captures microphone audio with AudioRecord, in 20 ms buffers of 16-bit PCM, on a thread of its
 * own. It opens the desired clock rate and channels if the device allows, else the nearest it
 * can; getClockRate and getChannels tell what it opened.
 */
public class AndroidCapturer
{
    /**
     * Process-wide defaults, read only by the field initializers below.
     */
    private static int defaultAudioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static boolean defaultUseAcousticEchoCanceler = true;
    private static boolean defaultUseAutomaticGainControl = true;
    private static boolean defaultUseNoiseSuppressor = true;

    /**
     * Copied from the static defaults at construction and read when start opens the record and
     * attaches effects.
     */
    private int audioSource = defaultAudioSource;
    private boolean useAcousticEchoCanceler = defaultUseAcousticEchoCanceler;
    private boolean useAutomaticGainControl = defaultUseAutomaticGainControl;
    private boolean useNoiseSuppressor = defaultUseNoiseSuppressor;
    private int desiredDeviceNumber = -1;
    private int desiredClockRate = 48000;
    private int desiredChannels = 2;
    /**
     * Clock rate and channel count that start actually opened; zero until a start succeeds.
     */
    private int clockRate;
    private int channels;
    private CaptureEvent event;
    private AudioRecord record;
    private ArrayList<AudioEffect> effects = new ArrayList<AudioEffect>();
    private Thread thread;
    /**
     * Volatile because stop writes it on the caller's thread while the capture thread polls it.
     */
    private volatile boolean running;

    public AndroidCapturer(Context context) throws Exception
    {
        if (context == null)
            throw new Exception("context cannot be null.");
    }

    public static int getDefaultAudioSource() { return defaultAudioSource; }
    public static void setDefaultAudioSource(int value) { defaultAudioSource = value; }
    public static boolean getDefaultUseAcousticEchoCanceler() { return defaultUseAcousticEchoCanceler; }
    public static void setDefaultUseAcousticEchoCanceler(boolean value) { defaultUseAcousticEchoCanceler = value; }
    public static boolean getDefaultUseAutomaticGainControl() { return defaultUseAutomaticGainControl; }
    public static void setDefaultUseAutomaticGainControl(boolean value) { defaultUseAutomaticGainControl = value; }
    public static boolean getDefaultUseNoiseSuppressor() { return defaultUseNoiseSuppressor; }
    public static void setDefaultUseNoiseSuppressor(boolean value) { defaultUseNoiseSuppressor = value; }

    public int getAudioSource() { return audioSource; }
    public void setAudioSource(int value) { audioSource = value; }
    public boolean getUseAcousticEchoCanceler() { return useAcousticEchoCanceler; }
    public void setUseAcousticEchoCanceler(boolean value) { useAcousticEchoCanceler = value; }
    public boolean getUseAutomaticGainControl() { return useAutomaticGainControl; }
    public void setUseAutomaticGainControl(boolean value) { useAutomaticGainControl = value; }
    public boolean getUseNoiseSuppressor() { return useNoiseSuppressor; }
    public void setUseNoiseSuppressor(boolean value) { useNoiseSuppressor = value; }

    public void setDesiredDeviceNumber(int value) { desiredDeviceNumber = value; }
    public int getDesiredClockRate() { return desiredClockRate; }
    public void setDesiredClockRate(int value) { desiredClockRate = value; }
    public void setDesiredChannels(int value) { desiredChannels = value; }

    /**
     * Gets the device in use: Android offers the one microphone of the audio source.
     */
    public int getDeviceNumber() { return 0; }
    public int getClockRate() { return clockRate; }
    public int getChannels() { return channels; }
    public String getLabel() { return "Android Microphone"; }

    public void initialize(CaptureEvent event)
    {
        this.event = event;
    }

    public boolean start()
    {
        // A second start while already running keeps the open record and reports success.
        if (running)
            return true;
        // The desired rate is tried first, then the fixed fallbacks; if the desired rate equals a
        // fallback, that combination is simply tried again.
        for (int rate : new int[] { desiredClockRate, 48000, 44100, 16000, 8000 })
        {
            // Each rate is tried with the desired channel count first, then with mono.
            for (int count : new int[] { desiredChannels, 1 })
            {
                // A count of 2 selects stereo input; any other count opens mono.
                int config = (count == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                int minimum = AudioRecord.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT);
                // A non-positive minimum means the platform rejects this rate and layout, so no
                // record is built for it.
                if (minimum <= 0)
                    continue;
                try
                {
                    // The requested buffer holds four 20 ms frames: at 48000 Hz stereo that is 960
                    // samples × 2 channels × 2 bytes × 4 = 7680 bytes, or the platform minimum if
                    // that is larger.
                    record = new AudioRecord(audioSource, rate, config, AudioFormat.ENCODING_PCM_16BIT, Math.max(minimum, rate / 50 * count * 2 * 4));
                    // A constructed record can still be uninitialized, so the state is checked and
                    // a failed record is released before the next combination.
                    if (record.getState() == AudioRecord.STATE_INITIALIZED)
                    {
                        clockRate = rate;
                        channels = count;
                        return startRecording();
                    }
                    record.release();
                }
                catch (Exception ex)
                {
                    // A rejected combination is logged at debug level only, and the search goes
                    // on.
                    event.onDebugMessageLogged("AudioRecord rejected " + rate + " Hz, " + count + " channels: " + ex.getMessage());
                }
                // Cleared so a failed attempt never leaves a record for stop to stop or release.
                record = null;
            }
        }
        // Reached only when every rate and channel combination failed.
        event.onErrorMessageLogged("Could not open the microphone.");
        return false;
    }

    /**
     * Called only from start once the record is initialized; clockRate and channels are already
     * set, which the thread's frame size needs.
     */
    private boolean startRecording()
    {
        int session = record.getAudioSessionId();
        // Effect failures are logged as a warning and recording starts anyway; null results from
        // create are skipped both here and in stop.
        try
        {
            if (useAcousticEchoCanceler && AcousticEchoCanceler.isAvailable())
                effects.add(AcousticEchoCanceler.create(session));
            if (useAutomaticGainControl && AutomaticGainControl.isAvailable())
                effects.add(AutomaticGainControl.create(session));
            if (useNoiseSuppressor && NoiseSuppressor.isAvailable())
                effects.add(NoiseSuppressor.create(session));
            for (AudioEffect effect : effects)
                if (effect != null)
                    effect.setEnabled(true);
        }
        catch (Exception ex)
        {
            event.onWarnMessageLogged("Could not enable audio effects: " + ex.getMessage());
        }

        record.startRecording();
        running = true;
        // The thread keeps its own reference, so stop can clear the field while the loop finishes
        // with this record.
        final AudioRecord source = record;
        thread = new Thread(new Runnable()
        {
            public void run()
            {
                // Bytes in one 20 ms frame: 48000 Hz stereo gives 960 × 2 × 2 = 3840 bytes, 16000
                // Hz mono gives 320 × 1 × 2 = 640 bytes.
                int frameLength = clockRate / 50 * channels * 2;
                long started = System.nanoTime();
                long frames = 0;
                while (running)
                {
                    // A fresh array per frame, so a listener that keeps the Buffer is not
                    // overwritten by the next read.
                    byte[] data = new byte[frameLength];
                    int read = source.read(data, 0, frameLength);
                    // A read of zero ends the loop quietly; a negative error code is also logged.
                    if (read <= 0)
                    {
                        if (read < 0)
                            event.onErrorMessageLogged("AudioRecord read failed: " + read);
                        break;
                    }
                    Buffer buffer = new Buffer();
                    buffer.setData(data);
                    buffer.setIndex(0);
                    buffer.setLength(read);
                    event.onBufferCaptured(buffer);
                    // a device blocks until audio is there; keep to real time where it does not
                    long ahead = (++frames * 20) - (System.nanoTime() - started) / 1000000;
                    // Frame count × 20 ms is the audio time delivered; after 50 frames (1000 ms)
                    // with 900 ms elapsed, the thread sleeps 100 ms.
                    if (ahead > 0)
                    {
                        // An interrupt during the sleep ends capture.
                        try { Thread.sleep(ahead); } catch (InterruptedException ex) { break; }
                    }
                }
            }
        }, "AndroidCapturer");
        thread.start();
        return true;
    }

    public void stop()
    {
        // Cleared first so the loop exits at its next check before the effects and record are
        // released.
        running = false;
        if (thread != null)
        {
            try { thread.join(1000); } catch (InterruptedException ex) { }
            thread = null;
        }
        for (AudioEffect effect : effects)
            if (effect != null)
                effect.release();
        effects.clear();
        if (record != null)
        {
            // stop can throw if the record never started recording; release still runs.
            try { record.stop(); } catch (IllegalStateException ex) { }
            record.release();
            record = null;
        }
    }

    public void destroy()
    {
        stop();
    }
}
