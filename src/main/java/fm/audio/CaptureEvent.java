package fm.audio;

/**
 * Receives the audio and log messages of an AndroidCapturer.
 */
public interface CaptureEvent extends LogEvent
{
    /**
     * Called on the capture thread, once per 20 ms frame, with a new array each time.
     */
    void onBufferCaptured(Buffer buffer);
}
