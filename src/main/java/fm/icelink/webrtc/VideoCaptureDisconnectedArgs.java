package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a video capture device was disconnected.
 */
public class VideoCaptureDisconnectedArgs
{
}
