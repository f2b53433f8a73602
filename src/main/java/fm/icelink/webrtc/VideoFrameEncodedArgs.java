package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a video frame was encoded.
 */
public class VideoFrameEncodedArgs
{
}
