package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a video capture provider was muted.
 */
public class VideoCaptureMutedArgs
{
}
