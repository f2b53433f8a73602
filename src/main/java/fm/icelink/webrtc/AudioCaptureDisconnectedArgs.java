package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a audio capture device was disconnected.
 */
public class AudioCaptureDisconnectedArgs
{
}
