package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a video capture provider was unmuted.
 */
public class VideoCaptureUnmutedArgs
{
}
