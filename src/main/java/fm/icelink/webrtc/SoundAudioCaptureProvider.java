/*
 * Captures microphone audio through Java Sound and hands it to the base provider as frames. start
 * tries rate and channel combinations through startInternal until one opens. startInternal picks a
 * mixer via getMixer, opens and starts a TargetDataLine, then launches a polling thread that reads
 * fixed-size chunks and passes each to raiseFrame, after Resampler.resampleAndConvert whenever the
 * rate or channel count differs from the desired one. The line field and the captureThreadRunning
 * flag are shared between that thread and stop. getMixer and getDeviceNames index the same
 * filtered list from getMixerInfos, so device numbers agree between them.
 */
package fm.icelink.webrtc;

import fm.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * A java sound audio capture provider.
 */
public class SoundAudioCaptureProvider extends AudioCaptureProvider {

    private Thread captureThread = null;
    /**
     * Loop condition for the capture thread: set true just before the thread starts, set false by
     * stop, so the loop ends after its current read returns.
     */
    boolean captureThreadRunning = false;

    /**
     * Only changes how failure is reported: when set, an unsupported line fails fast in
     * startInternal and start throws the Safe Mode message instead of returning false.
     */
    private boolean isSafari;
    public boolean getIsSafari() { return isSafari; }
    public void setIsSafari(boolean value) { isSafari = value; }

    TargetDataLine line = null;

    /**
     * Name of the mixer chosen by the last getMixer call, or null when none matched.
     */
    private String label = null;

    @Override
    public void initialize(AudioCaptureInitializeArgs args) {
    }

    @Override
    public boolean start() {
        // The desired rate comes first, then common fallbacks, so a desired value can repeat a
        // fallback; a desired 48000 is tried twice.
        int[] clockRates = new int[]{ getDesiredClockRate(), 48000, 44100, 16000, 8000 };
        int[] channelCounts = new int[]{ getDesiredChannels(), 2, 1 };

        // Each rate is tried with every channel count before the next rate; with a desired 48000
        // Hz mono the attempts run 48000/1, 48000/2, 48000/1, then the same three again before
        // 44100.
        for (int clockRate : clockRates) {
            for (int channels : channelCounts) {
                try {
                    startInternal(clockRate, channels);
                    Log.info(String.format(Locale.getDefault(),"Audio capture: %dHz, %d channels", clockRate, channels));
                    return true;
                }
                catch (Exception e) {
                    Log.info(String.format(Locale.getDefault(),"Audio capture format not supported: %dHz, %d channels", clockRate, channels));
                }
            }
        }

        // Reached only after every combination failed; rethrowUnchecked lets the checked Exception
        // escape although start declares none.
        if (isSafari) {
            throw rethrowUnchecked(new Exception("Audio capture unavailable while in Safe Mode. Open Safari Preferences / Security / Manage Website Settings / Java and allow this website to run in Unsafe Mode."));
        }

        return false;
    }

    private void startInternal(int clockRate, int channels) throws Exception {
        // Open data line.
        AudioFormat audioFormat = new AudioFormat(clockRate, 16, channels, true, false);
        DataLine.Info audioInfo = new DataLine.Info(TargetDataLine.class, audioFormat);

        // When isSafari is false, an unsupported format is left for getMixer to reject.
        if (!AudioSystem.isLineSupported(audioInfo) && isSafari) {
                throw new Exception("Audio capture unavailable while in Safe Mode. Open Safari Preferences / Security / Manage Website Settings / Java and allow this website to run in Unsafe Mode.");
        }

        Mixer mixer = getMixer(audioInfo);
        if (mixer == null) {
            throw new Exception("No audio devices found to support audio format.");
        }

        // Open data line.
        final int bufferSize = (int)audioFormat.getSampleRate() * audioFormat.getFrameSize() / 10;
        Log.info(String.format(Locale.getDefault(),"Audio capture: %dHz, %d channels, %d buffer size", clockRate, channels, bufferSize));
        line = (TargetDataLine)mixer.getLine(audioInfo);
        line.open(audioFormat, bufferSize);
        line.start();

        // A null resampler means the opened rate already matches the desired one; together with
        // convertChannels it decides whether a chunk needs conversion.
        final boolean convertChannels = (channels != getDesiredChannels());
        final Resampler resampler = (clockRate == getDesiredClockRate()) ? null : new Resampler(clockRate, getDesiredClockRate());

        // Use polling, being careful how much memory is allocated.
        Runnable runnable = new Runnable() {
            // Allocated once per thread and reused for every read, so the loop allocates no new
            // read buffers.
            byte[] buffer = null;

            {
                buffer = new byte[bufferSize];
            }

            public void run() {
                while (captureThreadRunning) {
                    int count = line.read(buffer, 0, buffer.length);
                    if (count > 0) {
                        AudioBuffer audioBuffer = new AudioBuffer(buffer, 0, count);

                        if (convertChannels || resampler != null) {
                            // A chunk that fails conversion is logged and skipped via continue, so
                            // raiseFrame never sees it.
                            try {
                                Resampler.resampleAndConvert(audioBuffer, resampler, channels, getDesiredChannels());
                            }
                            catch (Exception e) {
                                Log.error("Could not resample/convert captured audio.");
                                continue;
                            }
                        }

                        raiseFrame(audioBuffer);
                    }
                }
            }
        };

        captureThread = new Thread(runnable);

        // The flag must be true before the thread starts, or the loop could see false and exit at
        // once.
        captureThreadRunning = true;
        captureThread.start();
    }

    /**
     * Uses the desired device number when it is below the count of capture-capable mixers,
     * otherwise index 0. Only that mixer is checked: if it cannot open the format, the label is
     * cleared and null returned without trying others. On success it records the device number and
     * label.
     */
    private Mixer getMixer(DataLine.Info audioInfo) {
        List<Mixer.Info> mixerInfos = getMixerInfos();

        int deviceNumber = 0;

        if (mixerInfos.size() == 0) {
            label = null;
            return null;
        }

        if (getDesiredDeviceNumber() != null && getDesiredDeviceNumber().hasValue()) {
            if (getDesiredDeviceNumber().getValue() < mixerInfos.size()) {
                deviceNumber = getDesiredDeviceNumber().getValue();
            }
        }

        Mixer.Info mixerInfo = mixerInfos.get(deviceNumber);
        Mixer mixer = AudioSystem.getMixer(mixerInfo);
        if (mixer.isLineSupported(audioInfo)) {
            setDeviceNumber(deviceNumber);
            label = mixerInfo.getName();
            return mixer;
        }

        label = null;
        return null;
    }

    @Override
    public void stop() {
        // Clearing the flag ends the read loop; nulling the line lets a later start open a fresh
        // one.
        captureThreadRunning = false;
        if (line != null) {
            line.close();
            line = null;
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String[] getDeviceNames() {
        List<Mixer.Info> mixerInfos = getMixerInfos();

        String[] deviceNames = new String[mixerInfos.size()];

        for (int i=0; i<deviceNames.length; i++) {
            Mixer.Info mixerInfo = mixerInfos.get(i);
            deviceNames[i] = mixerInfo.getName();
        }

        return deviceNames;
    }

    /**
     * Keeps every mixer offering any TargetDataLine, whatever its format, so name indices match
     * the numbers getMixer uses.
     */
    private List<Mixer.Info> getMixerInfos() {
        List<Mixer.Info> mixerInfos = new ArrayList<Mixer.Info>();

        Line.Info lineInfo = new Line.Info(TargetDataLine.class);

        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            if (mixer.isLineSupported(lineInfo)) {
                mixerInfos.add(mixerInfo);
            }
        }

        return mixerInfos;
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the same exception object is thrown; the
        // RuntimeException return type lets callers write throw rethrowUnchecked(...).
        throw (T) thrown;
    }
}
