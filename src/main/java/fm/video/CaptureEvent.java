package fm.video;

import android.hardware.Camera;

/**
 * Receives the frames (I420) and messages of an AndroidCapturer.
 */
public interface CaptureEvent
{
    /**
     * CaptureThread calls this from its own thread, not the UI thread.
     */
    void onFrameCaptured(Buffer buffer);

    void onCameraParameters(Camera.Parameters parameters);

    void onInfoMessageLogged(String message);

    void onErrorMessageLogged(String message);
}
